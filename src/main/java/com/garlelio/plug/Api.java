/*
 * Implements the AdApi entry point by forwarding setup, consent and bridge calls to shared
 * singletons (the SdkCore instance holder, JsBridge, the ConfigManager holder). Each ad request
 * goes through SdkCore.initAsync. Its callback builds the loader for that format and calls load()
 * when the code is 0, and otherwise sends the code and message to the caller's listener.
 * Interstitial and native express requests also look up an integer type for the ad slot in
 * ConfigManager before choosing a loader. The task, news and content formats bypass initialization
 * entirely and fail at once.
 */
package com.garlelio.plug;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.absdk.GarleLio;
import com.garlelio.absdk.api.AdApi;
import com.garlelio.absdk.api.v2.contentad.ContentAdLoadListener;
import com.garlelio.absdk.api.v2.contentad.ContentAdType;
import com.garlelio.absdk.api.v2.draw.DrawAdLoadListener;
import com.garlelio.absdk.api.v2.express.NativeExpressAdLoadListener;
import com.garlelio.absdk.api.v2.h5.H5AdLoadListener;
import com.garlelio.absdk.api.v2.interstitial.InterstitialAdLoadListener;
import com.garlelio.absdk.api.v2.mini.MiniProgramAdLoadListener;
import com.garlelio.absdk.api.v2.movie.MovieAdLoadListener;
import com.garlelio.absdk.api.v2.nativead.NativeAdLoadListener;
import com.garlelio.absdk.api.v2.news.NewsAdLoadListener;
import com.garlelio.absdk.api.v2.rewarded.RewardedAdLoadListener;
import com.garlelio.absdk.api.v2.splash.SplashAdLoadListener;
import com.garlelio.absdk.api.v2.task.TaskAdLoadListener;
import com.garlelio.absdk.api.v2.tube.TubeAdConfig;
import com.garlelio.absdk.api.v2.tube.TubeAdLoadListener;
import com.garlelio.plug.internal.config2.ConfigManager;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.setup.InitConfig;
import com.garlelio.plug.internal.jsbridge.JsBridge;
import com.garlelio.plug.internal.loader.DrawAdLoader;
import com.garlelio.plug.internal.loader.H5AdLoader;
import com.garlelio.plug.internal.loader.InterstitialAdLoader;
import com.garlelio.plug.internal.loader.MiniProgramAdLoader;
import com.garlelio.plug.internal.loader.MovieAdLoader;
import com.garlelio.plug.internal.loader.NativeAdLoader;
import com.garlelio.plug.internal.loader.NativeExpressAdLoader;
import com.garlelio.plug.internal.loader.RewardedAdLoader;
import com.garlelio.plug.internal.loader.SplashAdLoader;
import com.garlelio.plug.internal.loader.TubeAdLoader;
import com.garlelio.plug.internal.util.Callback;

/**
 * Holds no fields, so every call acts only on the shared singletons and the arguments it is given,
 * and separate Api instances behave the same way.
 */
public class Api implements AdApi {
    @Override
    public void init(Context context, Object configObj, GarleLio.SdkInitListener initListener)throws Exception {
        // InitConfig.from converts the untyped config object, and any exception it throws leaves
        // this method before initAndStart runs, as the throws clause allows.
        SdkCore.InstanceHolder.instance.initAndStart(context, InitConfig.from(configObj), initListener);
    }

    public void init(Context context, String appId, GarleLio.SdkInitListener initListener) {
        // This overload is not part of AdApi. It skips the untyped conversion by building
        // InitConfig straight from the app id, and it declares no checked exception.
        SdkCore.InstanceHolder.instance.initAndStart(context, new InitConfig(appId), initListener);
    }

    @Override
    public void initWithoutStart(Context context, Object config) throws Exception {
        // Uses the same config conversion as init but calls the SdkCore path that does not start.
        // The listener is supplied later through start.
        SdkCore.InstanceHolder.instance.initWithoutStart(context, InitConfig.from(config));
    }

    @Override
    public void start(Object startListener) {
        // Takes no context or configuration, so all start does here is store the given listener on
        // the shared SdkCore instance.
        SdkCore.InstanceHolder.instance.setStartListener(startListener);
    }

    @Override
    public boolean setPersonalizedState(int state) {
        // Any Throwable from setDataCollection is turned into a false return, so callers learn of
        // a failure only through the boolean and never through an exception.
        try {
            SdkCore.InstanceHolder.instance.setDataCollection(state);
            return true;
        } catch (Throwable x) {
            return false;
        }
    }

