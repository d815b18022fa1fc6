package com.google.analytics.tracking.android;

/**
 * Plain stand-in for Google Analytics v3's Fields, written from the app's calls: the hit field names
 * it uses.
 */
public class Fields {
    public static final String SCREEN_NAME = "&cd";
}
