package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' SessionEventMetadata: the app and device an event is from.
 */
final class SessionEventMetadata {
    final String appIdentifier;
    final String deviceModel;

    SessionEventMetadata(String appIdentifier, String deviceModel) {
        this.appIdentifier = appIdentifier;
        this.deviceModel = deviceModel;
    }
}
