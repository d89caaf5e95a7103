// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2.splash;

import android.view.ViewGroup;

import com.garlelio.absdk.api.v2.AdInteractionListener;

public interface SplashAd {
    void showAd(ViewGroup container);

    void setInteractionListener(AdInteractionListener listener);
}
