/*
 * Loads the single best ad of a splash slot (type 8) and gives it to the app as a SplashAd. onSlot
 * runs a one-winner auction with the requested size, onWinners wraps that winner, and showAd adds
 * the template to the app's container.
 */
package com.garlelio.plug.internal.loader;

import android.app.Activity;
import android.view.ViewGroup;

import com.garlelio.absdk.api.v2.splash.SplashAd;
import com.garlelio.absdk.api.v2.splash.SplashAdLoadListener;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.request.AdRequestInfo;

import java.util.List;

/**
 * Splash (slot type 8): the best native ad of the slot, shown in the container the app gives.
 */
public class SplashAdLoader extends SlotAdLoader {

    public final Activity activity;
    public final int expectedWidth;
    public final int expectedHeight;
    public final SplashAdLoadListener listener;

    public SplashAdLoader(Activity activity, String adsId, int expectedWidth, int expectedHeight, SplashAdLoadListener listener) {
        super(adsId, 8);
        this.activity = activity;
        this.expectedWidth = expectedWidth;
        this.expectedHeight = expectedHeight;
        this.listener = listener;
    }

    @Override
    protected void onSlot(AdConfig first) {
        // The winner limit of 1 means onWinners gets exactly one item, because an auction with
        // nothing loaded goes to onError instead.
        startAuction(new AdRequestInfo(expectedWidth, expectedHeight, 1), 1);
    }

    @Override
    protected void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    protected void onWinners(List<AdItem> winners) {
        listener.onSplashAdLoad(new Ad(winners.get(0)));
    }

    class Ad extends TemplateAd implements SplashAd {
        Ad(AdItem item) {
            super(item);
        }

        @Override
        public void showAd(ViewGroup container) {
            // The loader's activity is used, and closing the template removes it from this
            // container again.
            show(activity, container);
        }
    }
}
