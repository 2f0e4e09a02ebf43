package com.crashlytics.android.answers;

import java.io.File;
import java.util.List;

/**
 * Stand-in for Crashlytics Answers' SessionAnalyticsFilesSender: m(files) sends them, true when
 * they arrived.
 */
interface z_2 {

    boolean m(List<File> files);
}
