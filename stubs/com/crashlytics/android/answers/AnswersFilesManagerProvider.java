package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' files manager provider: getAnalyticsFilesManager() gives the
 * events files manager.
 */
interface AnswersFilesManagerProvider {

    SessionAnalyticsFilesManager getAnalyticsFilesManager();
}
