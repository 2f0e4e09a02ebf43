package com.crashlytics.android.answers;

import android.content.Context;

import app.settings.SettingsConfig;
import transform.EventTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for Crashlytics Answers' EnabledSessionAnalyticsManagerStrategy: keeps the session's
 * events until they are sent to the event filter (lA) or deleted (lB).
 */
final class m_2 implements ab_2 {
    private final List<ac_2.a_2> events = new ArrayList<>();
    private final p_2 eventFilter;
    SettingsConfig settings;
    String sessionId;

    m_2(io.fabric.sdk.android.Kit kit, Context context, ScheduledExecutorService executor, y_2 filesManager,
        EventTransform transform, ad_2 metadata, p_2 eventFilter) {
        this.eventFilter = eventFilter;
    }

    @Override
    public void a(SettingsConfig settings, String sessionId) {
        this.settings = settings;
        this.sessionId = sessionId;
    }

    @Override
    public void d(ac_2.a_2 event) {
        events.add(event);
    }

    @Override
    public void lA() {
        for (ac_2.a_2 event : events) {
            eventFilter.a(event);
        }
        events.clear();
    }

    @Override
    public void lB() {
        events.clear();
    }

    /**
     * True when there are events to send.
     */
    @Override
    public boolean lC() {
        return !events.isEmpty();
    }

    /**
     * No timer runs, so there is nothing to cancel.
     */
    @Override
    public void lD() {
    }
}
