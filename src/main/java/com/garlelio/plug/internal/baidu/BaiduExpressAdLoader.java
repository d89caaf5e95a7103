/*
 * Loads a single Baidu express ad for the current activity and wraps it in the item type selected
 * by adType. onLoad builds a BaiduNativeManager for config.slotId, applies the optional app id,
 * download-confirm policy and bid floor, and registers this loader as the listener. The SDK then
 * calls onNativeLoad, which takes only the first response and passes it to onLoaded.
 * Alternatively, it calls onNativeFail or onNoAd, which report the failure and call onLoadFailed.
 */
package com.garlelio.plug.internal.baidu;

import android.content.Context;

import com.garlelio.plug.internal.core.ActivityTracker;
import com.garlelio.plug.internal.error.ErrorFormatter;
import com.garlelio.plug.internal.loader.AdItem;
import com.garlelio.plug.internal.loader.BaseAdLoader;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.model.AdLoadResult;
import com.garlelio.plug.internal.request.AdRequestInfo;
import com.garlelio.plug.internal.model.AdContext;
import com.garlelio.plug.internal.report.FailureReporter;
import com.garlelio.plug.internal.util.StringUtils;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;

import java.util.List;

public class BaiduExpressAdLoader extends BaseAdLoader implements BaiduNativeManager.ExpressAdListener {

    public final static String LOAD_ERROR_CODE = "-5040";

    public BaiduExpressAdLoader(AdConfig config, AdContext adContext, AdRequestInfo adRequestInfo) {
        super(config, adContext, adRequestInfo);
    }

    @Override
    public void onLoad() {
        // Without a live activity, the load fails at once with 992012 and the SDK is never called.
        Context context = ActivityTracker.getCurrentActivity();
        if (context == null) {
            onLoadFailed(992012, "Activity 为空或 Finished");
            return;
        }
        try {
            BaiduNativeManager manager = new BaiduNativeManager(context, config.slotId);
            String appSid = config.settings.getString("app_id");
            if (StringUtils.isNotEmpty(appSid)) {
                manager.setAppSid(appSid);
            }
            RequestParameters.Builder builder = new RequestParameters.Builder();
            // Each builder option has its own try, so a failure setting one option leaves it unset
            // and the request is still sent. needDownloadConfirm maps to policy 2, and otherwise
            // policy 3 is used.
            try {
                builder.downloadAppConfirmPolicy(config.settings.needDownloadConfirm() ? 2 : 3);
            } catch (Throwable t) {
            }
            try {
                builder.setBidFloor(config.settings.getBidFloor());
            } catch (Throwable t) {
            }
            RequestParameters parameters = builder.build();
            manager.loadExpressAd(parameters, this);
        } catch (Throwable t) {
            // Any exception while building or sending the request becomes error 992002, with the
            // message formatted by ErrorFormatter.
            onLoadFailed(992002, ErrorFormatter.format(LOAD_ERROR_CODE, "load error", t, LOAD_ERROR_CODE + "_"));
        }
    }

    public final AdItem createAdItem(ExpressResponse response) {
        AdItem item = null;
        // adType 4 or 5 gives the container item, 6 gives the standalone item, and any other value
        // returns null.
        switch (adType) {
            case 4:
            case 5:
                item = new BaiduExpressAdContainerItem(response);
                break;
            case 6:
                item = new BaiduExpressAdItem(response);
                break;
            default:
                item = null;
                break;
        }
        return item;
    }

    public void onLpClosed() {
    }

    public void onNativeFail(int errorCode, String msg) {
        onNativeFail(errorCode, msg, null);
    }

    public void onNativeFail(int errorCode, String msg, ExpressResponse response) {
        // Reports the failure through FailureReporter with the config before failing the load with
        // the SDK's code and message.
        FailureReporter.report(config, errorCode, msg);
        onLoadFailed(errorCode, msg);
    }

    public void onNativeLoad(List<ExpressResponse> list) {
        // Only the first response is used. A null or empty list, a null first element, or an
        // exception while wrapping it all end in error 992008.
        if (list != null && !list.isEmpty()) {
            ExpressResponse ad = list.get(0);
            if (ad != null) {
                AdLoadResult result = null;
                try {
                    AdItem adItem = createAdItem(ad);
                    result = new AdLoadResult(this, adItem);
                } catch (Throwable t) {
                }
                if (result != null) {
                    onLoaded(result);
                    return;
                }
            }
        }
        onLoadFailed(992008, "渠道返回为空");
    }

    public void onNoAd(int errorCode, String msg, ExpressResponse response) {
        // A no-ad answer takes the same path as a native failure, so it is reported and fails the
        // load.
        onNativeFail(errorCode, msg, null);
    }

    public void onNoAd(int errorCode, String msg) {
        onNoAd(errorCode, msg, null);
    }

    public void onVideoDownloadFailed() {
    }

    public void onVideoDownloadSuccess() {

    }
}
