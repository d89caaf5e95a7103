// Stand-in for the Baidu mobads SDK (not served by any registry): only the members the plug-in calls.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import standin.AdFill;

/**
 * One express ad. render() builds its view in code (the title and a close mark tagged "close");
 * exposure is reported when the view reaches a window, a click when the view is clicked, a dislike
 * when the close mark is clicked.
 */
public class ExpressResponse {

    public interface ExpressInteractionListener {
        void onAdRenderSuccess(View view, float width, float height);

        void onAdRenderFail(View view, String reason, int errorCode);

        void onAdExposed();

        void onAdClick();

        void onAdUnionClick();
    }

    public interface ExpressDislikeListener {
        void onDislikeWindowShow();

        void onDislikeItemClick(String reason);

        void onDislikeWindowClose();
    }

    /** The last biddingSuccess / biddingFail arguments, null until called. */
    public LinkedHashMap<String, Object> lastWin;
    public LinkedHashMap<String, Object> lastLoss;

    private final Context context;
    private final AdFill.Entry fill;
    private final String requestId = UUID.randomUUID().toString();
    private ExpressInteractionListener interactionListener;
    private ExpressDislikeListener dislikeListener;
    private int width;
    private int height;
    private View view;
    private boolean destroyed;

    ExpressResponse(Context context, AdFill.Entry fill) {
        this.context = context;
        this.fill = fill;
    }

    public Object getAdDataForKey(String key) {
        return "request_id".equals(key) ? requestId : null;
    }

    public boolean isReady(Context context) {
        return !destroyed;
    }

    public void setExpectedSizePixel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setInteractionListener(ExpressInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setAdDislikeListener(ExpressDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public void render() {
        final View v = getExpressAdView();
        BaiduNativeManager.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && interactionListener != null) {
                    interactionListener.onAdRenderSuccess(v, width, height);
                }
            }
        });
    }

    public View getExpressAdView() {
        if (view == null && !destroyed) {
            FrameLayout root = new FrameLayout(context);
            root.setMinimumWidth(width);
            root.setMinimumHeight(height);
            TextView title = new TextView(context);
            title.setText(fill.title);
            root.addView(title);
            TextView close = new TextView(context);
            close.setText("\u00d7");
            close.setTag("close");
            root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionListener != null) {
                        interactionListener.onAdClick();
                    }
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dislikeListener != null) {
                        dislikeListener.onDislikeItemClick("close");
                    }
                }
            });
            BaiduNativeManager.whenAttached(root, new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && interactionListener != null) {
                        interactionListener.onAdExposed();
                    }
                }
            });
            view = root;
        }
        return view;
    }

    public String getECPMLevel() {
        return String.valueOf(fill.ecpm);
    }

    public void biddingSuccess(LinkedHashMap<String, Object> winInfo) {
        lastWin = winInfo;
    }

    public void biddingFail(LinkedHashMap<String, Object> lossInfo, HashMap<String, Object> extra) {
        lastLoss = lossInfo;
    }

    public void destroy() {
        destroyed = true;
        interactionListener = null;
        dislikeListener = null;
        view = null;
    }
}
