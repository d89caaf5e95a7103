/*
 * Loads slot type 10 through a one-ad auction and wraps the first winner in Ad, a TemplateAd that
 * is also a MovieAd. prepare copies volumeOpen onto the wrapped ad's videoSoundOn. showAd shows
 * the ad over the Activity passed to it, or over the loader's own Activity when that argument is
 * null.
 */
package com.garlelio.plug.internal.loader;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.garlelio.absdk.api.v2.movie.MovieAd;
import com.garlelio.absdk.api.v2.movie.MovieAdLoadListener;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.request.AdRequestInfo;

import java.util.List;

/**
 * Movie (slot type 10): the best native video ad of the slot, shown over the activity until
 * closed, with sound when volumeOpen is set.
 */
public class MovieAdLoader extends SlotAdLoader {

    // null for Api.movieAd(String, …): showAd's activity is used then
    @Nullable
    public final Activity activity;
    public final boolean volumeOpen;
    public final MovieAdLoadListener listener;

    public MovieAdLoader(@Nullable Activity activity, String adsId, boolean volumeOpen, MovieAdLoadListener listener) {
        super(adsId, 10);
        this.activity = activity;
        this.volumeOpen = volumeOpen;
        this.listener = listener;
    }

    @Override
    protected void onSlot(AdConfig first) {
        // Zero width and height with a count of 1: the auction yields a single ad.
        startAuction(new AdRequestInfo(0, 0, 1), 1);
    }

    @Override
    protected void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    protected void onWinners(List<AdItem> winners) {
        // Winners are not filtered by type here, since Ad wraps any AdItem.
        listener.onMovieAdLoad(new Ad(winners.get(0)));
    }

    class Ad extends TemplateAd implements MovieAd {
        Ad(AdItem item) {
            super(item);
        }

        @Override
        void prepare() {
            ad.videoSoundOn = volumeOpen;
        }

        @Override
        public void showAd(Activity showActivity) {
            // For example, showAd(null) on a loader built with Activity A shows over A. If both
            // are null, null is passed on.
            showOver(showActivity != null ? showActivity : activity);
        }
    }
}
