package com.garlelio.plug.internal.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout that can keep an aspect ratio (width / height): with mode 1 and a positive ratio,
 * a measured width gives the height width / ratio. Mode 0 measures as a plain FrameLayout.
 */
public class BaseAdView extends FrameLayout {

    public int aspectMode;
    public float aspectRatio;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAspectRatio(int mode, float ratio) {
        aspectMode = mode;
        aspectRatio = ratio;
        // Forces a new measure so the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width has no real size to derive from, so the parent's height spec is
        // kept.
        if (aspectMode == 1 && aspectRatio > 0 && width > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // E.g. width 900 and ratio 1.5 give an exact height of 600.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width / aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
