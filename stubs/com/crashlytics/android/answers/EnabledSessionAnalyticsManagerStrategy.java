package com.crashlytics.android.answers;

import android.content.Context;

import app.settings.SettingsConfig;
import network.HttpRequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for Crashlytics Answers' EnabledSessionAnalyticsManagerStrategy: keeps the session's
 * events until they are sent to the Firebase adapter (sendEvents) or deleted (deleteAllEvents).
 */
final class EnabledSessionAnalyticsManagerStrategy implements SessionAnalyticsManagerStrategy {
    private final List<SessionEvent.Builder> events = new ArrayList<>();
    private final FirebaseAnalyticsApiAdapter firebaseAnalyticsApiAdapter;
    SettingsConfig settings;
    String sessionId;

    EnabledSessionAnalyticsManagerStrategy(io.fabric.sdk.android.Kit kit, Context context,
        ScheduledExecutorService executor, SessionAnalyticsFilesManager filesManager, HttpRequestFactory httpRequestFactory,
        SessionEventMetadata metadata, FirebaseAnalyticsApiAdapter firebaseAnalyticsApiAdapter) {
        this.firebaseAnalyticsApiAdapter = firebaseAnalyticsApiAdapter;
    }

    @Override
    public void setAnalyticsSettingsData(SettingsConfig settings, String sessionId) {
        this.settings = settings;
        this.sessionId = sessionId;
    }

    @Override
    public void processEvent(SessionEvent.Builder event) {
        events.add(event);
    }

    @Override
    public void sendEvents() {
        for (SessionEvent.Builder event : events) {
            firebaseAnalyticsApiAdapter.processEvent(event);
        }
        events.clear();
    }

    @Override
    public void deleteAllEvents() {
        events.clear();
    }

    /**
     * True when there are events to send.
     */
    @Override
    public boolean rollFileOver() {
        return !events.isEmpty();
    }

    /**
     * No timer runs, so there is nothing to cancel.
     */
    @Override
    public void cancelTimeBasedFileRollOver() {
    }
}
