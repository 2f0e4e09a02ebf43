package com.crashlytics.android.answers;

import app.settings.SettingsConfig;

import java.io.IOException;

/**
 * No-op strategy in use before enable() and after disable(). Events are dropped and lC() always
 * reports false.
 */
final class l_2 implements ab_2 {
    @Override
    public void a(SettingsConfig advancedConfig, String currentSessionId) { }
    @Override
    public void d(ac_2.a_2 event) { }
    @Override
    public void lA() { }
    @Override
    public void lB() { }
    @Override
    public boolean lC() throws IOException {
        return false;
    }
    @Override
    public void lD() { }
}
