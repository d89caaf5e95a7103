/*
 * Loads draw ads for slot type 6. onSlot starts an auction for at least one ad at the expected
 * size. onWinners hands the listener the winners that implement DrawAd, or reports 991002 when
 * none do.
 */
package com.garlelio.plug.internal.loader;

import com.garlelio.absdk.api.v2.draw.DrawAd;
import com.garlelio.absdk.api.v2.draw.DrawAdLoadListener;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.request.AdRequestInfo;

import java.util.List;

/**
 * Slot type 6: up to maxCount (0 = 1) rendered draw ads, best first.
 */
public class DrawAdLoader extends SlotAdLoader {

    public final int expectedWidth;
    public final int expectedHeight;
    public final int maxCount;
    public final DrawAdLoadListener listener;

    public DrawAdLoader(String adsId, int expectedWidth, int expectedHeight, int maxCount, DrawAdLoadListener listener) {
        super(adsId, 6);
        this.expectedWidth = expectedWidth;
        this.expectedHeight = expectedHeight;
        this.maxCount = maxCount;
        this.listener = listener;
    }

    @Override
    protected void onSlot(AdConfig first) {
        // maxCount 0 or -3 becomes 1, and 5 stays 5. The same count sets the request and the
        // auction's size.
        int count = Math.max(maxCount, 1);
        startAuction(new AdRequestInfo(expectedWidth, expectedHeight, count), count);
    }

    @Override
    protected void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    protected void onWinners(List<AdItem> winners) {
        // Winners of other types are dropped, so the list can be shorter than count.
        List<DrawAd> ads = adsOf(winners, DrawAd.class);
        if (ads.isEmpty()) {
            listener.onError(991002, TYPE_MISMATCH);
        } else {
            listener.onDrawAdLoad(ads);
        }
    }
}
