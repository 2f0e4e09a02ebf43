package app.common;

import common.SettingsInfo;

/**
 * The system clock, in milliseconds.
 */
public class Clock implements SettingsInfo {

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
