/*
 * Requests Baidu feed ads for one channel entry and reports the outcome through BaseAdLoader's
 * onLoaded or onLoadFailed. onLoad builds the manager from the entry's placement id, optional
 * app_id, download-confirm policy and bid floor. Baidu then calls back onNativeLoad, onNativeFail
 * or onNoAd. A platform failure goes to FailureReporter before it is passed on.
 */
package com.garlelio.plug.internal.nativead;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.garlelio.plug.internal.core.ActivityTracker;
import com.garlelio.plug.internal.error.ErrorFormatter;
import com.garlelio.plug.internal.loader.BaseAdLoader;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.model.AdContext;
import com.garlelio.plug.internal.model.AdLoadResult;
import com.garlelio.plug.internal.report.FailureReporter;
import com.garlelio.plug.internal.request.AdRequestInfo;
import com.garlelio.plug.internal.util.StringUtils;

import java.util.List;

/**
 * Loads one Baidu feed ad (types 7 to 10) and wraps it in a BaiduNativeAd; the request is built
 * as BaiduExpressAdLoader builds it.
 */
public class BaiduNativeAdLoader extends BaseAdLoader implements BaiduNativeManager.FeedAdListener {

    public final static String LOAD_ERROR_CODE = "-7040";

    public BaiduNativeAdLoader(AdConfig config, AdContext adContext, AdRequestInfo adRequestInfo) {
        super(config, adContext, adRequestInfo);
    }

    @Override
    public void onLoad() {
        try {
            BaiduNativeManager manager = new BaiduNativeManager(ActivityTracker.Holder.INSTANCE.getContext(), config.slotId);
            String appSid = config.settings.getString("app_id");
            // An empty app_id leaves setAppSid uncalled.
            if (StringUtils.isNotEmpty(appSid)) {
                manager.setAppSid(appSid);
            }
            RequestParameters.Builder builder = new RequestParameters.Builder();
            // download_confirm 1 selects policy 2, and any other value selects 3.
            builder.downloadAppConfirmPolicy(config.settings.needDownloadConfirm() ? 2 : 3);
            // bid_floor is 0 when the entry has none.
            builder.setBidFloor(config.settings.getBidFloor());
            manager.loadFeedAd(builder.build(), this);
        } catch (Throwable t) {
            // Any throw while building or sending the request ends this load with 992002 and a
            // message formatted from the throwable.
            onLoadFailed(992002, ErrorFormatter.format(LOAD_ERROR_CODE, "load error", t, LOAD_ERROR_CODE + "_"));
        }
    }

    /**
     * Only the first response is used; an empty list or a null entry ends in 992008.
     */
    @Override
    public void onNativeLoad(List<NativeResponse> list) {
        if (list != null && !list.isEmpty() && list.get(0) != null) {
            onLoaded(new AdLoadResult(this, new BaiduNativeAd(list.get(0))));
        } else {
            onLoadFailed(992008, "渠道返回为空");
        }
    }

    @Override
    public void onNativeFail(int errorCode, String msg) {
        // Reporting happens here, so onNoAd, which routes through this method, is reported as
        // well.
        FailureReporter.report(config, errorCode, msg);
        onLoadFailed(errorCode, msg);
    }

    @Override
    public void onNoAd(int errorCode, String msg) {
        // No fill is handled exactly as a failure, with the platform's code and message.
        onNativeFail(errorCode, msg);
    }

    @Override
    public void onVideoDownloadSuccess() {
    }

    @Override
    public void onVideoDownloadFailed() {
    }

    @Override
    public void onLpClosed() {
    }
}
