package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' SessionEventMetadata: the app and device an event is from.
 */
final class ad_2 {
    final String appIdentifier;
    final String deviceModel;

    ad_2(String appIdentifier, String deviceModel) {
        this.appIdentifier = appIdentifier;
        this.deviceModel = deviceModel;
    }
}
