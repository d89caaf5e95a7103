package com.garlelio.plug.internal.banner;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.garlelio.plug.internal.model.AdContext;

/**
 * Full-screen layouts of movie and rewarded ads (express_layout 7–8 give variants 0–1).
 */
public class FullAdLayout extends AdLayout {

    /**
     * adContext and useCache are not used; this is AdLayout's view built with variant.
     */
    public FullAdLayout(Context context, AdContext adContext, int variant, boolean useCache, @Nullable ViewGroup mediaContainer) {
        super(context, variant, mediaContainer);
    }
}
