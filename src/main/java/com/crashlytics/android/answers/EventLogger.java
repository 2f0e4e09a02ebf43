package com.crashlytics.android.answers;

import android.os.Bundle;

/**
 * Two entry points. The second also takes an origin label alongside the name and params.
 */
public interface EventLogger {
    /**
     * Logs an app event.
     * @param name  event name
     * @param params  event data
     */
    public void logEvent(String name, Bundle params);

    /**
     * Logs an app event.
     * @param origin  event origin
     * @param name  event name
     * @param params  event data
     */
    void logEvent(String origin,
           String name,
           Bundle params);
}
