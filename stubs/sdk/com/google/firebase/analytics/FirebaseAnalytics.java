/*
 * Stand-in for Firebase Analytics, which no registry here serves: called members only. Each
 * logged event is kept, name and parameters, for the tests and the launcher to read.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        // Keeps any name; Firebase drops invalid ones.
        events.add(new Pair<>(name, params));
    }
}
