package com.crashlytics.android.answers;

import app.settings.SettingsConfig;

import java.io.IOException;

/**
 * Stand-in for Crashlytics Answers' SessionAnalyticsManagerStrategy: what is done with session
 * events (set settings, take an event, send, delete all, roll the file over, cancel the timer).
 */
interface SessionAnalyticsManagerStrategy {

    void setAnalyticsSettingsData(SettingsConfig settings, String sessionId);

    void processEvent(SessionEvent.Builder event);

    void sendEvents();

    void deleteAllEvents();

    boolean rollFileOver() throws IOException;

    void cancelTimeBasedFileRollOver();
}
