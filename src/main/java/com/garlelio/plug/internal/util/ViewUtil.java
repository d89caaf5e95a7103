package com.garlelio.plug.internal.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtil {

    public static int dpToPx(Context context, int dp) {
        // Rounds to nearest, e.g. 10 dp at density 1.5 gives 15 px, and 3 dp gives 5 (4.5 rounds
        // up).
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        // A round trip can drift, e.g. 7 px at 1.5 gives 5 dp, which converts back to 8 px.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Removes the view from its current parent so it can be added to newParent (may be null).
     * Returns true when the view is free to be added.
     */
    public static boolean detachFromParent(View view, ViewGroup newParent) {
        if (view == null) {
            return false;
        }
        ViewParent parent = view.getParent();
        // A parent that is not a ViewGroup is left in place; getParent() then stays non-null and
        // false is returned.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view.getParent() == null;
    }
}
