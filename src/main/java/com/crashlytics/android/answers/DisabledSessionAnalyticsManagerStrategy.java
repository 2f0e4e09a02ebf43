package com.crashlytics.android.answers;

import app.settings.SettingsConfig;

import java.io.IOException;

/**
 * No-op strategy in use before enable() and after disable(). Events are dropped and
 * rollFileOver() always reports false.
 */
final class DisabledSessionAnalyticsManagerStrategy implements SessionAnalyticsManagerStrategy {
    @Override
    public void setAnalyticsSettingsData(SettingsConfig advancedConfig, String currentSessionId) { }
    @Override
    public void processEvent(SessionEvent.Builder event) { }
    @Override
    public void sendEvents() { }
    @Override
    public void deleteAllEvents() { }
    @Override
    public boolean rollFileOver() throws IOException {
        return false;
    }
    @Override
    public void cancelTimeBasedFileRollOver() { }
}
