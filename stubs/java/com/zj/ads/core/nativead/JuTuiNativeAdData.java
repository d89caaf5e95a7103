// Stand-in for the JuTui native SDK com.zj.ads.core (not served by any registry): only the members the plug-in calls.
package com.zj.ads.core.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zj.ads.core.modle.AppInformation;
import com.zj.ads.core.modle.IJuTuiBiddingAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.AdFill;

/**
 * One native (image) ad: title and ecpm from standin.AdFill. bindAdToView makes the click views
 * report clicks, adds a close mark tagged "close" to the container, and reports the exposure once
 * the container is on a window.
 */
public class JuTuiNativeAdData implements IJuTuiBiddingAdData {
    /** App compliance data; null = not an app ad. */
    public AppInformation appInformation;
    /** The prices passed to notifyWin / notifyLoss, null until called. */
    public Integer lastWinPrice;
    public Integer lastLossPrice;

    private final Context context;
    private final AdFill.Entry fill;
    private final String creativeId = UUID.randomUUID().toString();
    private NativeAdEventListener eventListener;
    private NativeVideoListener videoListener;
    private View mediaView;
    private boolean exposed;
    private boolean destroyed;

    JuTuiNativeAdData(Context context, AdFill.Entry fill) {
        this.context = context;
        this.fill = fill;
    }

    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public void notifyWin(int price) {
        lastWinPrice = price;
    }

    @Override
    public void notifyLoss(int price, LOSS_REASON reason, String winnerPrice) {
        lastLossPrice = price;
    }

    public long getEcpm() {
        return fill.ecpm;
    }

    /** 1 = image, 2 = video. */
    public int getAdMaterialType() {
        return 1;
    }

    public AppInformation getAppInformation() {
        return appInformation;
    }

    public String getAppName() {
        return "";
    }

    public String getTitle() {
        return fill.title;
    }

    public String getDescription() {
        return "";
    }

    public List<String> getImgUrls() {
        return new ArrayList<>();
    }

    public String getImgUrl() {
        return "";
    }

    public String getSource() {
        return "";
    }

    public String getLogoUrl() {
        return "";
    }

    public boolean isValid() {
        return !destroyed;
    }

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        this.eventListener = listener;
    }

    public void setVideoListener(NativeVideoListener listener) {
        this.videoListener = listener;
    }

    /** A shake component; a click on it counts as an ad click. */
    public View getShakeView(Context context) {
        TextView view = new TextView(context);
        view.setText("shake");
        view.setTag("shake");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onAdClicked();
                }
            }
        });
        return view;
    }

    public void bindAdToView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onAdClicked();
                }
            }
        };
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(click);
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                v.setOnClickListener(click);
            }
        }
        TextView close = new TextView(activity);
        close.setText("\u00d7");
        close.setTag("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onAdClose();
                }
            }
        });
        container.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        Runnable expose = new Runnable() {
            @Override
            public void run() {
                if (!exposed && !destroyed && eventListener != null) {
                    exposed = true;
                    eventListener.onAdExposed();
                }
            }
        };
        if (container.isAttachedToWindow()) {
            container.post(expose);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    expose.run();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /** The ad's image, drawn as its title. */
    public View getAdMediaView() {
        if (mediaView == null) {
            TextView image = new TextView(context);
            image.setText(fill.title);
            mediaView = image;
        }
        return mediaView;
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
        videoListener = null;
    }
}
