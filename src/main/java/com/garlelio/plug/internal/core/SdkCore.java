/*
 * Keeps the SDK's global state in one lazily created instance and runs its start-up. initAndStart
 * copies the InitConfig into fields and calls its apply(). It then runs module setup through
 * applyInitConfig and requests remote config; the outcome reaches listeners later through
 * onInitSuccess or initFail, and each clears the listener it called. initWithoutStart and
 * setStartListener split that same work into two calls, while initAsync rebuilds an InitConfig
 * from the config file store and passes it to initAndStart with a wrapping listener. The volatile
 * sdkReady and initializing flags are written under the instance lock, and initAsync also reads
 * them without it first.
 */
package com.garlelio.plug.internal.core;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.absdk.GarleLio;
import com.garlelio.plug.internal.app.AppContextProvider;
import com.garlelio.plug.internal.jsbridge.JsBridge;
import com.garlelio.plug.internal.cache.AdCacheStore;
import com.garlelio.plug.internal.config.ControllerConfig;
import com.garlelio.plug.internal.config2.ConfigManager;
import com.garlelio.plug.internal.key.SdkKeyProvider;
import com.garlelio.plug.internal.privacy.PrivacySettings;
import com.garlelio.plug.internal.push.PushTask;
import com.garlelio.plug.internal.report.FailureReporter;
import com.garlelio.plug.internal.setup.InitConfig;
import com.garlelio.plug.internal.setup.ModuleConfig;
import com.garlelio.plug.internal.async.task.TaskCallback;
import com.garlelio.plug.internal.async.task.TaskExecutor;
import com.garlelio.plug.internal.util.Callback;
import com.garlelio.plug.internal.util.ConfigFileStore;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.util.StringUtils;

import java.lang.reflect.Method;

/**
 * SDK 核心管理类（内部使用），单例模式
 */
public class SdkCore {
    public static final String LOG_TAG = "GarleLio";

    public static final int SDK_VERSION_CODE = 206101600;
    // 渠道
    public String channel;
    // 设备 id
    public String deviceId;
    /**
     * Copied from InitConfig on each init and handed to Logger.init by initLogger.
     */
    public boolean adEnabled = true;
    /**
     * Both init methods set it back to false; this class never sets it to true.
     */
    public boolean resetFlag = false;

    // 应用 Id
    public String appId;
    // 应用 Key
    public String appKey;
    // 配置版本号
    public int configVersion;
    // 全局统一 Context
    public Context appContext;

    // 标记 SDK 是否初始化完毕
    public volatile boolean sdkReady = false;
    // 标记 SDK 是否初始化中
    public volatile boolean initializing = false;

    /**
     * Set by initAndStart; onInitSuccess clears it after initSuccess, and initFail clears it once
     * initFail returns normally.
     */
    public GarleLio.SdkInitListener initListener;
    /**
     * Stored by both init methods and read by setStartListener; initFail sets it to null.
     */
    public InitConfig initConfig;

    // 启动监听，实际类型为 GarleLio.OnStartListener
    public Object startListener;

    public SdkCore() {
    }

    /**
     * Holder idiom: the JVM creates instance when InstanceHolder is first initialized and runs
     * that initialization once, so every caller gets the same object without locking.
     */
    public static class InstanceHolder {
        public static final SdkCore instance = new SdkCore();

        public static SdkCore getInstance() {
            return instance;
        }
    }

