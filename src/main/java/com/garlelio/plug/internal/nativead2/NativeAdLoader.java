/*
 * Requests native ads for one configured slot from the JuTui SDK and turns the outcome into
 * base-loader callbacks. onLoad checks SDK initialisation, builds a slot from the config and
 * request info, and starts loading with this loader as listener. The SDK then calls
 * onAdLoadSuccess or onAdLoadFail. On success the first item is wrapped by createWrapper and
 * passed to onLoaded. Every failure path ends in onLoadFailed with a numeric code. The nativeAd
 * created here is handed to each wrapper, which owns its destruction.
 */
package com.garlelio.plug.internal.nativead2;

import com.garlelio.plug.internal.core.ActivityTracker;
import com.garlelio.plug.internal.error.ErrorFormatter;
import com.garlelio.plug.internal.loader.AdItem;
import com.garlelio.plug.internal.loader.BaseAdLoader;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.model.AdLoadResult;
import com.garlelio.plug.internal.report.FailureReporter;
import com.garlelio.plug.internal.request.AdRequestInfo;
import com.garlelio.plug.internal.model.AdContext;
import com.garlelio.plug.internal.util.ViewUtil;
import com.zj.ads.core.JuTuiAdSdk;
import com.zj.ads.core.JuTuiAdSlot;
import com.zj.ads.core.modle.AdError;
import com.zj.ads.core.nativead.JuTuiNativeAd;
import com.zj.ads.core.nativead.JuTuiNativeAdData;
import com.zj.ads.core.nativead.JuTuiNativeAdLoadListener;

import java.util.List;

/**
 * 描述: 信息流广告加载器
 */
public class NativeAdLoader extends BaseAdLoader implements JuTuiNativeAdLoadListener {
    
    /**
     * Serves both as the log tag and as the prefix of the formatted error text passed to
     * onLoadFailed.
     */
    public static final String logTag = "-7340";
    
    /**
     * Set in onLoad and passed into each NativeAdWrapper, whose onDestroy destroys it; onRelease
     * only drops this reference.
     */
    public JuTuiNativeAd nativeAd;
    
    public NativeAdLoader(AdConfig config,
                          AdContext adContext,
                          AdRequestInfo requestInfo) {
        super(config, adContext, requestInfo);
    }
    
    @Override
    public void onLoad() {
        // Fails at once with 992006, before any slot is built, when the SDK has not finished
        // initialising.
        if (!JuTuiAdSdk.isInitComplete()) {
            onLoadFailed(992006, "渠道初始化未完成");
            return;
        }
        try {
            JuTuiAdSlot.Builder builder = new JuTuiAdSlot.Builder()
                    .setSlotId(config.slotId)
                    .setAdType(1)
                    .setFetchTime(config.getFetchTime())
                    .setMaxAdNum(requestInfo.maxAdNum);
            // Request sizes are in dp and are converted to pixels; a width or height of zero or
            // below is never set on the slot.
            if (requestInfo.width > 0) {
                builder.setWidth(ViewUtil.dpToPx(ActivityTracker.Holder.INSTANCE.getContext(), requestInfo.width));
            }
            if (requestInfo.height > 0) {
                builder.setHeight(ViewUtil.dpToPx(ActivityTracker.Holder.INSTANCE.getContext(), requestInfo.height));
            }
            JuTuiAdSlot adSlot = builder.build();
            // Passing this as the listener is what routes the SDK result to onAdLoadSuccess or
            // onAdLoadFail.
            nativeAd = new JuTuiNativeAd(ActivityTracker.Holder.INSTANCE.getContext(),
                    adSlot, this);
            nativeAd.loadAd();
        } catch (Throwable throwable) {
            // Any throwable from building the slot, creating the ad or starting the load ends in
            // code 992002.
            onLoadFailed(992002,
                    ErrorFormatter.format(logTag, "JuTuiNativeAd.load error", throwable,
                            logTag + "_"));
        }
    }
    
    @Override
    public void onRelease() {
        // Only clears references; the SDK objects are destroyed by the wrapper, not here.
        adItem = null;
        nativeAd = null;
    }
    
    @Override
    public void onAdLoadFail(AdError adError) {
        // The failure is reported to FailureReporter before onLoadFailed() so the channel code and message
        // are recorded either way.
        FailureReporter.report(config, adError.getCode(), adError.getMessage());
        onLoadFailed(adError.getCode(), adError.getMessage());
    }
    
    @Override
    public void onAdLoadSuccess(List<JuTuiNativeAdData> list) {
        // Only the first item is used even if maxAdNum allowed more. A null or empty list, a null
        // first item, or a wrapper that could not be built or was not made all end in 992008.
        if (list != null && !list.isEmpty()) {
            JuTuiNativeAdData data = list.get(0);
            if (data != null) {
                AdLoadResult result = null;
                try {
                    // createWrapper returns null for any adType other than 7
                    result = new AdLoadResult(this, createWrapper(data));
                } catch (Throwable ignored) {
                }
                // result is still null when the constructor or createWrapper threw, so it is
                // checked before its item is read.
                if (result != null && result.item != null) {
                    onLoaded(result);
                    return;
                }
            }
        }
        onLoadFailed(992008, "渠道返回为空");
    }
    
    /**
     * adType is inherited, not set in this class. For example, adType 7 yields a wrapper that
     * shares this loader's nativeAd, while any other value yields null.
     */
    public final AdItem createWrapper(JuTuiNativeAdData adData) {
        // 仅信息流类型(7)创建包装对象
        if (adType == 7) {
            return new NativeAdWrapper(nativeAd, adData);
        }
        return null;
    }
}
