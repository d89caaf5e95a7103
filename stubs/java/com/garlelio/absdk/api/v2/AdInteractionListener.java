// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2;

import android.view.View;

/** The one interaction listener of every ad object. */
public interface AdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdError(int code, String message);

    /** Express and draw ads: the rendered view. */
    default void onAdViewReady(View view) {
    }

    /** Rewarded ads. */
    default void onReward(String rewardName, String rewardContent) {
    }

    /** Native ads. */
    default void onDownloadTipsDialogShow() {
    }

    /** Native ads. */
    default void onDownloadTipsDialogDismiss() {
    }
}
