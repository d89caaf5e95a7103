/*
 * Loads native ads for slot type 7. requestActivity gives the auction the app's Activity, which
 * may be null. onSlot starts an auction for max(maxCount, 1) ads at the expected size. onWinners
 * passes the listener the winners that implement NativeAd, or reports 991002 when none do.
 */
package com.garlelio.plug.internal.loader;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.garlelio.absdk.api.v2.nativead.NativeAdLoadListener;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.request.AdRequestInfo;

import java.util.List;

/**
 * Slot type 7: up to maxCount native ads, best first. A null activity, zero height and
 * zero maxCount (Api's short form) mean unset: no Activity, the slot's own height, one ad.
 */
public class NativeAdLoader extends SlotAdLoader {

    @Nullable
    public final Activity activity;
    public final int expectedWidth;
    public final int expectedHeight;
    public final int maxCount;
    public final NativeAdLoadListener listener;

    public NativeAdLoader(@Nullable Activity activity, String adsId, int expectedWidth, int expectedHeight, int maxCount, NativeAdLoadListener listener) {
        super(adsId, 7);
        this.activity = activity;
        this.expectedWidth = expectedWidth;
        this.expectedHeight = expectedHeight;
        this.maxCount = maxCount;
        this.listener = listener;
    }

    /**
     * Null when the loader came from Api's short form, which supplies no Activity.
     */
    @Override
    protected Activity requestActivity() {
        return activity;
    }

    @Override
    protected void onSlot(AdConfig first) {
        // maxCount 0 from the short form becomes 1, so at least one ad is always requested.
        int count = Math.max(maxCount, 1);
        startAuction(new AdRequestInfo(expectedWidth, expectedHeight, count), count);
    }

    @Override
    protected void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    protected void onWinners(List<AdItem> winners) {
        // Winners that are not NativeAd are dropped. A list of only such winners leads to the
        // 991002 error rather than an empty load.
        List<NativeAd> ads = adsOf(winners, NativeAd.class);
        if (ads.isEmpty()) {
            listener.onError(991002, TYPE_MISMATCH);
        } else {
            listener.onNativeAdLoad(ads);
        }
    }
}
