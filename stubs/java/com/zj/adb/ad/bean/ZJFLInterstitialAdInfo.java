// Stand-in for the ZJ interstitial SDK com.zj.adb (not served by any registry): only the members the plug-in calls.
package com.zj.adb.ad.bean;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zj.adb.ad.listener.ZJFLInterstitialAdListener;
import com.zj.adb.exception.ZJFLAdError;

/**
 * A loaded interstitial. showInterstitial covers the activity's content with a view built in code:
 * the title tagged "title" (a click on it is the ad click) and a close mark tagged "close" (removes the view).
 */
public class ZJFLInterstitialAdInfo {
    /** How long a loaded ad stays showable. */
    public static final long EXPIRES_MS = 30 * 60 * 1000L;
    public static final int NOT_SHOWABLE = 40001;

    private final String title;
    private final ZJFLInterstitialAdListener listener;
    private final long loadedAt = SystemClock.elapsedRealtime();
    private boolean shown;
    private boolean released;

    public ZJFLInterstitialAdInfo(String title, ZJFLInterstitialAdListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean hasExpired() {
        return SystemClock.elapsedRealtime() - loadedAt > EXPIRES_MS;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }

    public void showInterstitial(Activity activity) {
        if (shown || released || hasExpired()) {
            listener.onAdFailed(new ZJFLAdError(NOT_SHOWABLE, "ad shown, released or expired"));
            return;
        }
        shown = true;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final FrameLayout root = new FrameLayout(activity);
        root.setClickable(true);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTag("title");
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(ZJFLInterstitialAdInfo.this);
            }
        });
        root.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("\u00d7");
        close.setTag("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(root);
                listener.onAdClose(ZJFLInterstitialAdInfo.this);
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        content.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        listener.onAdExpose(this);
    }
}
