// Stand-in for the ZJ interstitial SDK com.zj.adb (not served by any registry): only the members the plug-in calls.
package com.zj.adb.ad.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zj.adb.ad.bean.ZJFLInterstitialAdInfo;
import com.zj.adb.ad.listener.ZJFLInterstitialAdListener;
import com.zj.adb.exception.ZJFLAdError;

import java.util.UUID;

import standin.AdFill;

/** One interstitial request for a placement; fills come from standin.AdFill, answers arrive on the main looper. */
public class InterstitialCard {
    /** Code and message of a request nobody fills. */
    public static final int NO_FILL = 204;
    public static final String NO_FILL_MSG = "no fill";

    /** The prices passed to winBid / loseBid, null until called. */
    public Integer lastWinPrice;
    public Integer lastLossPrice;

    /** The request's settings as the plug-in set them. */
    public final Activity activity;
    public String adPos;
    public String channel;
    public int closeTime;
    public boolean dismissible = true;
    public boolean outsideDismissible = true;
    public boolean closeViewOnTop;
    private ZJFLInterstitialAdListener listener;
    private AdFill.Entry fill;
    private String requestId = "";
    private boolean destroyed;

    public InterstitialCard(Activity activity) {
        this.activity = activity;
    }

    public void adPos(String adPos) {
        this.adPos = adPos;
    }

    public void bindCloseTime(int seconds) {
        this.closeTime = seconds;
    }

    public void addChannel(String channel) {
        this.channel = channel;
    }

    public void bindDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void bindOutsideDismissible(boolean dismissible) {
        this.outsideDismissible = dismissible;
    }

    public void enableCloseViewOnTop() {
        this.closeViewOnTop = true;
    }

    public void watch(ZJFLInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        requestId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ZJFLInterstitialAdListener l = listener;
                if (destroyed || l == null) {
                    return;
                }
                fill = AdFill.get(adPos);
                if (fill == null) {
                    l.onAdFailed(new ZJFLAdError(NO_FILL, NO_FILL_MSG));
                    return;
                }
                ZJFLInterstitialAdInfo info = new ZJFLInterstitialAdInfo(fill.title, l);
                l.onAdReceive(info);
                l.onAdReady(info);
            }
        });
    }

    public String requestId() {
        return requestId;
    }

    public int bidPrice() {
        return fill == null ? 0 : fill.ecpm;
    }

    public void winBid(int price) {
        lastWinPrice = price;
    }

    public void loseBid(int price) {
        lastLossPrice = price;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
