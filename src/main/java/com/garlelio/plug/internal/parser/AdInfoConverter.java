package com.garlelio.plug.internal.parser;

import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.garlelio.plug.internal.bid.AdInfo;
import com.zj.ads.core.nativead.JuTuiNativeAdData;

/**
 * Bid information of a channel's native ad; null when there is no ad.
 */
public class AdInfoConverter {

    /**
     * Any non-null response gives an empty AdInfo; no field of the response is read.
     */
    public static AdInfo convert(XAdNativeResponse response) {
        return response != null ? new AdInfo() : null;
    }

    public static AdInfo convert(JuTuiNativeAdData data) {
        return data != null ? new AdInfo() : null;
    }
}
