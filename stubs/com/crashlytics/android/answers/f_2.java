package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' files manager provider: lt() gives the events files manager.
 */
interface f_2 {

    y_2 lt();
}
