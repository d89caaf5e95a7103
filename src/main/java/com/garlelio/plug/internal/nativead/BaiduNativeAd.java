/*
 * Adapts a Baidu NativeResponse to the host SDK's native-ad interface: the getters map response
 * fields to empty-string or zero defaults, and Baidu callbacks for exposure, click, download
 * status and portrait video are forwarded to the load result and to the download, video and
 * interaction listeners. bindToView renders an optional bottom activity component into a reused
 * FrameLayout, then registers the click and creative views. Rendering waits for a non-zero
 * container size through a layout listener. Each render, render failure or destroy increments
 * renderGeneration, so dismiss tasks posted to the main handler by an earlier render no longer
 * act. onDestroy stops all component views, drops the handler and listener, and nulls the
 * response, which the null-guarded methods then treat as absent.
 */
package com.garlelio.plug.internal.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.garlelio.absdk.api.v2.nativead.NativeAdContainer;
import com.garlelio.plug.internal.bid.AdEvent;
import com.garlelio.plug.internal.bid.AdInfo;
import com.garlelio.plug.internal.bidreport.BidReporter;
import com.garlelio.plug.internal.base.BaseNativeAd;
import com.garlelio.plug.internal.auction.AdDataParser;
import com.garlelio.plug.internal.parser.AdInfoConverter;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.util.ViewUtil;
import com.garlelio.plug.internal.model.AdContext;
import com.baidu.mobads.sdk.api.FeedPortraitVideoView;
import com.baidu.mobads.sdk.api.IFeedPortraitListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 百度原生广告适配器。
 */
public class BaiduNativeAd extends BaseNativeAd implements NativeResponse.AdInteractionListener, IFeedPortraitListener, NativeResponse.AdDownloadWindowListener {
    /**
     * Tag passed to Logger for failures in this adapter.
     */
    public static final String ERROR_TAG = "-7041";
    /**
     * Set in the constructor and nulled in onDestroy; queued dismiss tasks and the deferred video
     * play check it for null to detect destruction.
     */
    public NativeResponse nativeResponse;
    /**
     * Makes onDownloadStarted fire once per run of progress updates; it is reset on the paused
     * status so a resumed download reports a start again.
     */
    public boolean downloadStarted = false;
    // addShakeView/addSlideView 添加到调用方容器的组件视图。
    @Nullable
    public List<View> shakeViews = new ArrayList<>();
    // 主线程 Handler，销毁时置空。
    @Nullable
    public volatile Handler handler = new Handler(Looper.getMainLooper());
    // 每次触发/销毁时递增，使已入队的旧 Runnable 不会作用到已替换的新容器上。
    public final AtomicInteger renderGeneration = new AtomicInteger();
    // 底部活动组件渲染出的视图，重新渲染或销毁时逐个 stopNativeView。
    @Nullable
    public List<View> activeViews = new ArrayList<>();
    // 容器尚未完成测量时挂上的布局监听及其目标视图。
    public View.OnLayoutChangeListener layoutChangeListener;
    /**
     * View that layoutChangeListener is registered on; detachLayoutListener always clears the two
     * together.
     */
    public View layoutTarget;
    // 摇一摇/滑动组件关闭时回调给调用方的监听。
    public NativeAd.ShakeViewListener shakeViewListener;

    @Override
    public void onADExposed() {
        getLoadResult().onAdExposed();
    }

    @Override
    public void onADExposureFailed(int reason) {
        // Exposure failure is reported as an ad error whose message is Baidu's reason code as a
        // string.
        getLoadResult().onAdError(993006, String.valueOf(reason));
    }

    @Override
    public void onAdClick() {
        getLoadResult().onAdClicked();
    }

    @Override
    public void onADFunctionClick() {

    }

    @Override
    public void onADPrivacyClick() {

    }

