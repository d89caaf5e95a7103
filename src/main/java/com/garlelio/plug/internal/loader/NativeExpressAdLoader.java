package com.garlelio.plug.internal.loader;

import android.app.Activity;

import com.garlelio.absdk.api.v2.express.NativeExpressAd;
import com.garlelio.absdk.api.v2.express.NativeExpressAdLoadListener;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.request.AdRequestInfo;

import java.util.List;

/**
 * Slot types 4 and 5 (checked by Api): up to maxCount rendered ads, best first; each
 * renders at the expected size when both sides are given. Baidu's express ads take no image
 * preference or type flag, so those arguments are not used.
 */
public class NativeExpressAdLoader extends SlotAdLoader {

    public final Activity activity;
    public final int expectedWidth;
    public final int expectedHeight;
    public final int maxCount;
    public final NativeExpressAdLoadListener listener;

    public NativeExpressAdLoader(Activity activity, String adsId, int expectedWidth, int expectedHeight, int maxCount, boolean expectFullWidthImg, boolean isType4, NativeExpressAdLoadListener listener) {
        super(adsId);
        this.activity = activity;
        this.expectedWidth = expectedWidth;
        this.expectedHeight = expectedHeight;
        this.maxCount = maxCount;
        this.listener = listener;
    }

    @Override
    protected Activity requestActivity() {
        return activity;
    }

    @Override
    protected void onSlot(AdConfig first) {
        // A maxCount of 0 or less still asks for one ad, and the same count goes to both the
        // request and the auction.
        int count = Math.max(maxCount, 1);
        startAuction(new AdRequestInfo(expectedWidth, expectedHeight, count), count);
    }

    @Override
    protected void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    protected void onWinners(List<AdItem> winners) {
        // Winners that are not NativeExpressAd are destroyed here, and if none is left the app
        // gets 991002 instead of an empty list.
        List<NativeExpressAd> ads = adsOf(winners, NativeExpressAd.class);
        if (ads.isEmpty()) {
            listener.onError(991002, TYPE_MISMATCH);
        } else {
            listener.onNativeExpressAdLoad(ads);
        }
    }
}
