package com.crashlytics.android.answers;

import android.app.Activity;

/**
 * Stand-in for Crashlytics Answers' SessionAnalyticsManager: takes an activity lifecycle step.
 */
interface aa_2 {

    void a(Activity activity, ac_2.b_2 type);
}