    @Override
    public void onADStatusChanged() {
        // Without a download listener there is nothing to notify, so the status is not read at
        // all.
        if (downloadListener == null) {
            return;
        }
        if (nativeResponse != null && isAppAd()) {
            int status = nativeResponse.getDownloadStatus();
            // A status from 0 to 100 is treated as a progress percentage. For example, a first
            // status of 40 gives onDownloadStarted followed by onProgressUpdate(40); a later 101
            // then only gives onDownloadFinished.
            if (status >= 0 && status <= 100) {
                if (!downloadStarted) {
                    downloadListener.onDownloadStarted();
                    downloadStarted = true;
                }
                downloadListener.onProgressUpdate(status);
            }
            switch (status) {
                case -1:
                    downloadListener.onIdle();
                    break;
                case 101:
                    downloadListener.onDownloadFinished();
                    break;
                case 102:
                    // Pausing clears the started flag, so the next progress value sends
                    // onDownloadStarted again.
                    downloadStarted = false;
                    downloadListener.onDownloadPaused(0);
                    break;
                case 103:
                    downloadListener.onInstalled();
                    break;
                case 104:
                    downloadListener.onDownloadFailed();
                    break;
                // Any other status outside 0 to 100 is ignored.
                default:
                    break;
            }
        }
    }

    @Override
    public void onAdUnionClick() {

    }

    @Override
    public void adDownloadWindowShow() {
        if (interactionListener != null) {
            interactionListener.onDownloadTipsDialogShow();
        }
    }

    @Override
    public void adDownloadWindowClose() {
        if (interactionListener != null) {
            interactionListener.onDownloadTipsDialogDismiss();
        }
    }

    @Override
    public void adActReward(int i) {
        // no-op
    }

    @Override
    public void adActRewardSuccess() {
        // no-op
    }

    public BaiduNativeAd(NativeResponse response) {
        this.nativeResponse = response;
        // Builds extraInfo as a small JSON object from request_id and dp_id, and any value that is
        // not a String becomes empty: request_id "abc" with no dp_id gives
        // {"rid":"abc","dspId":""}. If building it throws, extraInfo keeps the base class value.
        try {
            Object requestId = response.getAdDataForKey("request_id");
            Object dpId = response.getAdDataForKey("dp_id");
            this.extraInfo = String.format(Locale.getDefault(),
                    "{\"rid\":\"%s\",\"dspId\":\"%s\"}",
                    requestId instanceof String ? requestId : "",
                    dpId instanceof String ? dpId : ""
            );
        } catch (Throwable ignored) {
        }
    }

    @Override
    public AdInfo getBidInfo() {
        // Tries the converter on the Baidu response; a null result or any throwable falls back to
        // the base class bid info.
        if (nativeResponse != null) {
            try {
                AdInfo info = AdInfoConverter.convert((XAdNativeResponse) nativeResponse);
                if (info != null) {
                    return info;
                }
            } catch (Throwable ignored) {
            }
        }
        return super.getBidInfo();
    }

