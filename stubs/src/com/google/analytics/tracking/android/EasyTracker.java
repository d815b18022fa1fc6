package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for Google Analytics v3's EasyTracker, written from the app's calls: the one
 * tracker of the app. Screen starts and stops are accepted and dropped.
 */
public class EasyTracker extends Tracker {
    private static EasyTracker instance = null;

    public static EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
