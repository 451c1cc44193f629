/** Stand-in for the Firebase SDK's FirebaseAnalytics: logs each event and its sorted parameters to logcat. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {
    public static final class Event {
        public static final String APP_OPEN = "app_open";
        public static final String LEVEL_UP = "level_up";
        public static final String VIEW_ITEM = "view_item";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";

        private Event() {
        }
    }

    public static final class Param {
        public static final String LEVEL = "level";

        private Param() {
        }
    }

    private static FirebaseAnalytics instance;
    private volatile boolean enabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        if (!enabled) {
            return;
        }
        StringBuilder line = new StringBuilder(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", line.toString());
    }
}
