/*
 * Mirrors BaiduExpressAdContainerItem for Baidu express ads that are delivered as a standalone
 * view rather than inserted into a container. It extends BaseAdInteraction, and its only display
 * path is showAd, which renders on first use and hands the express view to the load result's
 * onAdViewReady. Bid reporting, readiness, eCPM parsing and the SDK callbacks behave as in the
 * container item. The rendered flag and the expressResponse field are the shared state: the first
 * tells showAd whether to render, and the second is cleared by onDestroy.
 */
package com.garlelio.plug.internal.baidu;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.garlelio.plug.internal.auction.AdDataParser;
import com.garlelio.plug.internal.bidreport.BidReporter;
import com.garlelio.plug.internal.display.BaseAdInteraction;
import com.garlelio.plug.internal.error.ErrorReporter;
import com.garlelio.plug.internal.bid.AdEvent;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.util.ViewUtil;
import com.baidu.mobads.sdk.api.ExpressResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class BaiduExpressAdItem extends BaseAdInteraction implements ExpressResponse.ExpressInteractionListener, ExpressResponse.ExpressDislikeListener {

    public final static String ERROR_TAG = "-5042";
    /**
     * Becomes true only in onAdRenderSuccess, and until then every showAd call runs renderAd
     * again.
     */
    public boolean rendered;
    public ExpressResponse expressResponse;

    public BaiduExpressAdItem(ExpressResponse response) {
        this.expressResponse = response;
        try {
            Object requestId = response.getAdDataForKey("request_id");
            Object dspId = this.expressResponse.getAdDataForKey("dp_id");
            // A missing or non-String request_id or dp_id becomes an empty field. An exception
            // leaves extraInfo unchanged.
            extraInfo = String.format(Locale.getDefault(), "{\"rid\":\"%s\",\"dspId\":\"%s\"}",
                    requestId instanceof String ? requestId : "", dspId instanceof String ? dspId : "");
        } catch (Throwable t) {
        }
    }

    /**
     * Rethrows the failure that BidReporter returns for either outcome, and does nothing once the
     * response has been destroyed.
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
        return expressResponse != null && expressResponse.isReady(null);
    }

    /**
     * Public, so rendering can be started before showAd; showAd calls it itself only while
     * rendered is false. Sizes take effect only when both dimensions are positive.
     */
    public final void renderAd() {
        Pair<Integer, Integer> size = getLoadResult().getExpectedSize();
        if (size.first > 0 && size.second > 0) {  //编码自动计算宽高，使用传入参数
            try {
                expressResponse.setExpectedSizePixel(size.first, size.second);
            } catch (Throwable ex) {
            }
        }
        expressResponse.setInteractionListener(this);
        expressResponse.setAdDislikeListener(this);
        //调用render开始渲染广告
        expressResponse.render();
    }

    @Override
    public void showAd(Activity activity) {
        try {
            // After destroy, expressResponse is null and the call throws. The catch below then
            // reports error 993002.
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
                // Non-numeric levels such as "12.5" are logged and give an eCPM of 0.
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
                // The view is detached before destroy, and each step swallows its own failure so
                // the reference is still dropped.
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

    public void onAdRenderSuccess(View view, float viewWidth, float viewHeight) {
        // 模版广告渲染成功的回调
        rendered = true;
    }

    /**
     * Forwards the SDK's own code and reason as the load error.
     */
    public void onAdRenderFail(View view, String reason, int errorCode) {
        //广告渲染失败的回调
        getLoadResult().onAdError(errorCode, reason);
    }

    public void onAdExposed() {
        //广告在列表中露出的回调。
        getLoadResult().onAdExposed();
    }

    public void onAdClick() {
        //广告点击时的回调
        getLoadResult().onAdClicked();
    }

    public void onAdUnionClick() {
        //广告二次点击的回调
    }

    /**
     * Any chosen dislike reason closes the ad through the load result.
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
