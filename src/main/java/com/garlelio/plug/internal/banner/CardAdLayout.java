/*
 * Card template layout that adds nothing to AdLayout; the AdLayout constructor builds the whole
 * view.
 */
package com.garlelio.plug.internal.banner;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.garlelio.plug.internal.model.AdContext;

/**
 * Card layouts (express_layout 9–10 give variants 0–1).
 */
public class CardAdLayout extends AdLayout {

    /**
     * Only variant and mediaContainer are passed on to AdLayout.
     */
    public CardAdLayout(Context context, AdContext adContext, int variant, boolean useCache, @Nullable ViewGroup mediaContainer) {
        super(context, variant, mediaContainer);
    }
}
