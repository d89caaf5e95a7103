/*
 * Splash template layout that adds nothing to AdLayout; the AdLayout constructor builds the whole
 * view tree.
 */
package com.garlelio.plug.internal.banner;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.garlelio.plug.internal.model.AdContext;

/**
 * Splash layouts (express_layout 2–4 give variants 0–2).
 */
public class SplashAdLayout extends AdLayout {

    /**
     * Only variant and mediaContainer are passed on to AdLayout.
     */
    public SplashAdLayout(Context context, AdContext adContext, int variant, boolean useCache, @Nullable ViewGroup mediaContainer) {
        super(context, variant, mediaContainer);
    }
}
