package com.garlelio.plug.internal.model;

import org.json.JSONObject;

/**
 * One channel entry of a slot: {"key","value","alt","platform","slot_id","settings","component"}.
 */
public class AdConfig {
    // adsId of the slot
    public String key;
    // ad type
    public int value;
    // wait time in ms
    public int altValue;
    // network id
    public int platform;
    // the network's placement id
    public String slotId;
    public AdSettings settings;
    public AdSettings component;

    public AdConfig(JSONObject entry) {
        key = entry.optString("key", "");
        // A missing value gives -1, which matches no channel loader's type range, so the entry
        // fails as a type mismatch.
        value = entry.optInt("value", -1);
        altValue = entry.optInt("alt", 5000);
        platform = entry.optInt("platform", 0);
        slotId = entry.optString("slot_id", "");
        // Missing objects give empty settings, never null.
        settings = new AdSettings(entry.optJSONObject("settings"));
        component = new AdSettings(entry.optJSONObject("component"));
    }

    public int getFetchTime() {
        return altValue;
    }
}
