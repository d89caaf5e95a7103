package com.garlelio.plug.internal.loader;

import android.app.Activity;

import com.garlelio.absdk.api.v2.AdInteractionListener;
import com.garlelio.plug.internal.bid.AdEvent;
import com.garlelio.plug.internal.model.AdLoadResult;

/**
 * One ad a channel loader yields. Its AdLoadResult binds it to the request; the app's listener,
 * set through the host ad object, receives its show, click, close and error events.
 */
public abstract class AdItem {
    // {"rid":…,"dspId":…} of the channel's response, when it has them
    public String extraInfo;
    public AdLoadResult loadResult;
    public AdInteractionListener interactionListener;

    public AdLoadResult getLoadResult() {
        return loadResult;
    }

    public void setInteractionListener(AdInteractionListener l) {
        interactionListener = l;
    }

    /**
     * The price this ad is ranked by in the slot's auction.
     */
    public abstract int getEcpm();

    /**
     * Defaults to true; a channel that can tell whether its ad is still usable overrides it.
     */
    public boolean isReady() {
        return true;
    }

    public void showAd(Activity activity) {
    }

    /**
     * The auction's outcome for this ad: win with the price it pays, or loss with the winner's.
     */
    public void sendBidResult(boolean win, AdEvent event) throws Throwable {
    }

    /**
     * Also called for an ad that arrives after the auction ended (see BaseAdLoader.onLoaded).
     */
    public void onDestroy() {
    }
}
