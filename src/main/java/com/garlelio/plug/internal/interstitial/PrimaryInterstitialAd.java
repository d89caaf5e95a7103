/*
 * Wraps a loaded InterstitialCard and its info object as the ad item for types 2 and 3, serving
 * bid price, readiness, display and bid results through them and releasing both on destroy. The
 * nested listener builds this item and forwards exposure, click, close and post-load errors to the
 * item's AdLoadResult. It drops its reference to the item on close or error.
 */
package com.garlelio.plug.internal.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.garlelio.plug.internal.bid.AdEvent;
import com.garlelio.plug.internal.error.ErrorReporter;
import com.garlelio.plug.internal.item.PrimaryAdItem;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.util.StringUtils;
import com.zj.adb.ad.bean.ZJFLInterstitialAdInfo;
import com.zj.adb.ad.impl.InterstitialCard;
import com.zj.adb.exception.ZJFLAdError;

/**
 * 插屏广告对象，用于广告类型 2 和 3
 */
public class PrimaryInterstitialAd extends PrimaryAdItem {
    public InterstitialCard card;
    public ZJFLInterstitialAdInfo adInfo;
    public static final String errorCodePrefix = "-2401";

    public PrimaryInterstitialAd(InterstitialCard card, ZJFLInterstitialAdInfo info) {
        this.card = card;
        adInfo = info;

        try {
            // The superclass requestId stays when the card returns a blank id or throws.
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
                // The card's bid price serves as eCPM; 0 is returned when the card is gone or the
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
        // Superclass cleanup runs before the card and info are released.
        super.onDestroy();
        // Each resource is destroyed and dropped only while still live, so destroy and release are
        // not repeated on it.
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
                // Passes the price of the supplied targetEvent to winBid or loseBid; nothing is
                // sent once the card is released.
                card.winBid(targetEvent.price);
            } else {
                card.loseBid(targetEvent.price);
            }
        }
    }

    @Override
    public boolean isReady() {
        // Ready only while the card is live and the info is not shown, expired or released.
        return card != null && !card.isDestroyed() && adInfo != null &&
                !adInfo.hasShown() && !adInfo.hasExpired() && !adInfo.isReleased();
    }

    @Override
    public void showAd(@NonNull Activity target) {
        try {
            // Display failures, including a null adInfo after onDestroy, are logged and reported
            // with code 993002 instead of being thrown.
            adInfo.showInterstitial(target);
        } catch (Throwable e) {
            Logger.logError(errorCodePrefix, "showInterstitial error", e);

            ErrorReporter.report(e, errorCodePrefix + "_", getLoadResult(), 993002);
        }
    }

    public static final class PrimaryAdListener extends InterstitialAd.AdLoadListener<PrimaryInterstitialAd> {
        public PrimaryAdListener(InterstitialAd owner) {
            super(owner);
        }

        @Override
        public PrimaryInterstitialAd createAd(InterstitialCard card, ZJFLInterstitialAdInfo info) {
            return new PrimaryInterstitialAd(card, info);
        }

        @Override
        public void onAdExpose(ZJFLInterstitialAdInfo info) {
            // Events arriving before load completes or after close find ad null and are ignored.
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
            PrimaryInterstitialAd cachedAd = ad;
            // The field is cleared before notifying, so a repeated close or later error cannot
            // reach the same result again.
            ad = null;
            if (cachedAd != null) {
                cachedAd.getLoadResult().onAdClosed();
            }
        }

        @Override
        public void onLoadError(ZJFLAdError error) {
            // Reports the error, then notifies the result; without a loaded ad the error is
            // dropped.
            PrimaryInterstitialAd cachedAd = ad;
            ad = null;
            if (cachedAd != null) {
                cachedAd.getLoadResult().reportAdError(error.errorCode(), error.errorMsg());
                cachedAd.getLoadResult().onAdError(error.errorCode(), error.errorMsg());
            }
        }
    }
}
