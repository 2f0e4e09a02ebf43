package com.crashlytics.android.answers;

import events.CrashListener;

/**
 * Stand-in for Crashlytics Answers' SessionAnalyticsFilesManager: a(listener) registers who hears
 * of each file roll-over.
 */
interface y_2 {

    void a(CrashListener listener);
}
