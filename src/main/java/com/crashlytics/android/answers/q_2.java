package com.crashlytics.android.answers;

import android.os.Bundle;

/**
 * Pairs an event name with its data. lG() returns the stored Bundle itself, so changes the caller
 * makes show up here.
 */
public final class q_2 {
    private final String eventName;
    private final Bundle WT;

    q_2(String eventName, Bundle bundle) {
        this.eventName = eventName;
        this.WT = bundle;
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
    public Bundle lG() {
        return WT;
    }
}
