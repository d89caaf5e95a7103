package com.garlelio.plug.internal.model;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Indexes the flat array of channel entries; entries with the same key form one slot, in order.
 */
public class AdConfigParser {
    public final JSONArray entries;
    public final HashMap<String, List<AdConfig>> slots = new HashMap<>();

    public AdConfigParser(JSONArray entries) {
        // A null array counts as empty.
        this.entries = entries != null ? entries : new JSONArray();
        for (int i = 0; i < this.entries.length(); i++) {
            JSONObject o = this.entries.optJSONObject(i);
            // Elements that are not objects are skipped for the slots but stay in entries, so
            // toJson keeps them.
            if (o != null) {
                AdConfig c = new AdConfig(o);
                // Entries without a key share the slot with key "".
                List<AdConfig> slot = slots.get(c.key);
                if (slot == null) {
                    slot = new ArrayList<>();
                    slots.put(c.key, slot);
                }
                slot.add(c);
            }
        }
    }

    /**
     * Reads toJson() output back.
     */
    public AdConfigParser(String json) throws JSONException {
        this(new JSONArray(json));
    }

    public String toJson() {
        return entries.toString();
    }

    /**
     * The slot's first entry, or null.
     */
    public AdConfig getItem(String key) {
        List<AdConfig> slot = slots.get(key);
        return slot == null || slot.isEmpty() ? null : slot.get(0);
    }

    /**
     * (id, the id-th entry of the slot), the entry null past the end.
     */
    public Pair<Integer, AdConfig> getPairById(int id, String key) {
        List<AdConfig> slot = slots.get(key);
        // A negative id or one past the end gives a null entry with the id kept.
        return new Pair<>(id, slot != null && id >= 0 && id < slot.size() ? slot.get(id) : null);
    }

    /**
     * (i + 1, the entry after item in its slot), or (0, null) when there is none.
     */
    public Pair<Integer, AdConfig> getPairByItem(AdConfig item) {
        List<AdConfig> slot = item == null ? null : slots.get(item.key);
        // AdConfig keeps Object's equals, so item must be the very instance this parser made. A
        // copy is not found.
        int i = slot == null ? -1 : slot.indexOf(item);
        if (i >= 0 && i + 1 < slot.size()) {
            return new Pair<>(i + 1, slot.get(i + 1));
        }
        // Both the last entry and an unknown item give (0, null).
        return new Pair<>(0, null);
    }

    /**
     * The "text" of the key's first entry; "" when there is none.
     */
    public String getValue(String encodedKey) {
        // This scans the raw entries because "text" is not parsed into AdConfig.
        for (int i = 0; i < entries.length(); i++) {
            JSONObject o = entries.optJSONObject(i);
            if (o != null && encodedKey.equals(o.optString("key"))) {
                return o.optString("text", "");
            }
        }
        return "";
    }
}
