package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for Google Analytics v3's MapBuilder, written from the app's calls: builds the
 * fields of one hit.
 */
public class MapBuilder {
    private final Map<String, String> fields = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.fields.put("&t", "appview");
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
