package com.gigya.socialize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the Gigya SDK's GSArray, written from the app's calls: a JSON array of GSObjects.
 */
public class GSArray {
    final JSONArray json;

    public GSArray() {
        json = new JSONArray();
    }

    GSArray(JSONArray json) {
        this.json = json;
    }

    public void add(GSObject object) {
        json.put(object.json);
    }

    public int length() {
        return json.length();
    }

    public GSObject getObject(int index) throws JSONException {
        return new GSObject(json.getJSONObject(index));
    }
}
