package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' FirebaseAnalyticsApiAdapter: where events are also logged,
 * if anywhere.
 */
interface FirebaseAnalyticsApiAdapter {

    void processEvent(SessionEvent.Builder event);
}
