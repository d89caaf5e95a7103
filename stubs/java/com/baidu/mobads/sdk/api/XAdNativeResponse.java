// Stand-in for the Baidu mobads SDK (not served by any registry): only the members the plug-in calls.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.AdFill;

/**
 * The feed ad the stand-in returns: title and ecpm from standin.AdFill, a video ad unless a test
 * sets materialType. Component views are TextViews tagged with their name; clicking one dismisses it.
 */
public class XAdNativeResponse implements NativeResponse {
    public MaterialType materialType = MaterialType.VIDEO;
    /** The last biddingSuccess / biddingFail arguments and dislikeClick event, null until called. */
    public LinkedHashMap<String, Object> lastWin;
    public LinkedHashMap<String, Object> lastLoss;
    public DislikeEvent disliked;

    private final Context context;
    private final AdFill.Entry fill;
    private final String requestId = UUID.randomUUID().toString();
    private final Map<String, ComponentEventListener> componentListeners = new HashMap<>();
    private boolean exposed;

    XAdNativeResponse(Context context, AdFill.Entry fill) {
        this.context = context;
        this.fill = fill;
    }

    @Override
    public Object getAdDataForKey(String key) {
        return "request_id".equals(key) ? requestId : null;
    }

    @Override
    public MaterialType getMaterialType() {
        return materialType;
    }

    @Override
    public String getTitle() {
        return fill.title;
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public List<String> getMultiPicUrls() {
        return new ArrayList<>();
    }

    @Override
    public int getMainPicWidth() {
        return 0;
    }

    @Override
    public int getMainPicHeight() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getAdActionType() {
        return 1;
    }

    @Override
    public String getActButtonString() {
        return "";
    }

    @Override
    public int getDownloadStatus() {
        return -1;
    }

    @Override
    public String getBrandName() {
        return "";
    }

    @Override
    public String getAdLogoUrl() {
        return "";
    }

    @Override
    public String getBaiduLogoUrl() {
        return "";
    }

    @Override
    public String getECPMLevel() {
        return String.valueOf(fill.ecpm);
    }

    @Override
    public boolean isReady(Context context) {
        return true;
    }

    /** Exposure once the container is on a window (once per ad); a click on any click or creative view is a click. */
    @Override
    public void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        };
        for (List<View> views : Arrays.asList(clickViews, creativeViews)) {
            if (views != null) {
                for (View v : views) {
                    v.setOnClickListener(click);
                }
            }
        }
        BaiduNativeManager.whenAttached(container, new Runnable() {
            @Override
            public void run() {
                if (!exposed) {
                    exposed = true;
                    listener.onADExposed();
                }
            }
        });
    }

    @Override
    public View renderShakeView(int width, int height, AdShakeViewListener listener) {
        return component("shake", listener);
    }

    @Override
    public View renderSlideView(int width, int height, int direction, AdShakeViewListener listener) {
        return component("slide", listener);
    }

    @Override
    public View renderFlipPageView() {
        return component("flip", null);
    }

    @Override
    public View renderCouponFloatView(AdShakeViewListener listener) {
        return component("coupon", listener);
    }

    @Override
    public View renderBulletView(int width, int height) {
        return component("bullet", null);
    }

    @Override
    public View renderECommerceView(int width, int height, AdShakeViewListener listener) {
        return component("ecommerce", listener);
    }

    @Override
    public View renderShopCouponMagneticStickerView(int width, int height) {
        return component("sticker", null);
    }

    @Override
    public Object getComponentByName(final String name, int width, int height) {
        TextView view = component(name, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComponentEventListener listener = componentListeners.get(name);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        return view;
    }

    @Override
    public void setComponentListener(String name, ComponentEventListener listener) {
        componentListeners.put(name, listener);
    }

    @Override
    public List getDislikeList() {
        return Collections.singletonList(new DislikeEvent(1, "not interested"));
    }

    @Override
    public void dislikeClick(DislikeEvent event) {
        disliked = event;
    }

    @Override
    public void stopNativeView(View view) {
        view.setOnClickListener(null);
    }

    @Override
    public void biddingSuccess(LinkedHashMap<String, Object> winInfo) {
        lastWin = winInfo;
    }

    @Override
    public void biddingFail(LinkedHashMap<String, Object> lossInfo, HashMap<String, Object> extra) {
        lastLoss = lossInfo;
    }

    private TextView component(String name, final AdShakeViewListener listener) {
        TextView view = new TextView(context);
        view.setText(name);
        view.setTag(name);
        if (listener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDismiss();
                }
            });
        }
        return view;
    }
}
