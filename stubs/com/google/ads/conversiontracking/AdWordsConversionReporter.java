package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AdWords conversion reporter: each reported conversion is kept in memory as
 * "id/label/value/repeatable" for getReports.
 */
public final class AdWordsConversionReporter {

    private static final List<String> REPORTS = new ArrayList<String>();

    public static synchronized void reportWithConversionId(Context context, String conversionId, String label,
                                                           String value, boolean isRepeatable) {
        REPORTS.add(conversionId + "/" + label + "/" + value + "/" + isRepeatable);
    }

    public static synchronized List<String> getReports() {
        return new ArrayList<String>(REPORTS);
    }
}
