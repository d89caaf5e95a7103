/*
 * Loads up to maxAd ads for a rewarded slot through the shared auction and wraps each winner in an
 * Ad that plays over an activity. load() accepts only slot type 9, onSlot starts an auction that
 * asks for no size, and onWinners wraps every winner and hands the list to the listener. Each Ad
 * grants the reward at most once, from whichever path comes first: the video completing while the
 * ad is still open, or the close when autoReward is set. The rewarded flag keeps the two paths
 * from firing twice.
 */
package com.garlelio.plug.internal.loader;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.garlelio.absdk.api.v2.rewarded.RewardedAd;
import com.garlelio.absdk.api.v2.rewarded.RewardedAdLoadListener;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.request.AdRequestInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewarded (slot type 9): up to maxAd native video ads, each shown over the activity until closed.
 * The reward goes to the app's onReward once the video completes, or on close when autoReward is
 * set; an ad closed earlier without autoReward gives none.
 */
public class RewardedAdLoader extends SlotAdLoader {

    public final Activity activity;
    public final String rewardName;
    @Nullable
    public final String rewardContent;
    public final boolean autoReward;
    public final RewardedAdLoadListener listener;
    public final int maxAd;

    public RewardedAdLoader(Activity activity, String adsId, String rewardName, @Nullable String rewardContent, boolean autoReward, RewardedAdLoadListener listener, int maxAd) {
        // Any slot type other than 9 ends in onError 991002 before an auction starts.
        super(adsId, 9);
        this.activity = activity;
        this.rewardName = rewardName;
        this.rewardContent = rewardContent;
        this.autoReward = autoReward;
        this.listener = listener;
        this.maxAd = maxAd;
    }

    @Override
    protected void onSlot(AdConfig first) {
        // Width and height of 0 ask for no size. maxAd is both the request count and the winner
        // limit, and Auction raises a limit of 0 or less to one winner.
        startAuction(new AdRequestInfo(0, 0, maxAd), maxAd);
    }

    @Override
    protected void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    protected void onWinners(List<AdItem> winners) {
        List<RewardedAd> ads = new ArrayList<>();
        for (AdItem item : winners) {
            // TemplateAd casts each item to BaseNativeAd, so every winner is shown through the
            // native template.
            ads.add(new Ad(item));
        }
        listener.onRewardedAdLoad(ads);
    }

    class Ad extends TemplateAd implements RewardedAd, NativeAd.VideoListener {
        boolean rewarded;

        Ad(AdItem item) {
            super(item);
        }

        @Override
        public void showAd(Activity showActivity) {
            // A null activity falls back to the one given to the loader.
            showOver(showActivity != null ? showActivity : activity);
        }

        @Override
        void prepare() {
            // Runs inside show before the media view is made, so the video's events reach this Ad
            // from the start.
            ad.setVideoListener(this);
        }

        @Override
        void onClosing() {
            // The close Runnable sets closed before calling this, so with autoReward the reward is
            // given however far the video got.
            if (autoReward) {
                reward();
            }
        }

        void reward() {
            // With no interaction listener the reward is skipped and rewarded stays false, so a
            // later path can still grant it once a listener is set.
            if (!rewarded && ad.interactionListener != null) {
                rewarded = true;
                ad.interactionListener.onReward(rewardName, rewardContent);
            }
        }

        @Override
        public void onVideoComplete() {
            // a video that ends after the ad was closed gives nothing
            if (!closed) {
                reward();
            }
        }

        @Override
        public void onVideoReady() {
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoResume() {
        }

        @Override
        public void onVideoError(int code, String msg, String detail) {
        }
    }
}
