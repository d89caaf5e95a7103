package com.garlelio.plug.internal.cache;

import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.garlelio.plug.internal.config2.ConfigManager;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.privacy.PrivacySettings;
import com.garlelio.plug.internal.util.Logger;
import com.zj.adb.ZJAdSdk;
import com.zj.ads.core.JuTuiAdSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's ad networks and the privacy switches they were started with. Saved as
 * {"networks":[…],"personalized":…,"data_collection":…} in "AD_BOX_ALPHA".
 */
public class AdCacheStore {
    /**
     * The list keeps the server's order, which is also the order in which init starts the SDKs.
     */
    public final List<AdEntry> entries = new ArrayList<>();
    /**
     * Volatile, because the setters and init may run on different threads.
     */
    public volatile boolean personalized;
    public volatile boolean dataCollection;

    /**
     * From the server's network list (may be null); the switches are the current ones.
     */
    public AdCacheStore(JSONArray networks) {
        personalized = PrivacySettings.InstanceHolder.INSTANCE.isPersonalizedAdsEnabled();
        dataCollection = PrivacySettings.InstanceHolder.INSTANCE.isDataCollectionEnabled();
        // A null list gives no entries, and items that are not objects are skipped.
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject o = networks.optJSONObject(i);
            if (o != null) {
                entries.add(new AdEntry(o));
            }
        }
    }

    /**
     * From toJson() output: a switch is on only while both the saved and the current one are on.
     */
    public AdCacheStore(String json) throws JSONException {
        // The JSON text is parsed twice. this() first takes the current switches, and the saved
        // ones can only turn them off: saved false with current true gives false.
        this(new JSONObject(json).optJSONArray("networks"));
        JSONObject o = new JSONObject(json);
        // A switch the app has turned off stays off, as in PrivacySettings.apply
        personalized = personalized && o.optBoolean("personalized", true);
        dataCollection = dataCollection && o.optBoolean("data_collection", true);
    }

    /**
     * Starts each network's SDK with its app id and the switches, then reports init success.
     */
    public void init() {
        Context context = SdkCore.getInstance().getAppContext();
        for (AdEntry e : entries) {
            if ("baidu".equals(e.name)) {
                // Names other than these three are skipped without a log line.
                BDAdConfig.init(context, e.appId, personalized, dataCollection);
            } else if ("zj".equals(e.name)) {
                ZJAdSdk.init(context, e.appId, personalized, dataCollection);
            } else if ("jutui".equals(e.name)) {
                JuTuiAdSdk.init(context, e.appId, personalized, dataCollection);
            }
        }
        // Reported even when no entry matched a known network or the list was empty.
        SdkCore.getInstance().onInitSuccess();
    }

    /**
     * The network with this id, or null.
     */
    public AdEntry pick(int id) {
        for (AdEntry e : entries) {
            // The first entry with the id wins; a later duplicate is never returned.
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    public String toJson() throws JSONException {
        JSONArray networks = new JSONArray();
        for (AdEntry e : entries) {
            networks.put(e.toJson());
        }
        return new JSONObject().put("networks", networks).put("personalized", personalized)
                .put("data_collection", dataCollection).toString();
    }

    public void setPersonalizedAdsEnabled(boolean enabled) {
        personalized = enabled;
        // Each change rewrites the whole store, networks included.
        save();
    }

    public void setDataCollectionEnabled(boolean enabled) {
        dataCollection = enabled;
        save();
    }

    public void save() {
        try {
            // A JSONException is only logged, so nothing is saved that time.
            ConfigManager.AlphaStore.saveValue(toJson());
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
    }
}
