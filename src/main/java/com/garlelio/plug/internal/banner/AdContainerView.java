/*
 * Hosts a replaceable ad layout inside a white container. bind() reads the layout number from the
 * ad context's config and sets the container's aspect ratio. showAd or showAdInGroup then builds
 * the matching layout, fills it with text and image URLs, and attaches it, either directly or
 * through a wrapper group. They hand the caller the layout's two view lists. Later update calls
 * are forwarded to the layout's updater, and release() detaches everything and takes the container
 * out of its parent.
 */
package com.garlelio.plug.internal.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.plug.internal.express.ExpressSizeCalc;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.model.AdContext;
import com.garlelio.plug.internal.render.AdUpdater;
import com.garlelio.plug.internal.widget.BaseAdView;

import java.util.List;

/**
 * Hosts one ad layout at a time, picked by layoutType, and sizes itself from the aspect ratio
 * computed in bind(). It must be bound before showAd, or adContext is null when the layout is
 * built.
 */
@SuppressLint("ViewConstructor")
public class AdContainerView extends BaseAdView {

    /**
     * Set in bind() from the "express_layout" config value. 0, 1 and any number outside 2 to 10
     * select the default interstitial layout in showAdInGroup.
     */
    public int layoutType;
    public AdContext adContext;
    /**
     * The layout currently shown. It is null before the first showAd call and after release(), and
     * while it is null the media and update methods do nothing.
     */
    public AdLayout adView;
    /**
     * Passed unchanged to each layout constructor in showAdInGroup.
     */
    public boolean useCache;

    public AdContainerView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public void bind(AdContext adContext, boolean useCache) {
        this.adContext = adContext;
        this.useCache = useCache;
        // Without an "express_layout" entry this is 0, so showAdInGroup falls through to its
        // default branch.
        layoutType = adContext.config.getIntValue("express_layout", 0);
        float aspectRatio = ExpressSizeCalc.calculate(layoutType, adContext);
        // mode 1 when a ratio could be computed, 0 otherwise
        setAspectRatio(aspectRatio != 0 ? 1 : 0, aspectRatio);
    }

    public ViewGroup getMediaContainer() {
        if (adView != null) {
            return adView.mediaContainer;
        }
        return null;
    }

    public void setMediaView(View mediaView) {
        if (adView != null) {
            // A view with no layout params is stretched to fill the media container, while one
            // that already has params keeps them. Before showAd, or after release(), the view is
            // not added at all.
            if (mediaView.getLayoutParams() == null) {
                adView.mediaContainer.addView(mediaView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                adView.mediaContainer.addView(mediaView);
            }
        }
    }

    public Pair<List<View>, List<View>> showAd(
            String title, String body, String iconUrl, String imageUrl,
            String buttonText, Runnable callback) {
        return showAdInGroup(title, body, iconUrl, imageUrl, buttonText, callback, null, null);
    }

    public Pair<List<View>, List<View>> showAdInGroup(
            String title, String body, String iconUrl, String imageUrl,
            String buttonText, Runnable callback,
            @Nullable ViewGroup wrapper, @Nullable ViewGroup mediaContainer) {

        // Without this, the previous layout stays attached next to the new one and is never
        // released. Unlike release(), the container stays where it was placed.
        if (adView != null) {
            removeAllViews();
            adView.release();
        }

        // Maps layout numbers to classes and variants: 2 to 4 give splash variants 0 to 2, 5 and 6
        // give interstitial variants 1 and 2, 7 and 8 give full variants 0 and 1, and 9 and 10
        // give card variants 0 and 1. For example, layoutType 6 builds InterstitialAdLayout with
        // variant 2, and layoutType 0 builds InterstitialAdLayout with variant 0.
        switch (layoutType) {
            case 2:
                adView = new SplashAdLayout(getContext(), adContext, 0, useCache, mediaContainer);
                break;
            case 3:
                adView = new SplashAdLayout(getContext(), adContext, 1, useCache, mediaContainer);
                break;
            case 4:
                adView = new SplashAdLayout(getContext(), adContext, 2, useCache, mediaContainer);
                break;
            case 5:
                adView = new InterstitialAdLayout(getContext(), adContext, 1, useCache, mediaContainer);
                break;
            case 6:
                adView = new InterstitialAdLayout(getContext(), adContext, 2, useCache, mediaContainer);
                break;
            case 7:
                adView = new FullAdLayout(getContext(), adContext, 0, useCache, mediaContainer);
                break;
            case 8:
                adView = new FullAdLayout(getContext(), adContext, 1, useCache, mediaContainer);
                break;
            case 9:
                adView = new CardAdLayout(getContext(), adContext, 0, useCache, mediaContainer);
                break;
            case 10:
                adView = new CardAdLayout(getContext(), adContext, 1, useCache, mediaContainer);
                break;
            default:
                adView = new InterstitialAdLayout(getContext(), adContext, 0, useCache, mediaContainer);
                break;
        }

        adView.callback = callback;
        adView.setContent(title, body, iconUrl, imageUrl, buttonText);

        // With a wrapper, the layout fills the wrapper and the wrapper fills this container.
        // removeAllViews() in release() or in the next showAdInGroup call then removes the wrapper
        // together with the layout.
        if (wrapper != null) {
            wrapper.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The first element of the pair is the new layout's primaryViews and the second its
        // secondaryViews.
        return new Pair<>(adView.primaryViews, adView.secondaryViews);
    }

    /**
     * The text argument travels in the URL slot of dispatchUpdate, while the text and bitmap slots
     * are null.
     */
    public void updateAd(int orientation, String text, float aspectRatio) {
        dispatchUpdate(null, null, orientation, text, aspectRatio);
    }

    /**
     * The title goes in the text slot and bgUrl in the URL slot, with a fixed ratio of 1.0f. Every
     * update method except updateAd passes -1 as orientation.
     */
    public void updateTitle(String text, String bgUrl) {
        dispatchUpdate(text, null, -1, bgUrl, 1.0f);
    }

    public void updateIcon(Bitmap bitmap, String iconUrl, float aspectRatio) {
        dispatchUpdate(null, bitmap, -1, iconUrl, aspectRatio);
    }

    public void updateBanner(String text, Bitmap bitmap, String bgUrl, float aspectRatio) {
        dispatchUpdate(text, bitmap, -1, bgUrl, aspectRatio);
    }

    /**
     * Does nothing when no layout has been built or the layout has no updater, so updates sent
     * before showAd or after release() are dropped.
     */
    public void dispatchUpdate(String text, Bitmap bitmap, int orientation, String bgUrl, float aspectRatio) {
        if (adView != null) {
            AdUpdater updater = adView.updater;
            if (updater != null) {
                updater.update(text, bitmap, orientation, bgUrl, aspectRatio);
            }
        }
    }

    /**
     * Views are detached before the layout is released, so a released layout is never left on
     * screen, and the container leaves its parent. adView is nulled so the update methods become
     * no-ops.
     */
    public void release() {
        removeAllViews();
        if (adView != null) {
            adView.release();
            adView = null;
        }

        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            // Leaving the parent can throw, for example during a layout pass. The error is logged
            // and release still completes.
            try {
                ((ViewGroup) parent).removeView(this);
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
        }
    }
}
