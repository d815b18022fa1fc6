package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for Google Analytics v3's Tracker, written from the app's calls: it keeps the
 * fields set on it and logs each hit it is sent instead of reporting it.
 */
public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(fields);
        all.putAll(hit);
        Log.i("Analytics", "hit " + all);
    }
}
