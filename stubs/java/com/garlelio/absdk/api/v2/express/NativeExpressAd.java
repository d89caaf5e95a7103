// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2.express;

import android.app.Activity;
import android.view.ViewGroup;

import com.garlelio.absdk.api.v2.AdInteractionListener;

public interface NativeExpressAd {
    /** The view arrives in AdInteractionListener.onAdViewReady. */
    void showAd(Activity activity);

    void showAdInContainer(Activity activity, ViewGroup container, ViewGroup.LayoutParams params);

    void setInteractionListener(AdInteractionListener listener);
}
