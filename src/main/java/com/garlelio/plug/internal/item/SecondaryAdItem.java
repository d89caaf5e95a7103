package com.garlelio.plug.internal.item;

import com.garlelio.absdk.api.v2.interstitial.InterstitialAd;
import com.garlelio.plug.internal.loader.AdItem;

/**
 * An interstitial ad of entry type 1 (a later entry of an interstitial slot), handed to the app as
 * its InterstitialAd.
 */
public abstract class SecondaryAdItem extends AdItem implements InterstitialAd {
    // the channel's request id when it gives one
    public String requestId = "";
}
