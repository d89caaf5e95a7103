// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2.rewarded;

import android.app.Activity;

import com.garlelio.absdk.api.v2.AdInteractionListener;

public interface RewardedAd {
    void showAd(Activity activity);

    void setInteractionListener(AdInteractionListener listener);
}
