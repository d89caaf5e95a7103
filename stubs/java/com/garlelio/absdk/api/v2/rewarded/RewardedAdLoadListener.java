// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2.rewarded;

import java.util.List;

public interface RewardedAdLoadListener {
    void onError(int code, String message);

    void onRewardedAdLoad(List<RewardedAd> ads);
}
