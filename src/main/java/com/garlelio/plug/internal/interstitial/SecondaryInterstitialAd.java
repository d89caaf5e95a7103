/*
 * Wraps a loaded InterstitialCard and its info object as the ad item for type 1, serving bid
 * price, readiness, display and bid results through them and releasing both on destroy. Its nested
 * listener builds the item and forwards exposure, click, close and post-load errors to the item's
 * AdLoadResult. A close sends a dismiss event before the close event, and close or error drops the
 * listener's reference to the item.
 */
package com.garlelio.plug.internal.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.garlelio.plug.internal.bid.AdEvent;
import com.garlelio.plug.internal.error.ErrorReporter;
import com.garlelio.plug.internal.item.SecondaryAdItem;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.util.StringUtils;
import com.zj.adb.ad.bean.ZJFLInterstitialAdInfo;
import com.zj.adb.ad.impl.InterstitialCard;
import com.zj.adb.exception.ZJFLAdError;

/**
 * 插屏广告对象，用于广告类型 1
 */
public class SecondaryInterstitialAd extends SecondaryAdItem {
    public InterstitialCard card;
    public ZJFLInterstitialAdInfo adInfo;
    public static final String errorCodePrefix = "-2402";

    public SecondaryInterstitialAd(InterstitialCard card, ZJFLInterstitialAdInfo info) {
        this.card = card;
        adInfo = info;

        try {
            // requestId from the superclass is kept when the card's id is blank or the call
            // throws.
            String requestId = card.requestId();
            if (StringUtils.isNotBlank(requestId)) {
                this.requestId = requestId;
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public int getEcpm() {
        if (card != null) {
            try {
                // eCPM is the card's bid price, falling back to 0 when the card is null or the
                // call throws.
                return card.bidPrice();
            } catch (Throwable e) {
                Logger.logError(errorCodePrefix, "getECPM error", e);
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Superclass cleanup runs first, then the card and info are released.
        super.onDestroy();
        // Destroy and release are each called only on a still-live resource, which is then
        // dropped.
        if (card != null && !card.isDestroyed()) {
            try {
                card.destroy();
            } catch (Throwable ignored) {
            }
            card = null;
        }
        if (adInfo != null && !adInfo.isReleased()) {
            try {
                adInfo.release();
            } catch (Throwable ignored) {
            }
            adInfo = null;
        }
    }

    @Override
    public void sendBidResult(boolean win, @NonNull AdEvent targetEvent) {
        if (card != null) {
            if (win) {
                // The price sent is that of targetEvent, not this ad's own bid; nothing is sent
                // after the card is released.
                card.winBid(targetEvent.price);
            } else {
                card.loseBid(targetEvent.price);
            }
        }
    }

    @Override
    public boolean isReady() {
        // True only while the card is live and the info has not been shown, expired or released.
        return card != null && !card.isDestroyed() && adInfo != null &&
                !adInfo.hasShown() && !adInfo.hasExpired() && !adInfo.isReleased();
    }

    @Override
    public void showAd(@NonNull Activity target) {
        try {
            // Failures, including a null adInfo after onDestroy, are logged and reported with code
            // 993002 rather than thrown.
            adInfo.showInterstitial(target);
        } catch (Throwable e) {
            Logger.logError(errorCodePrefix, "showInterstitial error", e);

            ErrorReporter.report(e, errorCodePrefix + "_", getLoadResult(), 993002);
        }
    }

    public static final class SecondaryAdListener extends InterstitialAd.AdLoadListener<SecondaryInterstitialAd> {
        public SecondaryAdListener(InterstitialAd owner) {
            super(owner);
        }

        @Override
        public SecondaryInterstitialAd createAd(InterstitialCard card, ZJFLInterstitialAdInfo info) {
            return new SecondaryInterstitialAd(card, info);
        }

        @Override
        public void onAdExpose(ZJFLInterstitialAdInfo info) {
            // ad is null before load completes and after close, so such events are ignored.
            if (ad != null) {
                ad.getLoadResult().onAdExposed();
            }
        }

        @Override
        public void onAdClick(ZJFLInterstitialAdInfo info) {
            if (ad != null) {
                ad.getLoadResult().onAdClicked();
            }
        }

        @Override
        public void onAdClose(ZJFLInterstitialAdInfo info) {
            SecondaryInterstitialAd cachedAd = ad;
            // Cleared before notifying, so a second close or a later error skips the same result.
            ad = null;
            if (cachedAd != null) {
                // This type sends onAdDismissed before onAdClosed, where the type 2 and 3 item
                // sends only onAdClosed.
                cachedAd.getLoadResult().onAdDismissed();
                cachedAd.getLoadResult().onAdClosed();
            }
        }

        @Override
        public void onLoadError(ZJFLAdError error) {
            SecondaryInterstitialAd cachedAd = ad;
            ad = null;
            if (cachedAd != null) {
                // The error is reported first and then passed to onAdError; with no loaded ad it
                // is dropped.
                cachedAd.getLoadResult().reportAdError(error.errorCode(), error.errorMsg());
                cachedAd.getLoadResult().onAdError(error.errorCode(), error.errorMsg());
            }
        }
    }
}
