// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2.draw;

import java.util.List;

public interface DrawAdLoadListener {
    void onError(int code, String message);

    void onDrawAdLoad(List<DrawAd> ads);
}
