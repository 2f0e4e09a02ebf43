package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' FirebaseAnalyticsApiAdapter: where events are also logged,
 * if anywhere.
 */
interface p_2 {

    void a(ac_2.a_2 event);
}
