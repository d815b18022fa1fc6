package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Gigya SDK's GSObject, written from the app's calls: a JSON object (org.json)
 * whose getters without a default throw on a missing key, and whose getters coerce numbers,
 * booleans and numeric strings as the app reads them.
 */
public class GSObject {
    final JSONObject json;

    public GSObject() {
        json = new JSONObject();
    }

    public GSObject(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    GSObject(JSONObject json) {
        this.json = json;
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value instanceof GSObject ? ((GSObject) value).json
                    : value instanceof GSArray ? ((GSArray) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean containsKey(String key) {
        return json.has(key);
    }

    public String getString(String key) throws JSONException {
        return json.getString(key);
    }

    public String getString(String key, String defaultValue) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : defaultValue;
    }

    public int getInt(String key) throws JSONException {
        return json.getInt(key);
    }

    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public boolean getBool(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public GSObject getObject(String key) throws JSONException {
        return new GSObject(json.getJSONObject(key));
    }

    public GSArray getArray(String key) throws JSONException {
        return new GSArray(json.getJSONArray(key));
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
