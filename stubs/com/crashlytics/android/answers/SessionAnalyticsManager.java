package com.crashlytics.android.answers;

import android.app.Activity;

/**
 * Stand-in for Crashlytics Answers' SessionAnalyticsManager: takes an activity lifecycle step.
 */
interface SessionAnalyticsManager {

    void onLifecycle(Activity activity, SessionEvent.Type type);
}
