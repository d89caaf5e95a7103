package com.garlelio.plug.internal.setup;

import com.garlelio.plug.internal.util.ConfigFileStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app passes to init. Its JSON form (keys app_id, app_key, ad_enabled, config_version,
 * channel, device_id, module) is also what apply() saves for initAsync.
 */
public class InitConfig {
    public String appId;
    public String appKey;
    /**
     * These defaults match the fallbacks from() uses for missing keys.
     */
    public boolean adEnabled = true;
    public int configVersion;
    public String channel;
    public String deviceId;
    public ModuleConfig moduleConfig = new ModuleConfig();

    public InitConfig(String appId) {
        this.appId = appId;
    }

    /**
     * Reads an InitConfig, a JSONObject or a JSON string; anything else throws.
     */
    public static InitConfig from(Object config) throws JSONException {
        if (config instanceof InitConfig) {
            // Returned as is, not copied; changes reach the caller's object.
            return (InitConfig) config;
        }
        if (config instanceof String) {
            // Malformed text throws JSONException here.
            config = new JSONObject((String) config);
        }
        if (!(config instanceof JSONObject)) {
            throw new IllegalArgumentException("unsupported init config: " + config);
        }
        JSONObject json = (JSONObject) config;
        // A null fallback keeps a missing key null rather than "".
        InitConfig c = new InitConfig(json.optString("app_id", null));
        c.appKey = json.optString("app_key", null);
        c.adEnabled = json.optBoolean("ad_enabled", true);
        c.configVersion = json.optInt("config_version", 0);
        c.channel = json.optString("channel", null);
        c.deviceId = json.optString("device_id", null);
        JSONObject module = json.optJSONObject("module");
        // Without a "module" object both switches keep their default, on.
        if (module != null) {
            c.moduleConfig.personalized = module.optBoolean("personalized", true);
            c.moduleConfig.dataCollection = module.optBoolean("data_collection", true);
        }
        return c;
    }

    /**
     * Reverse of toJson(); null for null or unreadable text.
     */
    public static InitConfig parse(String json) {
        try {
            // Swallows every error from from(), which throws instead.
            return json == null ? null : from(json);
        } catch (Throwable t) {
            return null;
        }
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so null fields are left out and read
        // back as null by from().
        return new JSONObject()
                .put("app_id", appId)
                .put("app_key", appKey)
                .put("ad_enabled", adEnabled)
                .put("config_version", configVersion)
                .put("channel", channel)
                .put("device_id", deviceId)
                .put("module", new JSONObject()
                        .put("personalized", moduleConfig.personalized)
                        .put("data_collection", moduleConfig.dataCollection));
    }

    /**
     * Saves this config to the file initAsync restores from.
     */
    public void apply() throws JSONException {
        // The file name must match the one initAsync reads back.
        ConfigFileStore.writeConfig("HZ_ZJ_ZETA", toJson().toString());
    }
}