    @Override
    public void setProgrammaticState(int state) {
        try {
            // Unlike setPersonalizedState, a failure in setPersonalizedAds is caught and dropped
            // with no return value, so the caller cannot tell whether the state was applied.
            SdkCore.InstanceHolder.instance.setPersonalizedAds(state);
        } catch (Throwable x) {

        }
    }

    @Override
    public void registerJSBridge(@NonNull Activity activity, @NonNull Object jsObject) {
        // Register and unregister are keyed by the same jsObject, so the caller must pass the
        // identical object to unregisterJSBridge for the pair to match.
        JsBridge.register(activity, jsObject);
    }

    @Override
    public void unregisterJSBridge(@NonNull Object jsObject) {
        JsBridge.unregister(jsObject);
    }

    @Override
    public void splashAd(@NonNull final Activity activity, @NonNull final String adsId, final int expectedWidth, final int expectedHeight, @NonNull final SplashAdLoadListener listener) {
        // Loading waits for initAsync's callback, so the loader is built only after initialization
        // reports a result. The final parameters are captured by the anonymous callback.
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                // code is an Integer compared with the int 0, so it is auto-unboxed, and a null
                // code would throw NullPointerException here. Any nonzero code is passed to the
                // listener unchanged along with its message.
                if(code == 0) {
                    new SplashAdLoader(activity, adsId, expectedWidth, expectedHeight, listener).load();
                } else {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }

    @Override
    public void interstitialAd(@NonNull final Activity activity, @NonNull final String adsId, @Nullable final String extraInfo, final boolean expectedImg, @NonNull final InterstitialAdLoadListener listener) {
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                if(code == 0) {
                    // Looks up the integer configured for this slot id, with -1 returned when the
                    // config has no entry. The error branch below relies on that default.
                    int adType = ConfigManager.ConfigHolder.INSTANCE.getConfigInt(adsId, -1);
                    // Only the values 2 and 3 reach the loader, and the boolean argument is true
                    // for 2 and false for 3. The early return keeps the error branch from also
                    // firing after a successful load call.
                    if(adType == 2 || adType == 3) {
                        new InterstitialAdLoader(activity, adsId, extraInfo, expectedImg, adType == 2, listener).load();
                        return null;
                    } else {
                        // A lookup of -1 reports 991001 with the slot-not-found message, and any
                        // other unmatched value, for example 7, reports 991002 with the
                        // type-mismatch message.
                        boolean slotIdError = adType == -1;
                        listener.onError(slotIdError ? 991001 : 991002, slotIdError ? "未找到广告位，请检查调用的广告位是否正确" : "广告类型不匹配，请检查广告位类型与请求的方法");
                    }
                } else {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }

    @Override
    public void nativeAd(@NonNull final String adsId, final int expectedWidth, @NonNull NativeAdLoadListener listener) {
        // Fills in a null activity and zeros for the expected height and the max count, so the
        // loader gets exactly those values for callers that only give a width.
        nativeAd(null, adsId, expectedWidth, 0, 0, listener);
    }

    @Override
    public void nativeAd(@Nullable final Activity activity, @NonNull final String adsId, final int expectedWidth, final int expectedHeight, final int maxCount, @NonNull final NativeAdLoadListener listener) {
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                if(code == 0) {
                    new NativeAdLoader(activity, adsId, expectedWidth, expectedHeight, maxCount, listener).load();
                } else {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }

    @Override
    public void nativeExpressAd(@NonNull final Activity activity, @NonNull final String adsId, final int expectedWidth, final int expectedHeight, final int maxCount, final boolean expectFullWidthImg, @NonNull final NativeExpressAdLoadListener listener) {
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                if(code == 0) {
                    // Uses the same slot-type lookup as interstitialAd, but here the accepted
                    // values are 4 and 5.
                    int adType = ConfigManager.ConfigHolder.INSTANCE.getConfigInt(adsId, -1);
                    if(adType == 4 || adType == 5) {
                        // Passes true as the flag when the configured type is 4 and false when it
                        // is 5, alongside the caller's full-width image preference.
                        new NativeExpressAdLoader(activity, adsId, expectedWidth, expectedHeight, maxCount, expectFullWidthImg, adType == 4, listener).load();
                        return null;
                    } else {
                        // Maps errors the same way as the interstitial path: -1 gives 991001 and
                        // any other value outside 4 and 5 gives 991002.
                        boolean slotIdError = adType == -1;
                        listener.onError(slotIdError ? 991001 : 991002, slotIdError ? "未找到广告位，请检查调用的广告位是否正确" : "广告类型不匹配，请检查广告位类型与请求的方法");
                    }
                } else {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }

    @Override
    public void drawAd(@NonNull final String adsId, final int expectedWidth, final int expectedHeight, final int maxCount, @NonNull final DrawAdLoadListener listener) {
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                if(code == 0) {
                    // The draw loader takes no Activity, only the slot id, the size hints, the max
                    // count and the listener.
                    new DrawAdLoader(adsId, expectedWidth, expectedHeight, maxCount, listener)
                            .load();
                } else {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }

    @Override
    public void movieAd(@NonNull final String adsId, final boolean volumeOpen, @NonNull MovieAdLoadListener listener) {
        // Delegates with a null activity, so MovieAdLoader receives null for every call made
        // through this overload.
        movieAd(null, adsId, volumeOpen, listener);
    }

    @Override
    public void movieAd(@NonNull final Activity activity, @NonNull final String adsId, final boolean volumeOpen, @NonNull final MovieAdLoadListener listener) {
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                if(code == 0) {
                    new MovieAdLoader(activity, adsId, volumeOpen, listener).load();
                } else {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }

    @Override
    public void tubeAd(@NonNull final String adsId, @Nullable final TubeAdConfig config, @NonNull final TubeAdLoadListener listener) {
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                if(code == 0) {
                    new TubeAdLoader(adsId, config, listener).load();
                } else {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }

    @Override
    public void task(@NonNull String adsId, @NonNull String slotId, @NonNull TaskAdLoadListener listener) {
        // Answers synchronously on the caller's thread with 992020 and never touches SdkCore, so
        // this path works even before any init. news and contentAd below behave the same way.
        listener.onError(992020, "当前广告类型已废弃");
    }

    @Override
    public void news(@NonNull String adsId, @NonNull String slotId, @NonNull NewsAdLoadListener listener) {
        listener.onError(992020, "当前广告类型已废弃");
    }

    @Override
    public void contentAd(@NonNull String adsId, @ContentAdType int type, @NonNull ContentAdLoadListener listener) {
        listener.onError(992020, "当前广告类型已废弃");
    }

    @Override
    public void rewardedAd(@NonNull final Activity activity, @NonNull final String adsId, @NonNull final String rewardName, @Nullable final String rewardContent, final boolean autoReward, @NonNull final RewardedAdLoadListener listener) {
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                if(code == 0) {
                    // This overload has no count parameter and always passes 1 as the final loader
                    // argument.
                    new RewardedAdLoader(activity, adsId, rewardName, rewardContent, autoReward, listener, 1).load();
                } else {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }

    @Override
    public void rewardedAd(@NonNull final Activity activity, @NonNull final String adsId, @NonNull final String rewardName, final String extraInfo, final String rewardContent, final boolean autoReward, @NonNull final RewardedAdLoadListener listener,  final int maxAd) {
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                if(code == 0) {
                    // The caller's maxAd is passed straight to the loader, while extraInfo is
                    // accepted but not forwarded.
                    new RewardedAdLoader(activity, adsId, rewardName, rewardContent, autoReward, listener, maxAd).load();
                } else {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }

    @Override
    public void h5Ad(@NonNull final String adsId, @NonNull final String appId, @Nullable final H5AdLoadListener listener) {
        // The listener here may be null. H5AdLoader receives it as given, and the error branch
        // checks it first.
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                if(code == 0) {
                    new H5AdLoader(adsId, appId, listener).load();
                } else if(listener != null) {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }

    @Override
    public void miniProgram(@NonNull final String adsId, @NonNull final MiniProgramAdLoadListener listener) {
        SdkCore.InstanceHolder.instance.initAsync(new Callback.Func2<Integer, String, Void>() {
            @Override
            public Void apply(Integer code, String message) {
                if(code == 0) {
                    // Built with only the slot id and the listener, and the listener also receives
                    // the init error code when initialization fails.
                    new MiniProgramAdLoader(adsId, listener).load();
                } else {
                    listener.onError(code, message);
                }
                return null;
            }
        });
    }
}
