// Stand-in for the JuTui native SDK com.zj.ads.core (not served by any registry): only the members the plug-in calls.
package com.zj.ads.core.nativead;

import com.zj.ads.core.modle.AdError;

import java.util.List;

public interface JuTuiNativeAdLoadListener {
    void onAdLoadFail(AdError error);

    void onAdLoadSuccess(List<JuTuiNativeAdData> list);
}
