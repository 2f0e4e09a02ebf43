/*
 * Nothing is uploaded and the context goes unused, unlike Firebase, which sends events to
 * Analytics.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics: logged events (name and parameters) are kept in memory, in
 * order, for getLoggedEvents.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<Pair<String, Bundle>>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Pair<String, Bundle>(name, params == null ? null : new Bundle(params)));
    }

    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<Pair<String, Bundle>>(events);
    }
}
