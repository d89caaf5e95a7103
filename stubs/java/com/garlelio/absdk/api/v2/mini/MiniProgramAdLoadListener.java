// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2.mini;

public interface MiniProgramAdLoadListener {
    void onError(int code, String message);

    /** WeChat took the request. */
    void onAdShow();
}
