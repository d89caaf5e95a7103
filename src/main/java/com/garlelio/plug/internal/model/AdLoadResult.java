package com.garlelio.plug.internal.model;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.garlelio.absdk.api.v2.AdInteractionListener;
import com.garlelio.plug.internal.core.ActivityTracker;
import com.garlelio.plug.internal.loader.AdItem;
import com.garlelio.plug.internal.loader.BaseAdLoader;
import com.garlelio.plug.internal.report.FailureReporter;
import com.garlelio.plug.internal.request.AdRequestInfo;
import com.garlelio.plug.internal.util.ViewUtil;

/**
 * Binds a loaded item to its request: the item's events go to the listener the app set on the
 * item (none set: dropped).
 */
public class AdLoadResult {
    public final BaseAdLoader loader;
    // may be null when the channel gave nothing usable
    public final AdItem item;
    public AdContext adContext;

    public AdLoadResult(BaseAdLoader loader, AdItem item) {
        this.loader = loader;
        this.item = item;
        this.adContext = loader.adContext;
        if (item != null) {
            // The item gets this result as its loadResult.
            item.loadResult = this;
        }
    }

    private AdInteractionListener listener() {
        // The listener is read at each event, so one set or cleared after loading applies to the
        // next event.
        return item != null ? item.interactionListener : null;
    }

    public void onAdExposed() {
        AdInteractionListener l = listener();
        if (l != null) {
            l.onAdShow();
        }
    }

    public void onAdClicked() {
        AdInteractionListener l = listener();
        if (l != null) {
            l.onAdClick();
        }
    }

    public void onAdClosed() {
        AdInteractionListener l = listener();
        if (l != null) {
            l.onAdClose();
        }
    }

    /**
     * The host has no dismiss event; onAdClosed follows it.
     */
    public void onAdDismissed() {
    }

    public void onAdError(int code, String message) {
        AdInteractionListener l = listener();
        if (l != null) {
            l.onAdError(code, message);
        }
    }

    public void reportAdError(int code, String message) {
        // This reports with the loader's config whether or not the app set a listener.
        FailureReporter.report(loader.config, code, message);
    }

    public void onAdViewReady(View view) {
        AdInteractionListener l = listener();
        if (l != null) {
            l.onAdViewReady(view);
        }
    }

    /**
     * The size the app asked for, in px; a side that was not given stays 0 or less.
     */
    public Pair<Integer, Integer> getExpectedSize() {
        AdRequestInfo info = loader.requestInfo;
        Context context = ActivityTracker.Holder.INSTANCE.getContext();
        // Given sides are dp and become px; a side of 0 or less passes through, so -1 stays -1.
        return new Pair<>(info.width > 0 ? ViewUtil.dpToPx(context, info.width) : info.width,
                info.height > 0 ? ViewUtil.dpToPx(context, info.height) : info.height);
    }
}