    @Override
    public int getMaterialType() {
        if (nativeResponse != null) {
            // VIDEO maps to 1. NORMAL and HTML map to 2 without a multi-picture list and to 3 with
            // a non-empty one. Other types, or a null response, map to 0.
            switch (nativeResponse.getMaterialType()) {
                case VIDEO:
                    return 1;
                case NORMAL:
                case HTML:
                    return nativeResponse.getMultiPicUrls() == null || nativeResponse.getMultiPicUrls().isEmpty() ? 2 : 3;
                default:
                    break;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public String getTitle() {
        return nativeResponse != null && nativeResponse.getTitle() != null ? nativeResponse.getTitle() : "";
    }

    @NonNull
    @Override
    public String getDesc() {
        return nativeResponse != null && nativeResponse.getDesc() != null ? nativeResponse.getDesc() : "";
    }

    @NonNull
    @Override
    public String getIconUrl() {
        return nativeResponse != null && nativeResponse.getIconUrl() != null ? nativeResponse.getIconUrl() : "";
    }

    @NonNull
    @Override
    public String getImageUrl() {
        return nativeResponse != null && nativeResponse.getImageUrl() != null ? nativeResponse.getImageUrl() : "";
    }

    @NonNull
    @Override
    public List<String> getImageList() {
        List<String> imageList = nativeResponse != null ? nativeResponse.getMultiPicUrls() : null;
        // A non-empty list from the response is returned as is; a null or empty one is replaced by
        // a fresh empty list.
        return imageList == null || imageList.isEmpty() ? new ArrayList<String>() : imageList;
    }

    @Override
    public int getImageWidth() {
        return nativeResponse != null ? nativeResponse.getMainPicWidth() : 0;
    }

    @Override
    public int getImageHeight() {
        return nativeResponse != null ? nativeResponse.getMainPicHeight() : 0;
    }

    @Override
    public int getVideoDuration() {
        return nativeResponse != null ? nativeResponse.getDuration() : 0;
    }

    @Override
    public boolean isAppAd() {
        // Action type 2 is treated as an app download; onADStatusChanged sends download callbacks
        // only when this is true.
        return nativeResponse != null && nativeResponse.getAdActionType() == 2;
    }

    @NonNull
    @Override
    public String getActionButtonText() {
        String s = nativeResponse != null ? nativeResponse.getActButtonString() : null;
        return s != null ? s : "";
    }

    @NonNull
    @Override
    public String getDownloadCount() {
        return "0次下载";
    }

    @Override
    public float getAppScore() {
        return 0;
    }

    @Nullable
    public NativeAd.ComplianceInfo getComplianceInfo() {
        if (nativeResponse != null) {
            try {
                // If building the compliance wrapper throws, the failure is logged and null is
                // returned.
                return new BaiduComplianceInfo(nativeResponse);
            } catch (Throwable t) {
                Logger.logThrowable(t);
            }
        }
        return null;
    }

    @NonNull
    @Override
    public NativeAd.SourceInfo getSourceInfo() {
        NativeAd.SourceInfo info = null;
        if (nativeResponse != null) {
            try {
                // The source is built from the brand name, the ad logo URL and the Baidu logo URL;
                // a null response or a failure gives a default SourceInfo.
                info = new NativeAd.SourceInfo(nativeResponse.getBrandName(), nativeResponse.getAdLogoUrl(), nativeResponse.getBaiduLogoUrl());
            } catch (Throwable ignored) {
            }
        }
        return info != null ? info : new NativeAd.SourceInfo();
    }

    @Nullable
    @Override
    public View getMediaView(@NonNull ViewGroup container) {
        View view = null;
        // Only video material gets a media view; other material types return null.
        if (nativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO) {
            final FeedPortraitVideoView videoView = new FeedPortraitVideoView(container.getContext());
            videoView.setAdData(nativeResponse);
            // Sound and clickability follow the inverted videoSoundOn and videoClickDisabled
            // flags. Passing this as the portrait listener routes the play callbacks below to
            // videoListener.
            videoView.setVideoMute(!videoSoundOn);
            videoView.setCanClickVideo(!videoClickDisabled);
            videoView.showFeedVideoCover(nativeResponse);
            videoView.setUseDownloadFrame(getLoadResult().adContext.componentConfig.isUseDownloadFrame());
            videoView.setFeedPortraitListener(this);
            view = videoView;
            // Playback is posted to the view's queue so it runs after the caller has had a chance
            // to add the view. The null check skips playback and onVideoReady if onDestroy ran in
            // between.
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeResponse != null) {
                        videoView.play();
                        if (videoListener != null) {
                            videoListener.onVideoReady();
                        }
                    }
                }
            });
        }
        return view;
    }

    @Override
    public int getEcpm() {
        int ecpm = 0;
        if (nativeResponse != null) {
            try {
                // The ECPM level string is parsed as an integer; a null or non-numeric value logs
                // a warning and gives 0.
                ecpm = Integer.parseInt(nativeResponse.getECPMLevel());
            } catch (Throwable t) {
                Logger.warn(ERROR_TAG, "getECPM error", t);
            }
        }
        return ecpm;
    }

    @Override
    public boolean isReady() {
        return nativeResponse != null && nativeResponse.isReady(null);
    }

    @Override
    public void playPause() {
        if (videoListener != null) {
            videoListener.onVideoPause();
        }
    }

    @Override
    public void playResume() {
        if (videoListener != null) {
            videoListener.onVideoResume();
        }
    }

    @Override
    public void playCompletion() {
        if (videoListener != null) {
            videoListener.onVideoComplete();
        }
    }

    @Override
    public void playError() {
        if (videoListener != null) {
            // Playback errors reach videoListener with code 0 and a fixed message, because Baidu's
            // callback carries no details.
            videoListener.onVideoError(0, "playError", null);
        }
    }

    @Override
    public void pauseBtnClick() {

    }

    @Override
    public void playRenderingStart() {
        if (videoListener != null) {
            videoListener.onVideoStart();
        }
    }

    @Override
    public void onADPermissionShow() {

    }

    @Override
    public void onADPermissionClose() {

    }

    @Override
    public void bindToView(@NonNull Activity activity, @NonNull NativeAdContainer adContainer, @Nullable List<View> adClickViews, @Nullable List<View> adCreativeViews, @Nullable FrameLayout.LayoutParams logoLayoutParams) {
        // The activity component is rendered first, possibly deferred until layout, and then the
        // click and creative views are registered with this as the interaction listener. renderAct
        // catches its own errors, so failures here come from registration and are reported as an
        // ad error.
        try {
            renderAct(adContainer, true);
            nativeResponse.registerViewForInteraction(adContainer, adClickViews, adCreativeViews, this);
        } catch (Throwable t) {
            // 记录异常，并上报广告异常
            Logger.warn(ERROR_TAG, "registerViewForInteraction error", t);
            getLoadResult().onAdError(993006, "registerViewForInteraction error");
        }
    }

    /**
     * 底部活动组件的渲染容器，有内容时添加到广告容器中。
     */
    public FrameLayout container;

    @UiThread
    public final void renderAct(ViewGroup adContainer, boolean delay) {
        if (nativeResponse != null && adContainer != null) {
            // Zero width or height means the container is not measured yet. With delay false, the
            // call that comes from the layout listener just returns, so rendering can never re-arm
            // itself in a loop.
            if (adContainer.getWidth() == 0 || adContainer.getHeight() == 0) {
                if (delay) {
                    // 容器尚未测量，等到首次有效布局后再渲染。
                    detachLayoutListener();
                    // Replaces any earlier pending listener, so at most one deferred render is
                    // waiting.
                    layoutTarget = adContainer;
                    layoutChangeListener = new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Fires only once the view has a positive size. The listener removes
                            // itself before rendering so it runs only once, and it calls with
                            // delay false.
                            if (right > left && bottom > top) {
                                detachLayoutListener();
                                if (nativeResponse != null) {
                                    renderAct(adContainer, false);
                                }
                            }
                        }
                    };
                    adContainer.addOnLayoutChangeListener(layoutChangeListener);
                }
                return;
            }
            // A direct render cancels any deferred render still waiting from an earlier call.
            detachLayoutListener();
            AdContext ctx = getLoadResult().adContext;
            if (ctx == null || ctx.componentConfig == null) {
                return;
            }
            final int styleId = ctx.componentConfig.getIntValue("act_comp", 0);
            // The act_comp value from componentConfig selects the component style; 0, a negative
            // value or anything above 9 means no component.
            if (styleId <= 0 || styleId > 9) {
                return;
            }
            // Available size in dp, minus 8 to allow for the 4dp margin on each side that is
            // applied when the container is added. A 360 by 200 dp container gives 352 by 192.
            final int width = ViewUtil.pxToDp(adContainer.getContext(), adContainer.getWidth()) - 8;
            final int height = ViewUtil.pxToDp(adContainer.getContext(), adContainer.getHeight()) - 8;
            if (width <= 0 || height <= 0) {
                return;
            }
            try {
                // 复用一个渲染容器。每次新渲染递增世代，使旧 Runnable 不再作用到新容器。
                final long token = renderGeneration.incrementAndGet();
                // Reuse path: stop the earlier component views, empty and detach the container,
                // and make it visible again, because a dismiss task may have set it to GONE.
                if (container != null) {
                    clearViews(true);
                    container.removeAllViews();
                    ViewUtil.detachFromParent(container, null);
                    container.setVisibility(View.VISIBLE);
                } else {
                    container = new FrameLayout(adContainer.getContext());
                }
                final FrameLayout rootLayout = container;
                // This one listener is shared by styles 1, 2, 4 and 6. Style 8 uses
                // ComponentDismissListener, and styles 3, 5, 7 and 9 get no dismiss listener.
                final ShakeDismissListener shakeDismissListener = new ShakeDismissListener(this, token, rootLayout);

                if (styleId == 1 || styleId == 2) {
                    // Style 1 needs at least 80dp in both directions and style 2 needs 120dp of
                    // width. With 352 by 70, style 1 returns with nothing drawn while style 2
                    // renders.
                    if (styleId == 1 ? Math.min(width, height) < 80 : width < 120) {
                        return;
                    }
                    final View normalView;
                    if (styleId == 1) {
                        normalView = nativeResponse.renderShakeView(80, 80, shakeDismissListener);
                    } else {
                        normalView = nativeResponse.renderSlideView(120, ViewGroup.LayoutParams.WRAP_CONTENT, 3, shakeDismissListener);
                    }
                    if (normalView != null) {
                        activeViews.add(normalView);
                        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        rootLayout.addView(normalView, lp);
                    }
                } else if (styleId == 3) {
                    final View flipView = nativeResponse.renderFlipPageView();
                    if (flipView != null) {
                        activeViews.add(flipView);
                        // The flip view is a square of the smallest of 80dp, width and height,
                        // converted to px; with 352 by 60 it is 60dp.
                        final int size = ViewUtil.dpToPx(adContainer.getContext(), Math.min(80, Math.min(width, height)));
                        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
                        lp.gravity = Gravity.BOTTOM | Gravity.END;
                        rootLayout.addView(flipView, lp);
                    }
                } else if (styleId == 4) {
                    final View couponFloatView = nativeResponse.renderCouponFloatView(shakeDismissListener);
                    if (couponFloatView != null) {
                        activeViews.add(couponFloatView);
                        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.BOTTOM | Gravity.START;
                        rootLayout.addView(couponFloatView, lp);
                    }
                } else if (styleId == 5) {
                    final View titleLinkView = nativeResponse.renderBulletView(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (titleLinkView != null) {
                        activeViews.add(titleLinkView);
                        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.TOP;
                        rootLayout.addView(titleLinkView, lp);
                    }
                } else if (styleId == 6) {
                    // Fits a box of width/height ratio of about 0.96 into the space. For 352 by
                    // 192: width is min(352, 184.6), which gives 184; height is min(191, 192),
                    // which gives 191.
                    final int[] wrappedLayoutSize = computeSize(width, height, 0.9615384615384615);
                    final View shopButtonView = nativeResponse.renderECommerceView(
                            wrappedLayoutSize[0], wrappedLayoutSize[1], shakeDismissListener);
                    if (shopButtonView != null) {
                        activeViews.add(shopButtonView);
                        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        rootLayout.addView(shopButtonView, lp);
                    }
                } else if (styleId == 7) {
                    // A wide ratio of 5.23: for 352 by 192 the width stays 352 and the height
                    // becomes 67.
                    final int[] wrappedLayoutSize = computeSize(width, height, 5.23);
                    final View stickerView = nativeResponse.renderShopCouponMagneticStickerView(
                            wrappedLayoutSize[0], wrappedLayoutSize[1]);
                    if (stickerView != null) {
                        activeViews.add(stickerView);
                        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        rootLayout.addView(stickerView, lp);
                    }
                } else if (styleId == 8) {
                    // Badge size is capped at 64dp and never exceeds the available space.
                    final int floatSize = Math.min(64, Math.min(width, height));
                    final Object giftButton = nativeResponse.getComponentByName(
                            "native_dialog_gift", ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (giftButton instanceof View) {
                        activeViews.add((View) giftButton);
                        final Object badge = nativeResponse.getComponentByName(
                                "native_dialog_float", floatSize, floatSize);
                        if (badge instanceof View) {
                            activeViews.add((View) badge);
                        }
                        // The gift component's dismiss listener carries the badge so it can be
                        // shown in place of the gift; a missing badge is passed as null and makes
                        // the task hide the container.
                        nativeResponse.setComponentListener("native_dialog_gift",
                                new ComponentDismissListener(this, token, rootLayout,
                                        badge instanceof View ? (View) badge : null));
                        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        lp.gravity = Gravity.CENTER;
                        rootLayout.addView((View) giftButton, lp);
                    }
                } else {
                    // The only style that reaches this branch is 9; its card height is capped at
                    // 150dp.
                    final Object welfareCard = nativeResponse.getComponentByName(
                            "feed_native_template_welfare_card",
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            Math.min(150, height));
                    if (welfareCard instanceof View) {
                        activeViews.add((View) welfareCard);
                        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        rootLayout.addView((View) welfareCard, lp);
                    }
                }
                // The container is attached only if some component produced a view; otherwise it
                // stays detached from the ad container.
                if (rootLayout.getChildCount() > 0) {
                    final ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // 四周各留 4dp 边距
                    final int inset = ViewUtil.dpToPx(adContainer.getContext(), 4.0F);
                    lp.setMargins(inset, inset, inset, inset);
                    adContainer.addView(rootLayout, lp);
                }
            } catch (Throwable e) {
                // On failure the generation is bumped so listeners from this render do nothing,
                // and any views already rendered are stopped and removed.
                renderGeneration.incrementAndGet();
                clearViews(true);
                if (container != null) {
                    try {
                        container.removeAllViews();
                        ViewUtil.detachFromParent(container, null);
                    } catch (Throwable ignored) {
                    }
                }
                Logger.logError(ERROR_TAG, "renderActView error", e);
            }
        }
    }

    public final void postToHandler(@NonNull Runnable run) {
        // The volatile field is read once, so an onDestroy that nulls it between the check and the
        // post cannot cause a null dereference. After destroy, runnables are dropped.
        Handler h = handler;
        if (h != null) {
            h.post(run);
        }
    }

    /** 投递到主线程执行；销毁后不再投递。 */
    public static void postOn(BaiduNativeAd owner, Runnable run) {
        // Static entry point used by the dismiss listeners to post their tasks to this ad's
        // main-thread handler.
        owner.postToHandler(run);
    }

    public static ViewGroup.LayoutParams createLayoutParams(@NonNull ViewGroup parent) {
        // FrameLayout and RelativeLayout parents get the view centred; any other parent gets plain
        // wrap-content params with no centring.
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.CENTER;
            return flp;
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            return rlp;
        } else {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void addSlideView(@NonNull ViewGroup parent, int width, int height, int direction, @Nullable NativeAd.ShakeViewListener listener) {
        if (nativeResponse == null) {
            return;
        }
        // Stops and detaches any earlier shake or slide view, so only the latest one stays in the
        // caller's container.
        clearViews(false);
        shakeViewListener = listener;
        // The wrapper reads shakeViewListener when it fires, so it reaches whichever listener was
        // set last. With a null listener, no dismiss callback is passed to Baidu.
        View slideView = nativeResponse.renderSlideView(width, height, direction, listener == null ? null : new NativeResponse.AdShakeViewListener() {
            @Override
            public void onDismiss() {
                if (shakeViewListener != null) {
                    shakeViewListener.onDismiss();
                }
            }
        });
        // After onDestroy shakeViews is null, so a rendered view is not added to the parent.
        if (slideView != null && shakeViews != null) {
            shakeViews.add(slideView);
            parent.addView(slideView, createLayoutParams(parent));
        }
    }

    @Override
    public boolean addShakeView(@NonNull ViewGroup parent, int width, int height, @Nullable NativeAd.ShakeViewListener listener) {
        if (nativeResponse == null) {
            return false;
        }
        clearViews(false);
        shakeViewListener = listener;
        // 组件关闭时透传给调用方的监听；组件视图记入 shakeViews，以便 destroy 时回收。
        View shakeView = nativeResponse.renderShakeView(width, height, listener == null ? null : new NativeResponse.AdShakeViewListener() {
            @Override
            public void onDismiss() {
                if (shakeViewListener != null) {
                    shakeViewListener.onDismiss();
                }
            }
        });
        // True only when a view was rendered and attached to the parent.
        if (shakeView != null && shakeViews != null) {
            shakeViews.add(shakeView);
            parent.addView(shakeView, createLayoutParams(parent));
            return true;
        }
        return false;
    }

    @Override
    public void dislike(@Nullable NativeAd.DislikeEvent dislikeEvent) {
        if (nativeResponse != null && dislikeEvent != null) {
            // Every Baidu dislike entry whose type matches the given event is clicked, so several
            // matches give several clicks.
            for (com.baidu.mobads.sdk.api.DislikeEvent event : (List<com.baidu.mobads.sdk.api.DislikeEvent>) nativeResponse.getDislikeList()) {
                if (event.getDislikeType() == dislikeEvent.getType()) {
                    nativeResponse.dislikeClick(event);
                }
            }
        }
    }

    @Override
    public void sendBidResult(boolean win, @NonNull AdEvent event) throws Throwable {
        // With a null response nothing is reported.
        if (nativeResponse != null) {
            Throwable throwable;
            if (win) {
                LinkedHashMap<String, Object> map = AdDataParser.buildWinExtra(event);
                // The reporter returns a throwable instead of throwing it; it is rethrown below so
                // the caller sees the failure.
                throwable = BidReporter.reportWin(nativeResponse, event.price, map);
            } else {
                Pair<Integer, LinkedHashMap<String, Object>> pair = AdDataParser.buildLossInfo(event);
                // A loss report pairs the loss info with a second pair made of the loss reason and
                // a null map.
                throwable = BidReporter.reportLoss(
                        nativeResponse,
                        pair,
                        new Pair<Integer, HashMap<String, Object>>(AdDataParser.getLossReason(event), null)
                );
            }
            if (throwable != null) {
                throw throwable;
            }
        }
    }

    /** 按宽高比计算不超出可用区域的尺寸。 */
    public final int[] computeSize(int width, int height, double ratio) {
        // Largest box with the given width-to-height ratio that fits the space; the second min
        // guards against rounding up. With ratio 2 and 100 by 30: width is min(100, 60), which
        // gives 60, and height is min(30, 30), which gives 30.
        int safeW = (int) Math.min(width, height * ratio);
        int safeH = Math.min((int) (safeW / ratio), height);
        return new int[]{safeW, safeH};
    }

    public static AtomicInteger getRenderGeneration(BaiduNativeAd owner) {
        // Read by the dismiss tasks to compare their captured token with the current generation.
        return owner.renderGeneration;
    }

    /** 移除布局监听。 */
    public static void detachLayoutOf(BaiduNativeAd owner) {
        owner.detachLayoutListener();
    }

    /**
     * 停止并清理已渲染的组件视图：activeGroup 为 true 时处理底部活动组件，
     * 否则处理摇一摇/滑动组件并重置其视图。
     */
    public final void clearViews(boolean activeGroup) {
        List<View> views = activeGroup ? activeViews : shakeViews;
        // Returns early after onDestroy has nulled the lists or the response.
        if (nativeResponse == null || views == null || views.isEmpty()) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            try {
                nativeResponse.stopNativeView(view);
            } catch (Throwable ignored) {
            }
            // Active views stay inside the container, which the callers empty themselves. Shake
            // and slide views live in the caller's parent, so they are detached here.
            if (!activeGroup) {
                try {
                    ViewUtil.detachFromParent(view, null);
                } catch (Throwable ignored) {
                }
            }
        }
        // Emptying the list ensures a later call does not stop the same views again.
        views.clear();
    }

    public final void detachLayoutListener() {
        // Removal is attempted only when both are set, but both fields are cleared in every case.
        if (layoutTarget != null && layoutChangeListener != null) {
            try {
                layoutTarget.removeOnLayoutChangeListener(layoutChangeListener);
            } catch (Throwable ignored) {
            }
        }
        layoutTarget = null;
        layoutChangeListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The generation is bumped first and the handler is then dropped and drained, so dismiss
        // tasks that are queued or posted later never run.
        renderGeneration.incrementAndGet();
        Handler h = handler;
        handler = null;
        if (h != null) {
            try {
                h.removeCallbacksAndMessages(null);
            } catch (Throwable ignored) {
            }
        }
        // Stops the active views, removes any pending layout listener, then stops and detaches the
        // shake and slide views before the container is emptied and dropped.
        clearViews(true);
        detachLayoutListener();
        clearViews(false);
        if (container != null) {
            try {
                container.removeAllViews();
            } catch (Throwable ignored) {
            }
            ViewUtil.detachFromParent(container, null);
            container = null;
        }
        // With the lists and response null, later clearViews calls return early and add calls skip
        // adding views.
        activeViews = null;
        shakeViews = null;
        nativeResponse = null;
    }
}
