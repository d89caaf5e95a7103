/*
 * Decides where the ad config comes from and keeps the parsed result in memory. fetchRemoteConfig
 * asks the server using the stored version. An answer with a non-empty cfg object is applied
 * directly, while a failed or unusable answer falls back to requestConfig, whose result goes to
 * onFetchResult. onFetchResult either reloads the cached files or starts fetchAdConfig, which
 * decrypts a three-part result and applies it. applyConfigJson replaces adCache and adConfig,
 * records the stamp, app id, version and time in preferences, and writes the two cache files in
 * the background. The nested stores hold those preferences, the cache files, a fetch timestamp and
 * two flags.
 */
package com.garlelio.plug.internal.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.async.task.TaskCallback;
import com.garlelio.plug.internal.async.task.TaskExecutor;
import com.garlelio.plug.internal.request.ConfigFetchTask;
import com.garlelio.plug.internal.request.DecodeTask;
import com.garlelio.plug.internal.request.FetchTask;
import com.garlelio.plug.internal.tracking.EventTracker;
import com.garlelio.plug.internal.util.CipherUtils;
import com.garlelio.plug.internal.util.ConfigFileStore;
import com.garlelio.plug.internal.util.IdGenerator;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.util.PrefsUtil;
import com.garlelio.plug.internal.util.StringUtils;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.model.AdConfigParser;
import com.garlelio.plug.internal.codec.KeyEncoder;
import com.garlelio.plug.internal.cache.AdCacheStore;
import com.garlelio.plug.internal.cache.AdEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the ad config from the server or from files cached on disk. The files count as valid only
 * when the "AD_BOX_CONF" preferences match CONF_STAMP and the current app id.
 */
public class ConfigManager {

    public static final String LOG_TAG = "sch";

    /**
     * Replaced as a whole by loadCachedConfig and applyConfigJson, and null until one of them
     * succeeds. getAdFromCache and the config lookups return defaults while it is null.
     */
    public AdCacheStore adCache;
    public AdConfigParser adConfig;
    /**
     * Starts true and is cleared only after a non-empty decrypted server answer in
     * fetchRemoteConfig. While it is false, isNewDay returns false.
     */
    public boolean pendingFetch = true;

    /**
     * This value is stored under "conf" and compared for equality. Changing it makes every
     * previously stored config count as stale.
     */
    public static final long CONF_STAMP = 2058000L;

    public static AdConfigParser getAdConfig(ConfigManager manager) {
        return manager.adConfig;
    }

    public static boolean tryLoadCachedConfig(ConfigManager manager) {
        return manager.loadCachedConfig();
    }

    public static void triggerRequest(ConfigManager manager) {
        manager.requestConfig();
    }

    /**
     * confHash is stored as conf_ver once the decoded config is applied. cacheTried tells the
     * failure path whether the cached files were already tried.
     */
    public final void fetchAdConfig(@Nullable final String confHash, final boolean cacheTried) {

        final DecodeTask task = new DecodeTask(new TaskCallback<LinkedList<String>>() {
            @Override
            public void onSuccess(LinkedList<String> result) {
                try {
                    // The three decoded strings go to decryptWithIv in list order. A shorter list,
                    // a decryption error, bad JSON or an error in applyConfigJson all land in
                    // onFailure with code 990002.
                    String decrypted = CipherUtils.decryptWithIv(result.get(0), result.get(1), result.get(2));
                    applyConfigJson(new JSONObject(decrypted), confHash);
                } catch (Throwable e) {
                    onFailure(990002, "解析失败", e);
                }
            }

            @Override
            public void onFailure(int code, String message, @Nullable Throwable throwable) {
                // When cacheTried is true, the cache is not retried and the failure is reported
                // straight away. Otherwise a failure is reported only if the cached files also
                // fail to load.
                if (cacheTried || !loadCachedConfig()) {
                    SdkCore.getInstance()
                            .initFail(code, throwable == null ? "未知错误" : Log.getStackTraceString(throwable));
                }
            }
        });

        TaskExecutor.getInstance().execute(task);
    }

