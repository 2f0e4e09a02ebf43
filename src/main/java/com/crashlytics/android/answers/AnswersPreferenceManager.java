/*
 * Remembers whether analytics has launched, as a boolean in the "settings" preference store. build
 * wires that store from a Context, and the constructor accepts any PreferenceStore.
 */
package com.crashlytics.android.answers;

import android.annotation.SuppressLint;
import android.content.Context;

import app.prefs.PreferenceStore;
import app.prefs.SharedPreferenceStore;

final class AnswersPreferenceManager {
    private final PreferenceStore preferenceStore;

    public static AnswersPreferenceManager build(Context context) {
        final PreferenceStore sharedPrefsManager = new SharedPreferenceStore(context, "settings");
        return new AnswersPreferenceManager(sharedPrefsManager);
    }

    AnswersPreferenceManager(PreferenceStore preferenceStore) {
        this.preferenceStore = preferenceStore;
    }

    @SuppressLint("CommitPrefEdits")
    public void setAnalyticsLaunched() {
        // Only ever writes true, and nothing in this class clears the flag.
        preferenceStore.commitEditor(preferenceStore.edit().putBoolean("analytics_launched", true));
    }

    @SuppressLint("CommitPrefEdits")
    public boolean hasAnalyticsLaunched() {
        // Reads false until setAnalyticsLaunched() has run.
        return preferenceStore.getSharedPreferences().getBoolean("analytics_launched", false);
    }
}
