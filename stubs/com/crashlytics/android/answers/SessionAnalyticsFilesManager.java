package com.crashlytics.android.answers;

import events.EventsStorageListener;

/**
 * Stand-in for Crashlytics Answers' SessionAnalyticsFilesManager: registerRollOverListener(listener)
 * registers who hears of each file roll-over.
 */
interface SessionAnalyticsFilesManager {

    void registerRollOverListener(EventsStorageListener listener);
}
