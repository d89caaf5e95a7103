/*
 * Adapts one loaded JuTui native ad item to the plug's BaseNativeAd contract. Getters read from
 * adData and fall back to empty strings, empty lists, zero or default objects when adData is null
 * or a read fails. The wrapper registers itself as the SDK's event and video listener during
 * bindToView and getMediaView, then forwards clicks, exposure, close and errors to the load result
 * and video callbacks to videoListener. onDestroy destroys and clears both SDK objects, after
 * which every getter returns its fallback.
 */
package com.garlelio.plug.internal.nativead2;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.garlelio.absdk.api.v2.nativead.NativeAdContainer;
import com.garlelio.plug.internal.base.BaseNativeAd;
import com.garlelio.plug.internal.bid.AdEvent;
import com.garlelio.plug.internal.bid.AdInfo;
import com.garlelio.plug.internal.auction.AdDataParser;
import com.garlelio.plug.internal.parser.AdInfoConverter;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.util.StringUtils;
import com.garlelio.plug.internal.util.ViewUtil;
import com.zj.ads.core.modle.AdError;
import com.zj.ads.core.modle.AppInformation;
import com.zj.ads.core.modle.IJuTuiBiddingAdData;
import com.zj.ads.core.nativead.JuTuiNativeAd;
import com.zj.ads.core.nativead.JuTuiNativeAdData;
import com.zj.ads.core.nativead.NativeAdEventListener;
import com.zj.ads.core.nativead.NativeVideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 信息流广告渠道包装类
 */
public class NativeAdWrapper extends BaseNativeAd implements NativeAdEventListener, NativeVideoListener {
    
    /**
     * Tag passed to Logger for errors from getEcpm and bindToView.
     */
    public static final String logTag = "-7341";
    
    /**
     * The same instance the loader holds; this wrapper destroys it.
     */
    public JuTuiNativeAd nativeAd;
    public JuTuiNativeAdData adData;
    
    /**
     * creativeId is only replaced by a non-empty channel id, so an empty or null id keeps the
     * inherited value.
     */
    public NativeAdWrapper(JuTuiNativeAd nativeAd, JuTuiNativeAdData adData) {
        this.nativeAd = nativeAd;
        this.adData = adData;
        // 创意ID
        try {
            String id = adData.getCreativeId();
            if (StringUtils.isNotEmpty(id)) {
                creativeId = id;
            }
        } catch (Throwable ignored) {
        }
    }
    
    /**
     * A win reports event.price. A loss converts the parsed reason, using OTHER when the parser
     * returns anything other than a LOSS_REASON, and passes the second price as its String.valueOf
     * text.
     */
    @Override
    public void sendBidResult(boolean isBidWin, @NonNull AdEvent event) throws Throwable {
        if (adData != null) {
            if (isBidWin) {
                adData.notifyWin(event.price);
            } else {
                Object object = AdDataParser.parseLossReason(event);
                IJuTuiBiddingAdData.LOSS_REASON reason;
                if (object instanceof IJuTuiBiddingAdData.LOSS_REASON) {
                    reason = (IJuTuiBiddingAdData.LOSS_REASON) object;
                } else {
                    reason = IJuTuiBiddingAdData.LOSS_REASON.OTHER;
                }
                adData.notifyLoss(event.price, reason, String.valueOf(event.secondPrice));
            }
        }
    }
    
