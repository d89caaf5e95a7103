package com.garlelio.plug.internal.item;

import com.garlelio.absdk.api.v2.interstitial.InterstitialAd;
import com.garlelio.plug.internal.loader.AdItem;

/**
 * An interstitial ad of slot types 2 and 3, handed to the app as its InterstitialAd.
 */
public abstract class PrimaryAdItem extends AdItem implements InterstitialAd {
    // the channel's request id when it gives one
    public String requestId = "";
}
