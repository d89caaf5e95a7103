// Stand-in for the JuTui native SDK com.zj.ads.core (not served by any registry): only the members the plug-in calls.
package com.zj.ads.core.nativead;

import com.zj.ads.core.modle.AdError;

public interface NativeAdEventListener {
    void onAdExposed();

    void onAdClicked();

    void onAdClose();

    void onShowError(AdError error);
}
