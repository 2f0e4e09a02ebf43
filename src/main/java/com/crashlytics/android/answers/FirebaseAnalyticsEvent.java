package com.crashlytics.android.answers;

import android.os.Bundle;

/**
 * Pairs an event name with its data. getEventParams() returns the stored Bundle itself, so
 * changes the caller makes show up here.
 */
public final class FirebaseAnalyticsEvent {
    private final String eventName;
    private final Bundle eventParams;

    FirebaseAnalyticsEvent(String eventName, Bundle bundle) {
        this.eventName = eventName;
        this.eventParams = bundle;
    }

    /**
     * Get the event name
     * @return event name
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * Get the event data
     * @return event data
     */
    public Bundle getEventParams() {
        return eventParams;
    }
}
