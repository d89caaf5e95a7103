/*
 * Wraps one Baidu express (template) ad response so it can be bid on, rendered and inserted into a
 * host ViewGroup. The constructor builds the extraInfo JSON from the response's ad data, and
 * sendBidResult forwards auction outcomes through BidReporter. showAdInContainer and showAd render
 * on first use, registering this object as the interaction and dislike listener, then hand the
 * express view to the container or to the load result. The SDK callbacks at the end turn clicks,
 * exposure, render failure and dislike into load-result events, and onAdRenderSuccess sets
 * rendered so later shows skip rendering. After onDestroy clears expressResponse, isReady returns
 * false, getEcpm returns 0 and sendBidResult reports nothing.
 */
package com.garlelio.plug.internal.baidu;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.plug.internal.auction.AdDataParser;
import com.garlelio.plug.internal.bidreport.BidReporter;
import com.garlelio.plug.internal.display.BaseAdDisplay;
import com.garlelio.plug.internal.error.ErrorReporter;
import com.garlelio.plug.internal.bid.AdEvent;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.util.ViewUtil;
import com.baidu.mobads.sdk.api.ExpressResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class BaiduExpressAdContainerItem extends BaseAdDisplay implements ExpressResponse.ExpressInteractionListener, ExpressResponse.ExpressDislikeListener {

    public final static String ERROR_TAG = "-5041";

    /**
     * Set only by onAdRenderSuccess, so any show that happens before that callback calls renderAd
     * again.
     */
    public boolean rendered;
    public ExpressResponse expressResponse;

    public BaiduExpressAdContainerItem(ExpressResponse response) {
        this.expressResponse = response;
        try {
            // Same id extraction as the plain item, stored in extraInfo.
            Object requestId = response.getAdDataForKey("request_id");
            Object dspId = this.expressResponse.getAdDataForKey("dp_id");
            // Non-String values, including null, become empty fields, so a response without dp_id
            // gives {"rid":"abc","dspId":""} for request id abc. If reading ad data throws,
            // extraInfo keeps whatever value the base class gave it.
            extraInfo = String.format(Locale.getDefault(), "{\"rid\":\"%s\",\"dspId\":\"%s\"}",
                    requestId instanceof String ? requestId : "", dspId instanceof String ? dspId : "");
        } catch (Throwable t) {
        }
    }

    /**
     * A win reports event.price with the extra fields from AdDataParser, and a loss reports the
     * built loss info plus the loss reason. BidReporter returns its failure rather than throwing
     * it, and this method rethrows that failure so the caller sees reporting errors.
     */
    @Override
    public void sendBidResult(boolean win, @NonNull AdEvent event) throws Throwable {
        if (expressResponse == null) {
            return;
        }
        if (win) {
            LinkedHashMap<String, Object> extra = AdDataParser.buildWinExtra(event);
            Throwable throwable = BidReporter.reportWin(expressResponse, event.price, extra);
            if (throwable != null) {
                throw throwable;
            }
        } else {
            Pair<Integer, LinkedHashMap<String, Object>> param = AdDataParser.buildLossInfo(event);
            Throwable throwable = BidReporter.reportLoss(expressResponse, param,
                    new Pair<Integer, HashMap<String, Object>>(AdDataParser.getLossReason(event), null));
            if (throwable != null) {
                throw throwable;
            }
        }
    }

    @Override
    public boolean isReady() {
        // Also false once onDestroy has cleared the response.
        return expressResponse != null && expressResponse.isReady(null);
    }

    @Override
    public void showAdInContainer(Activity activity, @NonNull ViewGroup viewGroup, @Nullable ViewGroup.LayoutParams layoutParams) {
        try {
            if (!rendered) {
                renderAd();
            }
            final View expressAdView = expressResponse.getExpressAdView();
            if (expressAdView == null) {
                getLoadResult().onAdError(993006, "getExpressAdView return null");
            } else if (ViewUtil.detachFromParent(expressAdView, viewGroup)) {
                // Without caller params, the ad fills the container width and wraps its height.
                final ViewGroup.LayoutParams params = layoutParams == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) : layoutParams;
                viewGroup.addView(expressAdView, params);
            }
        } catch (Throwable t) {
            Logger.logError(ERROR_TAG, "getExpressAdView error", t);
            ErrorReporter.report(t, ERROR_TAG + "_", getLoadResult(), 993002);
        }
    }

    private void renderAd() {
        // A width and height that are both positive are passed to the SDK as pixels. If either is
        // zero or negative, no size is set and the SDK keeps its own sizing. A failure while
        // setting the size is ignored, so rendering still goes ahead.
        Pair<Integer, Integer> size = getLoadResult().getExpectedSize();
        if (size.first > 0 && size.second > 0) {  //编码自动计算宽高，使用传入参数
            try {
                expressResponse.setExpectedSizePixel(size.first, size.second);
            } catch (Throwable ex) {
            }
        }
        // Listeners are attached before render() so that the render, click, exposure and dislike
        // callbacks below reach this object.
        expressResponse.setInteractionListener(this);
        expressResponse.setAdDislikeListener(this);
        //调用render开始渲染广告
        expressResponse.render();
    }

    @Override
    public void showAd(Activity activity) {
        try {
            // Both branches pass the current express view to onAdViewReady. The unrendered branch
            // first calls renderAd and reads the view right after render() returns.
            if (rendered) {
                getLoadResult().onAdViewReady(expressResponse.getExpressAdView());
            } else {
                renderAd();
                getLoadResult().onAdViewReady(expressResponse.getExpressAdView());
            }
        } catch (Throwable t) {
            Logger.logError(ERROR_TAG, "getExpressAdView error", t);
            ErrorReporter.report(t, ERROR_TAG + "_", getLoadResult(), 993002);
        }
    }

    @Override
    public int getEcpm() {
        int ecpm = 0;
        if (expressResponse != null) {
            try {
                // The level string is parsed as a decimal int: "12" gives 12, while null or "12.5"
                // throws, is logged, and leaves the result at 0.
                ecpm = Integer.parseInt(expressResponse.getECPMLevel());
            } catch (Throwable t) {
                Logger.logError(ERROR_TAG, "getECPM error", t);
            }
        }
        return ecpm;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (expressResponse != null) {
            try {
                // The view is removed from any parent before the SDK object is destroyed. Failures
                // in either step are caught, so the field is always cleared.
                ViewUtil.detachFromParent(expressResponse.getExpressAdView(), null);
            } catch (Throwable t) {
                Logger.logError(ERROR_TAG, "destroy error", t);
            }
            try {
                expressResponse.destroy();
            } catch (Throwable t) {
            }
            expressResponse = null;
        }
    }

    public void onAdClick() {
        //广告点击时的回调
        getLoadResult().onAdClicked();
    }

    public void onAdExposed() {
        //广告在列表中露出的回调。
        getLoadResult().onAdExposed();
    }

    public void onAdRenderSuccess(View view, float viewWidth, float viewHeight) {
        // 模版广告渲染成功的回调
        rendered = true;
    }

    /**
     * The SDK's errorCode and reason are forwarded unchanged as a load error.
     */
    public void onAdRenderFail(View view, String reason, int errorCode) {
        //广告渲染失败的回调
        getLoadResult().onAdError(errorCode, reason);
    }

    public void onAdUnionClick() {
        //广告二次点击的回调
    }

    /**
     * Choosing a dislike reason is treated as the user closing the ad.
     */
    public void onDislikeItemClick(String reason) {
        //点击选择dislike选项的回调
        getLoadResult().onAdClosed();
    }

    public void onDislikeWindowShow() {
        //自定义Dislike展示时的回调。
    }

    public void onDislikeWindowClose() {
        //自定义Dislike关闭时的回调。
    }
}
