package com.gigya.json;

import org.json.JSONException;

/**
 * Stand-in for the JSON object shipped with the Gigya SDK, written from the app's calls: the
 * platform's org.json object under the SDK's name.
 */
public class JSONObject extends org.json.JSONObject {
    public JSONObject() {
    }

    public JSONObject(String json) throws JSONException {
        super(json);
    }
}
