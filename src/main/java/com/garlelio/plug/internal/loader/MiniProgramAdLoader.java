/*
 * Serves slot type 13 without starting an auction. onSlot builds a WeChat open SDK request that
 * launches the release build of a mini program named in the first entry's settings. It reports
 * onAdShow when WeChat accepts the request and error 992010 otherwise. An exception while creating
 * the API or sending counts as not accepted, so the listener gets exactly one of the two calls.
 */
package com.garlelio.plug.internal.loader;

import com.garlelio.absdk.api.v2.mini.MiniProgramAdLoadListener;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.model.AdSettings;
import com.garlelio.plug.internal.util.StringUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * Asks WeChat to open the mini program slot's settings.user_name at settings.path under
 * the WeChat app id settings.app_id, as H5PageLifeCycle.ActivityBridge.launchWXMiniProgram does.
 */
public class MiniProgramAdLoader extends SlotAdLoader {

    public final MiniProgramAdLoadListener listener;

    public MiniProgramAdLoader(String adsId, MiniProgramAdLoadListener listener) {
        super(adsId, 13);
        this.listener = listener;
    }

    @Override
    protected void onSlot(AdConfig first) {
        AdSettings settings = first.settings;
        boolean sent;
        try {
            // settings app_id is the app's WeChat id, used to register with the WeChat SDK.
            IWXAPI api = WXAPIFactory.createWXAPI(SdkCore.getInstance().getAppContext(), settings.getString("app_id"));
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = settings.getString("user_name");
            // An empty path leaves req.path at the request's default.
            if (StringUtils.isNotEmpty(settings.getString("path"))) {
                req.path = settings.getString("path");
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            // True means WeChat took the request, not that the mini program opened.
            sent = api.sendReq(req);
        } catch (Throwable throwable) {
            sent = false;
        }
        if (sent) {
            listener.onAdShow();
        } else {
            // WeChat missing, too old, or refusing the request.
            listener.onError(992010, "微信未接受小程序请求");
        }
    }

    @Override
    protected void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    protected void onWinners(List<AdItem> winners) {
    }
}
