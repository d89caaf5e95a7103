// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2.splash;

public interface SplashAdLoadListener {
    void onError(int code, String message);

    void onSplashAdLoad(SplashAd ad);
}
