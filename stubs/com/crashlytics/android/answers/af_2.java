package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' SessionMetadataCollector: lM() gives the event metadata.
 */
interface af_2 {

    ad_2 lM();
}
