package com.garlelio.plug.internal.nativead;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.garlelio.absdk.api.v2.nativead.NativeAd;

/**
 * Compliance details of a Baidu feed ad. The feed response names only the advertiser, so the
 * other fields stay unset.
 */
public class BaiduComplianceInfo extends NativeAd.ComplianceInfo {

    /**
     * All three fields are set here; only appName depends on the response.
     */
    public BaiduComplianceInfo(NativeResponse response) {
        appName = response.getBrandName();
        packageSizeBytes = 0;
        icpNumber = "";
    }
}
