package com.garlelio.plug.internal.loader;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.garlelio.absdk.api.v2.interstitial.InterstitialAd;
import com.garlelio.absdk.api.v2.interstitial.InterstitialAdLoadListener;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.request.AdRequestInfo;

import java.util.List;

/**
 * Slot types 2 and 3 (checked by Api): the best interstitial ad of the slot. The ZJ card
 * takes no extra info, image preference or type flag, so those arguments are not used.
 */
public class InterstitialAdLoader extends SlotAdLoader {

    public final Activity activity;
    public final InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Activity activity, String adsId, @Nullable String extraInfo, boolean expectedImg, boolean isType2, InterstitialAdLoadListener listener) {
        super(adsId);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected Activity requestActivity() {
        return activity;
    }

    @Override
    protected void onSlot(AdConfig first) {
        // Interstitials need no size; one ad is requested and only the first winner is used.
        startAuction(new AdRequestInfo(0, 0, 1), 1);
    }

    @Override
    protected void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    protected void onWinners(List<AdItem> winners) {
        List<InterstitialAd> ads = adsOf(winners, InterstitialAd.class);
        // Winners that are not InterstitialAds are dropped; none left is reported as 991002.
        if (ads.isEmpty()) {
            listener.onError(991002, TYPE_MISMATCH);
        } else {
            listener.onInterstitialAdLoad(ads.get(0));
        }
    }
}
