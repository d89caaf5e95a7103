package com.garlelio.plug.internal.loader;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlelio.absdk.api.v2.AdInteractionListener;
import com.garlelio.absdk.api.v2.nativead.NativeAdContainer;
import com.garlelio.plug.internal.banner.AdContainerView;
import com.garlelio.plug.internal.base.BaseNativeAd;

import java.util.List;

/**
 * The host ad object of a template ad (splash, movie, rewarded): shows the winning native ad in
 * the template that its entry's express_layout picks, through AdContainerView inside a
 * NativeAdContainer, until the template's close view is used.
 */
abstract class TemplateAd {

    final BaseNativeAd ad;
    /**
     * Set on close and never reset.
     */
    boolean closed;

    TemplateAd(AdItem item) {
        // Every item shown through a template must be a BaseNativeAd.
        ad = (BaseNativeAd) item;
    }

    /** The item's show, click and close events go to this listener. */
    public void setInteractionListener(AdInteractionListener listener) {
        ad.setInteractionListener(listener);
    }

    /** Runs before the media view is made (movie: sound, rewarded: video listener). */
    void prepare() {
    }

    /** Runs on close, before the app's onAdClose. */
    void onClosing() {
    }

    /** Adds the template to parent: the app's container (splash) or the activity's content view. */
    void show(Activity activity, final ViewGroup parent) {
        final NativeAdContainer container = new NativeAdContainer(activity);
        // Touches stop at the ad instead of reaching what it covers.
        container.setClickable(true);
        final AdContainerView view = new AdContainerView(activity);
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.bind(ad.getLoadResult().adContext, false);
        Pair<List<View>, List<View>> views = view.showAd(ad.getTitle(), ad.getDesc(), ad.getIconUrl(),
                ad.getImageUrl(), ad.getActionButtonText(), new Runnable() {
                    @Override
                    public void run() {
                        // The order matters. closed is set first, so a video completing later
                        // gives no reward. onClosing runs before onAdClosed, so a reward comes
                        // before the close. The listener is cleared only after onAdClose, and then
                        // the ad is destroyed.
                        closed = true;
                        view.release();
                        parent.removeView(container);
                        onClosing();
                        ad.getLoadResult().onAdClosed();
                        // close is the app's last event: a show still queued is dropped
                        ad.setInteractionListener(null);
                        ad.onDestroy();
                    }
                });
        ad.bindToView(activity, container, views.first, views.second, null);
        // This runs after bindToView and before the media view is made, which the rewarded video
        // listener depends on.
        prepare();
        View media = ad.getMediaView(view.getMediaContainer());
        // Without a media view the template is shown without one.
        if (media != null) {
            view.setMediaView(media);
        }
    }

    /** Movie and rewarded: covers the activity's content view. */
    void showOver(Activity activity) {
        // android.R.id.content is the activity's content frame, and the template fills it through
        // MATCH_PARENT.
        show(activity, (ViewGroup) activity.findViewById(android.R.id.content));
    }
}