    /**
     * 获取 SDK 实例
     */
    public static SdkCore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取内部 App 上下文
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * 获取配置版本号
     */
    public int getConfigVersion() {
        return this.configVersion;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getAppKey() {
        // Yields "" rather than null when no key was configured.
        return this.appKey != null ? this.appKey : "";
    }

    public boolean isAdEnabled() {
        return this.adEnabled;
    }

    public boolean isResetFlag() {
        return resetFlag;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    public static int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * 通过反射调用 GarleLio 的 ready 方法
     */
    public static void notifyReady() {
        // GarleLio.ready is not public, so it is reached by reflection; any failure, including the
        // method being absent, is only logged and never thrown.
        try {
            Method readyMethod = GarleLio.class.getDeclaredMethod("ready");
            readyMethod.setAccessible(true);
            // A null receiver works because the target is static; a missing or non-static method
            // throws and lands in the catch.
            readyMethod.invoke(null);
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * 初始化错误埋点
     */
    public final void initTracking() {
        FailureReporter.reset();
    }

    /**
     * 请求一次远程配置
     */
    public final void loadRemoteConfig() {
        ConfigManager.ConfigHolder.INSTANCE.fetchRemoteConfig();
    }

    /**
     * 初始化控制器配置
     */
    public final void initSupportModules() {
        // Called only for the side effect of creating the ControllerConfig singleton; the returned
        // object is discarded.
        ControllerConfig.getInstance();
    }

    /**
     * 启动 Tracker
     */
    public final void startTracker() {
        ActivityTracker.Holder.INSTANCE.start();
    }

    /**
     * 初始化日志模块
     */
    public final void initLogger() {
        // Reads appContext and adEnabled, so the init methods must assign both before
        // applyInitConfig runs.
        Logger.init(appContext, adEnabled);
    }

    /**
     * 设置 JsBridge 的 sdkKey
     */
    public final void applySdkKey() {
        // Copies the value into a static JsBridge field, so it is shared by every JsBridge user
        // and replaced on each init.
        JsBridge.sdkKey = SdkKeyProvider.Holder.value;
    }

    /**
     * 依次初始化内部各模块
     */
    public final void applyInitConfig(@NonNull InitConfig config) {
        // 初始化日志模块
        initLogger();
        // 初始化控制器配置
        initSupportModules();
        // 启动 Tracker
        startTracker();
        // 应用模块配置
        applyConfig(config.moduleConfig);
        // 初始化内部错误埋点
        initTracking();
        // 设置 sdkKey
        applySdkKey();
    }

    /**
     * 初始化失败
     */
    public synchronized void initFail(int errorCode, String message) {
        // 更新标识
        initializing = false;

        // The start listener is told first and dropped afterwards, so a later success or failure
        // will not reach it again; an exception from it is only logged.
        if (startListener != null) {
            try {
                ((GarleLio.OnStartListener) startListener).onStartFailed(errorCode, message);
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
            startListener = null;
        }

        if (initListener != null) {
            // If initFail throws, the fallback looks up a public no-argument initFail on the
            // listener's runtime class and invokes it.
            try {
                initListener.initFail(errorCode, message);
                this.initListener = null;
            } catch (Throwable e1) {
                try {
                    Method initFailMethod = initListener.getClass().getMethod("initFail");
                    initFailMethod.invoke(initListener);
                } catch (Throwable e2) {
                    Logger.logThrowable(e2);
                }
            }
        }
        // Once this is null, a later setStartListener has no config to apply.
        this.initConfig = null;
    }

    /**
     * 重置 SDK
     */
    public synchronized void resetSdk() {
        // sdkReady is cleared before the reflective call, so even a failed reset leaves the SDK
        // marked not ready; initializing is left unchanged.
        this.sdkReady = false;
        try {
            Method resetMethod = GarleLio.class.getDeclaredMethod("reset");
            resetMethod.setAccessible(true);
            resetMethod.invoke(null);
            resetMethod.setAccessible(false);
        } catch (Throwable e) {
            Logger.warn(LOG_TAG, "reset", e);
        }
    }

    /**
     * 设置是否使用个性化广告：1 非个性化广告；0 个性化广告
     */
    public void setPersonalizedAds(int value) {
        // 不显示个性化广告,对应 1；显示个性化广告,对应 0
        boolean enable = value != 1;
        // Example: value 1 gives enable false, while 0 or any other number gives true; nothing is
        // written when the result matches PrivacySettings' current state.
        if (enable != PrivacySettings.InstanceHolder.INSTANCE.isPersonalizedAdsEnabled()) {
            // 更新本地缓存中的开关状态
            AdCacheStore cache = ConfigManager.ConfigHolder.INSTANCE.getAdCache();
            // The ad cache may not exist yet; PrivacySettings is updated either way.
            if (cache != null) {
                cache.setPersonalizedAdsEnabled(enable);
            }
            PrivacySettings.InstanceHolder.INSTANCE.setPersonalizedAdsEnabled(enable);
        }
    }

    /**
     * 采集用户个人信息与否： 1：不采集用户个人信息 0：采集用户个人信息
     */
    public void setDataCollection(int value) {
        boolean enable = value != 1;
        // Same mapping as setPersonalizedAds: only 1 turns collection off, and an unchanged value
        // writes nothing.
        if (enable != PrivacySettings.InstanceHolder.INSTANCE.isDataCollectionEnabled()) {
            // 更新本地缓存中的开关状态
            AdCacheStore cache = ConfigManager.ConfigHolder.INSTANCE.getAdCache();
            if (cache != null) {
                cache.setDataCollectionEnabled(enable);
            }
            PrivacySettings.InstanceHolder.INSTANCE.setDataCollectionEnabled(enable);
        }
    }

    /**
     * 仅初始化配置，不启动
     */
    public synchronized void initWithoutStart(@NonNull Context context, @NonNull InitConfig config) {
        // Returns without any callback when already ready, when the context is null, or, below,
        // when appId is blank.
        if (sdkReady || context == null) {
            return;
        }

        try {
            if (!StringUtils.isNotBlank(config.appId)) {
                return;
            }

            Logger.log(LOG_TAG, Logger.format(LOG_TAG, "init [" + config.appId + "]"));

            // Same field setup as initAndStart, but initializing, the listener, module setup and
            // the remote fetch are left to setStartListener.
            this.appContext = resolveAppContext(context);
            this.appId = config.appId;
            this.appKey = config.appKey;
            this.adEnabled = config.adEnabled;
            this.configVersion = config.configVersion;
            this.resetFlag = false;

            // 关联配置
            this.channel = config.channel;
            this.deviceId = StringUtils.nullToEmpty(config.deviceId);
            this.initConfig = config;

            this.initConfig.apply();
        } catch (Throwable e) {
            // Errors are only logged, since no listener has been given yet.
            Logger.logError(LOG_TAG, "initWithoutStart error", e);
        }
    }

    /**
     * The application context is preferred so the singleton does not keep a short-lived context
     * alive; the given context is used only when getApplicationContext() returns null.
     */
    public final Context resolveAppContext(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        return appContext;
    }

    public synchronized void setStartListener(Object listener) {
        // Stored before the work so the catch below, and a later onInitSuccess or initFail, can
        // reach it.
        startListener = listener;

        try {
            // Relies on initWithoutStart having stored initConfig; if it is null, reading its
            // module config throws and the catch reports the failure.
            applyInitConfig(initConfig);
            loadRemoteConfig();
        } catch (Throwable e) {
            if (startListener != null) {
                // With a null listener the exception is dropped without calling initFail.
                initFail(990001, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 使用本地保存的配置初始化 SDK。
     * 成功时回调 callback.apply(0, null)，失败时回调 callback.apply(错误码, 信息)。
     */
    public void initAsync(@NonNull final Callback.Func2<Integer, String, Void> callback) {
        // Unlocked fast path on the volatile flags; the block below repeats both checks under the
        // lock because another thread may change them in between.
        if (sdkReady) {
            callback.apply(0, null);
            return;
        }
        if (initializing) {
            // The message suffixes -1 to -4, all under code 990004, tell which check rejected the
            // call.
            callback.apply(990004, "初始化失败，请重新初始化SDK(-1)");
            return;
        }
        final Context ctx;
        final InitConfig config;
        // Re-check the state and load context/config under the lock
        synchronized (this) {
            if (sdkReady) {
                callback.apply(0, null);
                return;
            }
            if (initializing) {
                callback.apply(990004, "初始化失败，请重新初始化SDK(-2)");
                return;
            }
            // The context comes from AppContextProvider, not the caller, and is stored in
            // appContext even if the config check below fails.
            ctx = AppContextProvider.Holder.getInstance().getContext();
            if (ctx == null) {
                callback.apply(990004, "初始化失败，请重新初始化SDK(-3)");
                return;
            }
            appContext = ctx;
            // Reads the saved init config from the local file store; a null parse result or a blank
            // app id, which initAndStart would pass over without a callback, fails with -4 before
            // initializing is set.
            config = InitConfig.parse(ConfigFileStore.readConfig("HZ_ZJ_ZETA"));
            if (config == null || !StringUtils.isNotBlank(config.appId)) {
                callback.apply(990004, "初始化失败，请重新初始化SDK(-4)");
                return;
            }
            // Set while still holding the lock, so a concurrent initAsync now fails with -1 or -2
            // instead of starting a second init.
            initializing = true;
        }
        try {
            // Called after the lock is released; initAndStart takes it again and, if another init
            // finished in between, reports success at once through this wrapper.
            initAndStart(ctx, config, new GarleLio.SdkInitListener() {
                @Override public void initFail(int code, @Nullable String msg) {
                    // Each wrapper path clears initializing before calling back; a null message
                    // becomes "".
                    initializing = false;
                    callback.apply(code, msg != null ? msg : "");
                }
                @Override public void initSuccess() {
                    initializing = false;
                    // notifyReady runs here because onInitSuccess calls it only when a start
                    // listener is set.
                    SdkCore.notifyReady();
                    // An exception from the caller's success callback is logged here instead of
                    // propagating to whoever reported success.
                    try { callback.apply(0, null); } catch (Throwable e) { Logger.logThrowable(e); }
                }
            });
        } catch (Throwable e) {
            // A synchronous throw from initAndStart becomes code 990004 with the stack trace as
            // message.
            initializing = false;
            callback.apply(990004, Log.getStackTraceString(e));
        }
    }

    /**
     * Reports success straight away when already ready; otherwise success is not reported here but
     * by a later onInitSuccess call.
     */
    public synchronized void initAndStart(@NonNull Context context, @NonNull InitConfig config,
            @Nullable GarleLio.SdkInitListener listener) {
        // 幂等性：sdkReady 为 true 时直接返回
        if (sdkReady) {
            // 已经初始化成功过，直接回调成功
            if (listener != null) {
                listener.initSuccess();
            }
            return;
        }
        try {
            // Returns with no callback and without setting initializing when the context is null
            // or appId is blank.
            if (context == null || !StringUtils.isNotBlank(config.appId)) {
                return;
            }
            // Cleared by onInitSuccess and initFail; until then an ad request's initAsync starts
            // no second init
            initializing = true;

            Logger.log(LOG_TAG, Logger.format(LOG_TAG, "init [" + config.appId + "]"));

            this.appContext = resolveAppContext(context);
            this.appId = config.appId;
            this.appKey = config.appKey;
            this.adEnabled = config.adEnabled;
            this.configVersion = config.configVersion;
            this.resetFlag = false;

            // 关联配置
            this.channel = config.channel;
            this.deviceId = StringUtils.nullToEmpty(config.deviceId);
            this.initConfig = config;
            // Kept until onInitSuccess or initFail delivers the outcome.
            this.initListener = listener;
            // Saved so initAsync can restore it for an ad request made before the next init
            this.initConfig.apply();

            // 应用配置
            applyInitConfig(config);
            // 请求一次远程配置
            loadRemoteConfig();
        } catch (Throwable e) {
            // Catches failures from field setup, apply(), module setup and the remote request
            // alike.
            Logger.logError(LOG_TAG, "init error", e);
            if (listener != null) {
                // initFail is called only when a listener was passed; without one the error is
                // just logged and initializing stays set.
                initFail(990001, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 将模块配置交给 PrivacySettings
     */
    public final void applyConfig(@NonNull ModuleConfig config) {
        // Uses appContext, so appContext must be set before applyInitConfig reaches this step.
        PrivacySettings.InstanceHolder.INSTANCE.apply(appContext, config);
    }

    /**
     * 初始化成功
     */
    public synchronized void onInitSuccess() {
        // 更新标识
        sdkReady = true;
        // Both flags change before any listener runs, so a listener that calls initAsync or
        // initAndStart sees the SDK as ready.
        initializing = false;

        if (startListener != null) {
            SdkCore.notifyReady();
            try {
                ((GarleLio.OnStartListener) startListener).onStartSuccess();
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
            startListener = null;
        }

        // Dropped after initSuccess returns, so it is notified once.
        if (initListener != null) {
            initListener.initSuccess();
            this.initListener = null;
        }

        // 上报 push token
        uploadPushToken();
    }

    /**
     * 上报 push token
     */
    public final void uploadPushToken() {
        // Queues the push task only when ConfigManager reports a new day.
        if (ConfigManager.ConfigHolder.INSTANCE.isNewDay()) {
            TaskExecutor.getInstance()
                    .execute(new PushTask(new TaskCallback<Boolean>() {
                        @Override
                        public void onFailure(int errorCode, String message, @Nullable Throwable error) {
                            // Failure is only logged and leaves the saved timestamp untouched.
                            Logger.debug(LOG_TAG, Logger.format(LOG_TAG, "push failed: " + errorCode + " | " + message));
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            // The timestamp is saved only after a successful upload.
                            ConfigManager.ConfigHolder.INSTANCE.saveTimestamp();
                        }
                    }));
        }
    }
}
