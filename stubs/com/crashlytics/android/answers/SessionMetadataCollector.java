package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' SessionMetadataCollector: getMetadata() gives the event metadata.
 */
interface SessionMetadataCollector {

    SessionEventMetadata getMetadata();
}
