// Stand-in for the JuTui native SDK com.zj.ads.core (not served by any registry): only the members the plug-in calls.
package com.zj.ads.core.nativead;

import com.zj.ads.core.modle.AdError;

public interface NativeVideoListener {
    void onVideoLoaded();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoProgressUpdate(long totalDuration, long playProgress);

    void onVideoComplete();

    void onVideoError(AdError error);
}
