/*
 * Holds one ad network entry read from JSON, with a missing id read as 0 and a missing name or
 * app_id as "", and writes it back under the same keys.
 */
package com.garlelio.plug.internal.cache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad network of the app's config: {"id", "name", "app_id"}.
 */
public class AdEntry {
    public int id;
    public String name;
    public String appId;

    public AdEntry(JSONObject json) {
        id = json.optInt("id", 0);
        name = json.optString("name", "");
        appId = json.optString("app_id", "");
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("app_id", appId);
    }
}
