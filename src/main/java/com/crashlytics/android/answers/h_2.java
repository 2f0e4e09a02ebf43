package com.crashlytics.android.answers;

import android.annotation.SuppressLint;
import android.content.Context;

import app.prefs.PreferenceStore;
import app.prefs.SharedPreferenceStore;

final class h_2 {
    private final PreferenceStore Wu;

    public static h_2 R(Context context) {
        // Backed by the shared preferences file named "settings".
        final PreferenceStore sharedPrefsManager = new SharedPreferenceStore(context, "settings");
        return new h_2(sharedPrefsManager);
    }

    h_2(PreferenceStore preferenceStore) {
        this.Wu = preferenceStore;
    }

    @SuppressLint("CommitPrefEdits")
    public void lu() {
        // Sets the flag to true. Nothing here ever clears it.
        Wu.commitEditor(Wu.edit().putBoolean("analytics_launched", true));
    }

    @SuppressLint("CommitPrefEdits")
    public boolean lv() {
        // Reads false until lu() has run.
        return Wu.getSharedPreferences().getBoolean("analytics_launched", false);
    }
}
