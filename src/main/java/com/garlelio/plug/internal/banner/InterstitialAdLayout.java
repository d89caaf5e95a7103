/*
 * Interstitial template layout that adds nothing to AdLayout; the AdLayout constructor builds the
 * whole view tree.
 */
package com.garlelio.plug.internal.banner;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.garlelio.plug.internal.model.AdContext;

/**
 * Interstitial layouts (express_layout 5–6 give variants 1–2, any other value variant 0).
 */
public class InterstitialAdLayout extends AdLayout {

    /**
     * Only variant and mediaContainer are passed on to AdLayout.
     */
    public InterstitialAdLayout(Context context, AdContext adContext, int variant, boolean useCache, @Nullable ViewGroup mediaContainer) {
        super(context, variant, mediaContainer);
    }
}