    // True unless a fetch already ran and the stored timestamp is from today.
    public boolean isNewDay() {
        if (!pendingFetch) return false;


        try {
            // Both values are formatted as yyyyMMdd by the same formatter, so only the calendar
            // day matters. A timestamp stored at 23:59 and a check at 00:01 the next day therefore
            // count as a new day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            String today = sdf.format(new Date(System.currentTimeMillis()));
            // A missing GAMMA file or a non-numeric value makes parseLong throw, which is treated
            // as a new day.
            String stored = ConfigFileStore.readConfig(GammaStore.GAMMA_KEY);
            long storedDate = Long.parseLong(stored);
            return !today.equals(sdf.format(storedDate));
        } catch (Throwable t) {
            return true;
        }
    }

    public final void requestConfig() {
        final FetchTask fetchTask = new FetchTask(new TaskCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any successful result counts as fetched, and onFetchResult then compares it with
                // the stored version.
                onFetchResult(true, result);
            }

            @Override
            public void onFailure(int code, String message, @Nullable Throwable throwable) {
                // A failed fetch passes no hash, so onFetchResult relies on the stored version and
                // the init time.
                onFetchResult(false, null);
            }
        });

        TaskExecutor.getInstance().execute(fetchTask);
    }

    // Cached files are only used when they were stored for this conf version and app id.
    public final boolean loadCachedConfig() {
        // A missing "conf" entry reads as CONF_STAMP and passes this check, leaving the app id and
        // the two files to decide.
        long cachedStamp = ConfStore.INSTANCE.getLongValue("conf", CONF_STAMP);
        if (cachedStamp != CONF_STAMP) return false;

        String cachedAppId = ConfStore.INSTANCE.getStringValue("app_id", null);
        if (!Objects.equals(cachedAppId, SdkCore.getInstance().getAppId())) return false;

        String beta = ConfigFileStore.readConfig(BetaStore.BETA_KEY);
        String alpha = ConfigFileStore.readConfig(AlphaStore.ALPHA_KEY);
        // Both files must be non-empty; otherwise nothing is parsed and the in-memory config is
        // left as it was.
        if (!StringUtils.isNotEmpty(alpha) || !StringUtils.isNotEmpty(beta)) return false;

        try {
            // A parse or init error is logged and reported as false, so callers fall back to
            // fetching or to initFail.
            adConfig = new AdConfigParser(beta);
            adCache = new AdCacheStore(alpha);
            adCache.init();
            return true;
        } catch (Throwable t) {
            Logger.logThrowable(t);
        }
        return false;
    }

    public void saveTimestamp() {
        // Stores the current time in milliseconds in the GAMMA file, which isNewDay reads back.
        GammaStore.saveValue(String.valueOf(System.currentTimeMillis()));
    }

    @Nullable
    public AdEntry getAdFromCache() {
        try {
            // Returns null when no cache has been loaded or when pick throws.
            return adCache != null ? adCache.pick(10) : null;
        } catch (Throwable ignored) {
        }
        return null;
    }

    public AdCacheStore getAdCache() {
        return adCache;
    }

    public void fetchRemoteConfig() {
        ConfStore store = ConfStore.INSTANCE;
        long cachedStamp = store.getLongValue("conf", CONF_STAMP);
        String cachedAppId = store.getStringValue("app_id", null);
        String confVer = store.getStringValue("conf_ver", null);

        // Uses the same three checks as onFetchResult. When the stored config has another stamp or
        // app id, or has no version, an empty string is sent instead of the stored version.
        boolean needFetch = cachedStamp != CONF_STAMP
                || !Objects.equals(cachedAppId, SdkCore.getInstance().getAppId())
                || TextUtils.isEmpty(confVer);

        TaskExecutor.getInstance().execute(
                new ConfigFetchTask(needFetch ? "" : confVer, new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String encryptedResponse) {
                        try {
                            String decrypted = CipherUtils.decrypt(encryptedResponse);
                            if (StringUtils.isNotEmpty(decrypted)) {
                                // Only a non-empty decrypted answer clears pendingFetch and stamps
                                // the GAMMA time. An empty one skips this block and ends in
                                // requestConfig.
                                pendingFetch = false;
                                saveTimestamp();
                                JSONObject jsonRoot = new JSONObject(decrypted);
                                String confHash = jsonRoot.optString("version");
                                JSONObject cfgObj = jsonRoot.optJSONObject("cfg");
                                // An absent or key-less cfg object means the answer carries no
                                // config. The cached files are used instead, and initFail with
                                // 990005 is reported only if they cannot be loaded.
                                if (cfgObj != null && cfgObj.keys().hasNext()) {
                                    applyConfigJson(cfgObj, confHash);
                                } else {
                                    if (!loadCachedConfig()) {
                                        SdkCore.getInstance().initFail(990005, "配置异常");
                                    }
                                }
                                // The return keeps a handled answer from also starting
                                // requestConfig below. An exception from decryption, parsing or
                                // applyConfigJson skips the return and does start requestConfig.
                                return;
                            }
                        } catch (Throwable t) {
                            Logger.logError("GarleLio", Logger.format(LOG_TAG, Log.getStackTraceString(t)));
                        }
                        requestConfig();
                    }

                    @Override
                    public void onFailure(int code, String message, @Nullable Throwable throwable) {
                        Logger.logError(LOG_TAG, "failed with code " + code, throwable);
                        // On code 422 the GAMMA time is still saved, so isNewDay reports false for
                        // the rest of that day even though pendingFetch stays true.
                        if (code == 422) saveTimestamp();
                        requestConfig();
                    }
                }));
    }

    public static AdCacheStore adCacheOf(ConfigManager manager) {
        return manager.adCache;
    }

    /**
     * Returns the value it has just set.
     */
    public static boolean setPendingFetch(ConfigManager manager, boolean value) {
        manager.pendingFetch = value;
        return value;
    }
    public static void applyConfig(ConfigManager manager, JSONObject cfg, String version) throws JSONException {
        manager.applyConfigJson(cfg, version);
    }

    public static void fetchWithFlag(ConfigManager manager, boolean fetched, String confHash) {
        manager.onFetchResult(fetched, confHash);
    }

    // Reuses the cached config when the server reports the stored version or the last init is under an hour old.
    public final void onFetchResult(boolean fetched, @Nullable String confHash) {
        // needFetch is true when the stored config cannot be reused. That happens for a different
        // stamp, a different app id, or an empty stored version.
        ConfStore store = ConfStore.INSTANCE;
        long cachedStamp = store.getLongValue("conf", CONF_STAMP);
        String cachedAppId = store.getStringValue("app_id", null);
        String cachedVersion = store.getStringValue("conf_ver", null);

        boolean needFetch = cachedStamp != CONF_STAMP
                || !Objects.equals(cachedAppId, SdkCore.getInstance().getAppId())
                || TextUtils.isEmpty(cachedVersion);

        if (!needFetch) {
            if (fetched) {
                // Example: a stored conf_ver "v5" and a fetched hash "v5" reuse the cached files.
                // A fetched "v6", or an empty result, falls through to the fetchAdConfig call
                // below with cacheTried false.
                if (StringUtils.isNotEmpty(confHash) && confHash.equals(cachedVersion)) {
                    if (!loadCachedConfig()) {
                        fetchAdConfig(confHash, true);
                    }
                    return;
                }
            } else {
                // A missing init_ts reads as 0, so the elapsed time is far over an hour and this
                // branch is skipped.
                long initTs = store.getLongValue("init_ts", 0L);
                if (System.currentTimeMillis() - initTs < DateUtils.HOUR_IN_MILLIS) {
                    if (!loadCachedConfig()) {
                        // When confHash is null or empty, the stored version is passed instead.
                        fetchAdConfig(!StringUtils.isNotEmpty(confHash) ? cachedVersion : confHash, true);
                    }
                    return;
                }
            }
            // Reached when the stored config is valid but the hashes differ, or the last init is
            // an hour old or more. Because cacheTried is false, a failed download still tries the
            // cached files before initFail is reported.
            fetchAdConfig(!StringUtils.isNotEmpty(confHash) ? cachedVersion : confHash, false);
        } else {
            // With no usable stored config, confHash is passed as it is. A null or empty one is
            // later stored as "" by saveConfig.
            fetchAdConfig(confHash, false);
        }
    }

    public final void applyConfigJson(final JSONObject cfg, @Nullable String confHash) throws JSONException {
        // Both array keys are built at run time by CipherUtils, and a missing array comes back
        // from optJSONArray as null.
        JSONArray boxesArr = cfg.optJSONArray(CipherUtils.xorIntsToString(CipherUtils.getSeedIntsF()));
        JSONArray configArr = cfg.optJSONArray(CipherUtils.intsToString(new int[]{194, 400, 920}));

        // The in-memory config is swapped before anything is persisted, so lookups see the new
        // values even if the later saves fail.
        adCache = new AdCacheStore(boxesArr);
        adConfig = new AdConfigParser(configArr);
        adCache.init();

        // Recording the stamp, app id and version here is what later lets loadCachedConfig accept
        // the files written below.
        ConfStore.persist(true, confHash);

        // File writes and event tracking run on the executor after the preferences are saved. Each
        // step has its own try, so a failure in one does not skip the others.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AlphaStore.saveValue(adCache.toJson());
                } catch (Throwable ignored) {
                }
                try {
                    BetaStore.saveValue(adConfig.toJson());
                } catch (Throwable ignored) {
                }
                try {
                    JSONObject monitor = cfg.optJSONObject(CipherUtils.xorIntsToString(CipherUtils.getSeedIntsJ()));
                    if (monitor != null) {
                        EventTracker.track(
                                monitor.optJSONArray(CipherUtils.intsToString(CipherUtils.getSeedIntsA())));
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }


    public String getConfigValue(String key) throws JSONException {
        // Keys pass through KeyEncoder.encode before the lookup. With no config loaded the result
        // is an empty string.
        return adConfig == null ? "" : adConfig.getValue(KeyEncoder.encode(key));
    }


    public Pair<Integer, AdConfig> getAdConfigPairById(int id, String adSpace) {
        // Without a loaded config the result is the pair (0, null), as in getAdConfigPair.
        return adConfig == null ? new Pair<>(0, null) : adConfig.getPairById(id, adSpace);
    }


    public Pair<Integer, AdConfig> getAdConfigPair(AdConfig item) {
        return adConfig == null ? new Pair<>(0, null) : adConfig.getPairByItem(item);
    }


    public int getConfigInt(String key, int defaultValue) {
        // A null or empty key returns defaultValue without a lookup. Calling getItem on a null
        // adConfig throws, which is caught and also yields defaultValue.
        if (!StringUtils.isNotEmpty(key)) return defaultValue;


        try {
            AdConfig item = adConfig.getItem(key);
            return item != null ? item.value : defaultValue;
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }


    /**
     * Works like getConfigInt but returns altValue. Only a null key skips the lookup, so an empty
     * key is still looked up.
     */
    public int getConfigIntOr(String key, int defaultValue) {
        if (key != null) {
            try {
                AdConfig item = adConfig.getItem(key);
                return item != null ? item.altValue : defaultValue;
            } catch (Throwable ignored) {
            }
        }
        return defaultValue;
    }


    public static ConfigManager getInstance() {
        return ConfigHolder.INSTANCE;
    }


    /**
     * A uuid for this installation, kept in the "AD_BOX_CONF" preferences and made once.
     */
    public synchronized String getUuid() {
        // The method is synchronized on the shared instance, so two callers cannot each find no
        // uuid and store different ones.
        String uuid = ConfStore.INSTANCE.getStringValue("uuid", null);
        if (!StringUtils.isNotEmpty(uuid)) {
            uuid = IdGenerator.generate();
            HashMap<String, Object> values = new HashMap<>();
            values.put("uuid", uuid);
            PrefsUtil.saveAll(ConfStore.INSTANCE.prefs, values);
        }
        return uuid;
    }


    /**
     * The JVM creates INSTANCE when ConfigHolder is first initialized, which getInstance triggers
     * on its first call.
     */
    public static class ConfigHolder {

        public static final ConfigManager INSTANCE = new ConfigManager();

        public static ConfigManager getInstance() {
            return INSTANCE;
        }
    }


    public static class ConfStore {

        /**
         * Created when ConfStore is first used. SdkCore must already have an application context
         * at that point, or class initialization fails.
         */
        public static final ConfStore INSTANCE = new ConfStore();

        public final SharedPreferences prefs;
        /**
         * Holds install_ts in seconds after the first read; 0 means it has not been read yet.
         */
        public long cachedInstallTs = 0L;

        public ConfStore() {
            prefs = SdkCore.getInstance()
                    .getAppContext()
                    .getSharedPreferences("AD_BOX_CONF", Context.MODE_PRIVATE);
        }


        public static long readLong(ConfStore store, String key, long defaultValue) {
            return store.getLongValue(key, defaultValue);
        }


        public static void preload() {
        }


        public static long initTsOf(ConfStore store) {
            return store.getLongValue("init_ts", 0L);
        }


        public final String getConfVer() {
            return getStringValue("conf_ver", null);
        }


        public final long getInitTs() {
            return getLongValue("init_ts", 0L);
        }


        /**
         * Any exception thrown while reading yields defaultValue, as in getStringValue.
         */
        public final long getLongValue(String key, long defaultValue) {
            try {
                return PrefsUtil.getLong(prefs, key, defaultValue);
            } catch (Throwable ignored) {
            }
            return defaultValue;
        }


        public final String getStringValue(String key, String defaultValue) {
            try {
                return PrefsUtil.getString(prefs, key, defaultValue);
            } catch (Throwable ignored) {
            }
            return defaultValue;
        }


        public long getInstallTs() {
            // Without a stored install_ts, the current time in seconds is used and kept in memory.
            // saveConfig writes this value, so the first successful save fixes the install time.
            if (cachedInstallTs <= 0L) {
                cachedInstallTs =
                        getLongValue("install_ts", System.currentTimeMillis() / 1000L);
            }
            return cachedInstallTs;
        }


        public static void ensureLoaded() {
        }


        /**
         * Nothing is written when success is false. A null or empty version is stored as "", which
         * fetchRemoteConfig and onFetchResult treat as having no usable version.
         */
        public static void saveConfig(boolean success, @Nullable String version) {
            if (success) {
                HashMap<String, Object> values = new HashMap<>();
                values.put("init_ts", System.currentTimeMillis());
                values.put("conf", CONF_STAMP);
                values.put("app_id", SdkCore.getInstance().getAppId());
                values.put("conf_ver", TextUtils.isEmpty(version) ? "" : version);
                values.put("install_ts", INSTANCE.getInstallTs());
                PrefsUtil.saveAll(INSTANCE.prefs, values);
            }
        }


        public final String getCachedAppId() {
            return getStringValue("app_id", null);
        }


        public static void persist(boolean success, String version) {
            saveConfig(success, version);
        }


        public static long confOf(ConfStore store, long defaultValue) {
            return store.getLongValue("conf", defaultValue);
        }


        public final long getConf(long defaultValue) {
            return getLongValue("conf", defaultValue);
        }


        public static String confVerOf(ConfStore store) {
            return store.getStringValue("conf_ver", null);
        }


        public static String appIdOf(ConfStore store) {
            return store.getStringValue("app_id", null);
        }
    }


    public static class AlphaStore {

        /**
         * File holding the AdCacheStore JSON that loadCachedConfig reads back.
         */
        public static final String ALPHA_KEY = "AD_BOX_ALPHA";


        public static void write(String value) {
            saveValue(value);
        }


        public static String readValue() {
            return ConfigFileStore.readConfig(ALPHA_KEY);
        }


        public static String read() {
            return ConfigFileStore.readConfig(ALPHA_KEY);
        }


        /**
         * A failed write is only logged, and the caller is not told.
         */
        public static void saveValue(String value) {
            if (!ConfigFileStore.writeConfig(ALPHA_KEY, value)) {
                Logger.warn("GarleLio", Logger.format(ALPHA_KEY, "write file failed"));
            }
        }
    }


    public static class BetaStore {

        /**
         * File holding the AdConfigParser JSON that loadCachedConfig reads back.
         */
        public static final String BETA_KEY = "AD_BOX_BETA";


        public static void write(String value) {
            saveValue(value);
        }


        public static String readValue() {
            return ConfigFileStore.readConfig(BETA_KEY);
        }


        public static String read() {
            return ConfigFileStore.readConfig(BETA_KEY);
        }


        public static void saveValue(String value) {
            if (!ConfigFileStore.writeConfig(BETA_KEY, value)) {
                Logger.warn("GarleLio", Logger.format(BETA_KEY, "write file failed"));
            }
        }
    }


    public static class GammaStore {

        /**
         * File holding the last successful fetch time in milliseconds, which isNewDay reads.
         */
        public static final String GAMMA_KEY = "AD_BOX_GAMMA";


        public static void write(String value) {
            saveValue(value);
        }


        public static String readValue() {
            return ConfigFileStore.readConfig(GAMMA_KEY);
        }


        public static String read() {
            return ConfigFileStore.readConfig(GAMMA_KEY);
        }


        public static void saveValue(String value) {
            if (!ConfigFileStore.writeConfig(GAMMA_KEY, value)) {
                Logger.warn("GarleLio", Logger.format(GAMMA_KEY, "write file failed"));
            }
        }
    }


    public static class FlagStore {

        public static class FlagStoreHolder {
            public static final FlagStore INSTANCE = new FlagStore();


            public static FlagStore getInstance() {
                return INSTANCE;
            }
        }

        /**
         * Null when the preferences could not be opened, and set to null after the first update()
         * write.
         */
        public SharedPreferences prefs;
        public Boolean flagA;
        public Boolean flagB;

        public static FlagStore getInstance() {
            return FlagStoreHolder.getInstance();
        }

        /**
         * If the preferences cannot be opened, both flags read as false until update() sets them.
         */
        public FlagStore() {
            flagA = null;
            flagB = null;
            try {
                prefs = SdkCore.getInstance()
                        .getAppContext()
                        .getSharedPreferences("AD_BOX_DELTA", Context.MODE_PRIVATE);
            } catch (Throwable t) {
                prefs = null;
            }
        }


        public boolean isFlagA() {
            if (flagA == null) {
                // Read from the "a" key once, then served from memory.
                flagA = prefs != null && PrefsUtil.getBoolean(prefs, "a", false);
            }
            return flagA;
        }


        public boolean isFlagB() {
            // A TRUE flagA forces flagB to TRUE, matching update(). Otherwise flagB is read from
            // the "b" key once.
            if (flagA == Boolean.TRUE) {
                flagB = Boolean.TRUE;
            } else if (flagB == null) {
                flagB = prefs != null && PrefsUtil.getBoolean(prefs, "b", false);
            }
            return flagB;
        }


        // Flags are written to preferences only once; later updates stay in memory.
        public void update(int a, int b) {
            flagA = a == 1;
            // Example: update(0, 1) gives flagA false and flagB true, while update(1, 0) gives
            // both true because flagB includes flagA.
            flagB = flagA || b == 1;
            if (prefs != null) {
                try {
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("a", flagA);
                    values.put("b", flagB);
                    PrefsUtil.saveAll(prefs, values);
                } catch (Throwable t) {
                    Logger.logThrowable(t);
                }
                prefs = null;
            }
        }
    }
}
