package com.crashlytics.android.answers;

import app.settings.SettingsConfig;

import java.io.IOException;

/**
 * Stand-in for Crashlytics Answers' SessionAnalyticsManagerStrategy: what is done with session
 * events (set settings, take an event, send, delete all, roll the file over, cancel the timer).
 */
interface ab_2 {

    void a(SettingsConfig settings, String sessionId);

    void d(ac_2.a_2 event);

    void lA();

    void lB();

    boolean lC() throws IOException;

    void lD();
}
