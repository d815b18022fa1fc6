package com.gigya.socialize;

/**
 * Stand-in for the Gigya SDK's GSResponse, written from the app's calls: the answer to one request.
 * The getters with a default read top-level keys of the answer, which also holds errorCode and
 * errorDetails.
 */
public class GSResponse {
    private final GSObject data;

    public GSResponse(GSObject data) {
        this.data = data;
    }

    public int getErrorCode() {
        return data.getInt("errorCode", 0);
    }

    public String getErrorDetails() {
        return data.getString("errorDetails", null);
    }

    public GSObject getData() {
        return data;
    }

    public String getString(String key, String defaultValue) {
        return data.getString(key, defaultValue);
    }

    public boolean getBool(String key, boolean defaultValue) {
        return data.getBool(key, defaultValue);
    }

    public GSObject getObject(String key, GSObject defaultValue) {
        return data.json.optJSONObject(key) != null ? new GSObject(data.json.optJSONObject(key)) : defaultValue;
    }

    public GSArray getArray(String key, GSArray defaultValue) {
        return data.json.optJSONArray(key) != null ? new GSArray(data.json.optJSONArray(key)) : defaultValue;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
