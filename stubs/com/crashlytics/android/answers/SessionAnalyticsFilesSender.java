package com.crashlytics.android.answers;

import java.io.File;
import java.util.List;

/**
 * Stand-in for Crashlytics Answers' SessionAnalyticsFilesSender: send(files) sends them, true when
 * they arrived.
 */
interface SessionAnalyticsFilesSender {

    boolean send(List<File> files);
}