    /**
     * Any current parent is removed first, because Android refuses to add a view that already has
     * one. A width of 0 means wrap content; any other width is treated as dp. The method returns
     * false whether or not a view was added.
     */
    @Override
    public boolean addShakeView(@NonNull ViewGroup container, int width, int height, @Nullable NativeAd.ShakeViewListener shakeViewListener) {
        try {
            // 获取摇一摇View
            View view = adData.getShakeView(container.getContext());
            if (view != null) {
                ViewUtil.detachFromParent(view, null);
                
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewUtil.dpToPx(container.getContext(), width),
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                container.addView(view, layoutParams);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
    
    @Override
    public AdInfo getBidInfo() {
        if (adData != null) {
            AdInfo adInfo = null;
            try {
                adInfo = AdInfoConverter.convert(adData);
            } catch (Throwable throwable) {
                // 忽略异常
            }
            if (adInfo != null) {
                return adInfo;
            }
        }
        return super.getBidInfo();
    }
    
    @Override
    public int getEcpm() {
        if (adData != null) {
            try {
                return Math.toIntExact(adData.getEcpm());
            } catch (Throwable throwable) {
                Logger.logError(logTag, "getECPM error", throwable);
            }
        }
        return 0;
    }
    
    @Override
    public int getMaterialType() {
        if (adData != null) {
            int materialType = adData.getAdMaterialType();
            if (materialType == 1) {
                return 2;
            } else if (materialType == 2) {
                return 1;
            }
        }
        return 0;
    }
    
    /**
     * This field and the fixed values down to getIconUrl are not taken from the channel data.
     */
    @Override
    public float getAppScore() {
        return 0;
    }
    
    @Override
    public int getImageHeight() {
        return 0;
    }
    
    @Override
    public int getImageWidth() {
        return 0;
    }
    
    @NonNull
    @Override
    public String getActionButtonText() {
        return "";
    }
    
    /**
     * A new object is built on each call, and null is returned when the ad carries no
     * AppInformation.
     */
    @Nullable
    @Override
    public NativeAd.ComplianceInfo getComplianceInfo() {
        if (adData != null) {
            AppInformation appInformation = adData.getAppInformation();
            if (appInformation != null) {
                return new AppComplianceInfo(adData.getAppName(), appInformation);
            }
        }
        return null;
    }
    
    /**
     * Like the other getters, false once onDestroy has cleared adData.
     */
    @Override
    public boolean isAppAd() {
        // 只要有AppInformation就算应用类广告
        return adData != null && adData.getAppInformation() != null;
    }
    
    @NonNull
    @Override
    public String getDesc() {
        String desc = adData != null ? adData.getDescription() : null;
        return desc == null ? "" : desc;
    }
    
    @NonNull
    @Override
    public String getDownloadCount() {
        return "";
    }
    
    @NonNull
    @Override
    public String getIconUrl() {
        return "";
    }
    
    @NonNull
    @Override
    public List<String> getImageList() {
        // A non-null channel list is returned as given; otherwise a fresh empty list.
        List<String> list = adData != null ? adData.getImgUrls() : null;
        return list == null ? new ArrayList<>() : list;
    }
    
    @NonNull
    @Override
    public String getImageUrl() {
        String value = adData != null ? adData.getImgUrl() : null;
        return value == null ? "" : value;
    }
    
    @NonNull
    @Override
    public NativeAd.SourceInfo getSourceInfo() {
        // Falls back to an empty SourceInfo when adData is null or building one throws.
        if (adData != null) {
            NativeAd.SourceInfo sourceInfo = null;
            try {
                sourceInfo =
                        new NativeAd.SourceInfo(adData.getSource(), "", adData.getLogoUrl());
            } catch (Throwable ignored) {
            }
            if (sourceInfo != null) {
                return sourceInfo;
            }
        }
        return new NativeAd.SourceInfo();
    }
    
    @NonNull
    @Override
    public String getTitle() {
        String title = adData != null ? adData.getTitle() : null;
        return title == null ? "" : title;
    }
    
    /**
     * Fires only after bindToView has registered this wrapper as the event listener.
     */
    @Override
    public void onAdClicked() {
        // 渠道点击
        getLoadResult().onAdClicked();
    }
    
    @Override
    public void onAdClose() {
        // 渠道关闭
        getLoadResult().onAdClosed();
    }
    
    @Override
    public void onAdExposed() {
        // 渠道展示
        getLoadResult().onAdExposed();
    }
    
    /**
     * Each object is destroyed and then nulled, so a second call does nothing and later getters
     * take their fallback paths.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adData != null) {
            try {
                adData.destroy();
            } catch (Throwable ignored) {
            }
            adData = null;
        }
        if (nativeAd != null) {
            try {
                nativeAd.destroy();
            } catch (Throwable ignored) {
            }
            nativeAd = null;
        }
    }
    
    /**
     * Channel display errors go to the load result with the channel's own code and message.
     */
    @Override
    public void onShowError(AdError adError) {
        // 渠道错误
        getLoadResult().onAdError(adError.getCode(), adError.getMessage());
    }
    
    @Override
    public boolean isReady() {
        return adData != null && adData.isValid();
    }
    
    /**
     * Click views and creative views are merged into one list, so both kinds respond to clicks.
     * The listener is set before binding so that events from the binding reach this wrapper. Any
     * failure is logged and reported as 993002 rather than thrown.
     */
    @Override
    public void bindToView(@NonNull Activity activity, @NonNull NativeAdContainer adContainer, @Nullable List<View> clickViews, @Nullable List<View> creativeViews, @Nullable FrameLayout.LayoutParams logoLayoutParams) {
        try {
            adData.setNativeAdEventListener(this);
            List<View> clickableViews = new ArrayList<>();
            if (clickViews != null) {
                clickableViews.addAll(clickViews);
            }
            if (creativeViews != null) {
                clickableViews.addAll(creativeViews);
            }
            adData.bindAdToView(activity, adContainer, clickableViews, null);
        } catch (Throwable throwable) {
            Logger.logError(logTag, "bindAdToView error", throwable);
            getLoadResult().onAdError(993002, "bindAdToView error");
        }
    }
    
    @Override
    @Nullable
    public View getMediaView(@NonNull ViewGroup parentLayout) {
        // Registering here routes playback callbacks to the onVideo methods below.
        adData.setVideoListener(this);
        return adData.getAdMediaView();
    }
    
    /**
     * Progress is not forwarded to videoListener.
     */
    @Override
    public void onVideoProgressUpdate(long totalDuration, long playProgress) {
    
    }
    
    @Override
    public void onVideoStart() {
        if (videoListener != null) {
            videoListener.onVideoStart();
        }
    }
    
    @Override
    public void onVideoResume() {
        if (videoListener != null) {
            videoListener.onVideoResume();
        }
    }
    
    @Override
    public void onVideoPause() {
        if (videoListener != null) {
            videoListener.onVideoPause();
        }
    }
    
    /**
     * The channel's loaded event is reported as ready.
     */
    @Override
    public void onVideoLoaded() {
        if (videoListener != null) {
            videoListener.onVideoReady();
        }
    }
    
    @Override
    public void onVideoComplete() {
        if (videoListener != null) {
            videoListener.onVideoComplete();
        }
    }
    
    /**
     * The detail joins the channel code and message with a bar, so code 500 with message "timeout"
     * becomes "500|timeout".
     */
    @Override
    public void onVideoError(AdError adError) {
        if (videoListener != null) {
            videoListener.onVideoError(993009, "视频播放出错", adError.getCode() + "|" + adError.getMessage());
        }
    }
}
