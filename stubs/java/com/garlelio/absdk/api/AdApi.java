// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.absdk.GarleLio;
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

/** The plug-in's entry point as the host sees it (implemented by com.garlelio.plug.Api). */
public interface AdApi {
    void init(Context context, Object configObj, GarleLio.SdkInitListener initListener) throws Exception;

    void init(Context context, String appId, GarleLio.SdkInitListener initListener);

    void initWithoutStart(Context context, Object config) throws Exception;

    void start(Object startListener);

    boolean setPersonalizedState(int state);

    void setProgrammaticState(int state);

    void registerJSBridge(@NonNull Activity activity, @NonNull Object jsObject);

    void unregisterJSBridge(@NonNull Object jsObject);

    void splashAd(@NonNull Activity activity, @NonNull String adsId, int expectedWidth, int expectedHeight, @NonNull SplashAdLoadListener listener);

    void interstitialAd(@NonNull Activity activity, @NonNull String adsId, @Nullable String extraInfo, boolean expectedImg, @NonNull InterstitialAdLoadListener listener);

    void nativeAd(@NonNull String adsId, int expectedWidth, @NonNull NativeAdLoadListener listener);

    void nativeAd(@Nullable Activity activity, @NonNull String adsId, int expectedWidth, int expectedHeight, int maxCount, @NonNull NativeAdLoadListener listener);

    void nativeExpressAd(@NonNull Activity activity, @NonNull String adsId, int expectedWidth, int expectedHeight, int maxCount, boolean expectFullWidthImg, @NonNull NativeExpressAdLoadListener listener);

    void drawAd(@NonNull String adsId, int expectedWidth, int expectedHeight, int maxCount, @NonNull DrawAdLoadListener listener);

    void movieAd(@NonNull String adsId, boolean volumeOpen, @NonNull MovieAdLoadListener listener);

    void movieAd(@NonNull Activity activity, @NonNull String adsId, boolean volumeOpen, @NonNull MovieAdLoadListener listener);

    void tubeAd(@NonNull String adsId, @Nullable TubeAdConfig config, @NonNull TubeAdLoadListener listener);

    void task(@NonNull String adsId, @NonNull String slotId, @NonNull TaskAdLoadListener listener);

    void news(@NonNull String adsId, @NonNull String slotId, @NonNull NewsAdLoadListener listener);

    void contentAd(@NonNull String adsId, @ContentAdType int type, @NonNull ContentAdLoadListener listener);

    void rewardedAd(@NonNull Activity activity, @NonNull String adsId, @NonNull String rewardName, @Nullable String rewardContent, boolean autoReward, @NonNull RewardedAdLoadListener listener);

    void rewardedAd(@NonNull Activity activity, @NonNull String adsId, @NonNull String rewardName, String extraInfo, String rewardContent, boolean autoReward, @NonNull RewardedAdLoadListener listener, int maxAd);

    void h5Ad(@NonNull String adsId, @NonNull String appId, @Nullable H5AdLoadListener listener);

    void miniProgram(@NonNull String adsId, @NonNull MiniProgramAdLoadListener listener);
}
