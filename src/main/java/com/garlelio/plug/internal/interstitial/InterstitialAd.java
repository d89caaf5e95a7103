/*
 * Loads one interstitial through InterstitialCard for the BaseAdLoader flow. onLoad checks that
 * the activity is usable, configures a card for config.slotId, attaches a listener picked by
 * adType and starts loading, sending failures to onLoadFailed with 992012 or 992002. The
 * AdLoadListener turns the card's ready callback into a typed AdItem via createAd and hands an
 * AdLoadResult to the owner. It then drops the owner, so later library errors reach the subclass's
 * onLoadError instead of failing the load.
 */
package com.garlelio.plug.internal.interstitial;

import android.app.Activity;

import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.model.AdLoadResult;
import com.garlelio.plug.internal.config.SystemInfo;
import com.garlelio.plug.internal.error.ErrorFormatter;
import com.garlelio.plug.internal.model.AdContext;
import com.garlelio.plug.internal.loader.AdItem;
import com.garlelio.plug.internal.loader.BaseAdLoader;
import com.garlelio.plug.internal.report.FailureReporter;
import com.garlelio.plug.internal.request.AdRequestInfo;
import com.zj.adb.ad.bean.ZJFLInterstitialAdInfo;
import com.zj.adb.ad.impl.InterstitialCard;
import com.zj.adb.ad.listener.ZJFLInterstitialAdListener;
import com.zj.adb.exception.ZJFLAdError;

import java.lang.ref.SoftReference;

public class InterstitialAd extends BaseAdLoader {
    public SoftReference<Activity> activityRef;
    public InterstitialCard card;

    public static final String errorCodePrefix = "-2400";

    public InterstitialAd(SoftReference<Activity> activityRef, AdConfig config, AdContext adContext, AdRequestInfo requestInfo) {
        super(config, adContext, requestInfo);
        if (activityRef != null) {
            // Wraps the same activity in a new SoftReference owned by this loader, so clearing it
            // in onRelease leaves the caller's reference intact; a null argument leaves the field
            // null and onLoad fails with 992012.
            this.activityRef = new SoftReference<>(activityRef.get());
        }
    }

    @Override
    public void onLoad() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            // A finishing or destroyed activity counts as unusable, the same as one the soft
            // reference has lost.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                onLoadFailed(992012, "Activity 为空或 Finished");
                return;
            }
            try {
                // Kept in a field because the listener builds the ad from owner.card once loading
                // completes.
                card = new InterstitialCard(activity);
                // 广告位 ID
                card.adPos(config.slotId);
                // 自动关闭时间
                card.bindCloseTime(0);
                // 广告渠道信息
                card.addChannel(SystemInfo.getChannelInfo());
                card.bindDismissible(false);
                card.bindOutsideDismissible(false);
                card.enableCloseViewOnTop();
                // 添加广告监听
                card.watch(createListener());
                // Runs after the listener is attached with watch, so the load callbacks go to the
                // listener from createListener.
                card.loadAd();
            } catch (Throwable e) {
                // Any throw during setup or the load call becomes code 992002 with a message built
                // from the -2400 prefix.
                onLoadFailed(992002, ErrorFormatter.format(errorCodePrefix, "loadAd error", e, errorCodePrefix + "_"));
            }
        } else {
            onLoadFailed(992012, "Activity 为空或 Finished");
        }
    }

    @Override
    public void onRelease() {
        listener = null;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        // Only the loader's reference is dropped; a created ad holds the same card and destroys it
        // in its own onDestroy.
        card = null;
    }

    /**
     * 按广告类型创建监听：1 使用 SecondaryInterstitialAd，2 和 3 使用 PrimaryInterstitialAd
     */
    public final AdLoadListener<?> createListener() {
        // Example: adType 1 gives a SecondaryAdListener, 2 or 3 a PrimaryAdListener, and any other
        // value returns null.
        if (adType == 1) {
            return new SecondaryInterstitialAd.SecondaryAdListener(this);
        } else if (adType == 2 || adType == 3) {
            return new PrimaryInterstitialAd.PrimaryAdListener(this);
        }
        return null;
    }

    /**
     * owner is non-null until loading ends; ad is set only after a successful load.
     */
    public abstract static class AdLoadListener<T extends AdItem> extends ZJFLInterstitialAdListener {
        public T ad;
        public InterstitialAd owner;

        public AdLoadListener(InterstitialAd owner) {
            this.owner = owner;
        }

        /**
         * Final and empty, so loading completes only through onAdReady.
         */
        @Override
        public final void onAdReceive(ZJFLInterstitialAdInfo info) {
        }

        @Override
        public void onAdReady(ZJFLInterstitialAdInfo info) {
            onAdLoaded(info);
        }

        public final void onAdLoaded(ZJFLInterstitialAdInfo info) {
            InterstitialAd owner = this.owner;
            if (owner != null) {
                T ad = null;
                AdLoadResult result = null;
                try {
                    // If createAd throws, ad stays null; if the AdLoadResult constructor throws,
                    // the created ad is destroyed. Either way result stays null and the load fails
                    // with 992008.
                    ad = createAd(owner.card, info);
                    result = new AdLoadResult(owner, ad);
                } catch (Throwable e) {
                    // 异常时释放已创建的广告
                    if (ad != null) {
                        ad.onDestroy();
                    }
                }
                // 结果赋值
                if (result != null) {
                    // owner is cleared before onLoaded, so a later onAdFailed is routed to
                    // onLoadError for the loaded ad rather than failing the load twice.
                    this.ad = ad;
                    // 清除引用
                    this.owner = null;
                    // 通知加载成功
                    owner.onLoaded(result);
                } else {
                    // 清除引用
                    this.owner = null;
                    owner.onLoadFailed(992008, "渠道返回为空");
                }
            }
        }

        @Override
        public final void onAdFailed(ZJFLAdError error) {
            if (owner != null) {
                // Reported with the library's code and message before the owner sees the failure.
                FailureReporter.report(owner.config, error.errorCode(), error.errorMsg());

                owner.onLoadFailed(error.errorCode(), error.errorMsg());

                // 释放外部 Loader 对象的引用
                owner = null;
            } else {
                // Reached once loading has ended, either with a loaded ad or after a failure
                // already reported.
                onLoadError(error);
            }
        }

        /**
         * 加载完成后的失败回调
         */
        public abstract void onLoadError(ZJFLAdError error);

        /**
         * 创建结果
         */
        public abstract T createAd(InterstitialCard interstitialCard, ZJFLInterstitialAdInfo info);
    }
}
