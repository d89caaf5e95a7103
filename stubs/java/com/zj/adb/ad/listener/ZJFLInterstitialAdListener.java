// Stand-in for the ZJ interstitial SDK com.zj.adb (not served by any registry): only the members the plug-in calls.
package com.zj.adb.ad.listener;

import com.zj.adb.ad.bean.ZJFLInterstitialAdInfo;
import com.zj.adb.exception.ZJFLAdError;

public abstract class ZJFLInterstitialAdListener {
    public abstract void onAdReceive(ZJFLInterstitialAdInfo info);

    public abstract void onAdReady(ZJFLInterstitialAdInfo info);

    public abstract void onAdFailed(ZJFLAdError error);

    public abstract void onAdExpose(ZJFLInterstitialAdInfo info);

    public abstract void onAdClick(ZJFLInterstitialAdInfo info);

    public abstract void onAdClose(ZJFLInterstitialAdInfo info);
}
