/*
 * Wraps one JSON object with getters that fall back to defaults. A null object becomes an empty
 * one, so every getter returns its default.
 */
package com.garlelio.plug.internal.model;

import org.json.JSONObject;

/**
 * Read access to a channel entry's "settings" or "component" object.
 */
public class AdSettings {
    public final JSONObject json;

    public AdSettings(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    // "" when missing
    public String getString(String key) {
        return json.optString(key, "");
    }

    public int getIntValue(String key, int def) {
        return json.optInt(key, def);
    }

    public boolean needDownloadConfirm() {
        // Only the value 1 counts as true, so a missing key or any other number gives false.
        return json.optInt("download_confirm", 0) == 1;
    }

    public int getBidFloor() {
        return json.optInt("bid_floor", 0);
    }

    public boolean isUseDownloadFrame() {
        return json.optInt("download_frame", 0) == 1;
    }
}
