/*
 * Serves slot type 12 without starting an auction. onSlot takes the page url from the first
 * entry's settings, registers a close callback with H5PageLifeCycle and opens the page. It then
 * reports onAdShow straight away; the close arrives later through that callback. Every listener
 * call checks for null.
 */
package com.garlelio.plug.internal.loader;

import android.net.Uri;

import com.garlelio.absdk.api.v2.h5.H5AdLoadListener;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.util.Callback;
import com.garlelio.plug.internal.util.StringUtils;
import com.garlelio.plug.internal.webpage.ActivityLauncher;
import com.garlelio.plug.internal.webpage.H5PageLifeCycle;

import java.util.List;
import java.util.Map;

/**
 * Opens the h5 slot's page (settings.url with the app id as "appId") in the host's
 * ExtActivity. The listener may be null.
 */
public class H5AdLoader extends SlotAdLoader {

    public final String appId;
    public final H5AdLoadListener listener;

    public H5AdLoader(String adsId, String appId, H5AdLoadListener listener) {
        super(adsId, 12);
        this.appId = appId;
        this.listener = listener;
    }

    @Override
    protected void onSlot(AdConfig first) {
        String url = first.settings.getString("url");
        // An empty url is opened without appId. Otherwise the parameter is appended, so .../p?a=1
        // with appId 42 becomes .../p?a=1&appId=42.
        if (StringUtils.isNotEmpty(url)) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("appId", appId).build().toString();
        }
        openPage(url, "", "page", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        // Reported as soon as the launch is requested, not when the page is drawn, and always
        // before any close.
        if (listener != null) {
            listener.onAdShow();
        }
    }

    /** Opens an H5 page; onClose runs when the page reports status 1 (closed). Tube uses it too. */
    static void openPage(String url, String title, String pageType, final Runnable onClose) {
        // Registered before launching, because the returned id travels with the page and is how
        // the page reports back.
        String callbackId = H5PageLifeCycle.registerCallback(new Callback.Func2<Integer, Map<Integer, Object>, Void>() {
            @Override
            public Void apply(Integer status, Map<Integer, Object> result) {
                // Statuses other than 1 are ignored.
                if (status == 1) {
                    onClose.run();
                }
                return null;
            }
        });
        // Launched from the application context, not an Activity, so it works without a visible
        // screen.
        ActivityLauncher.startH5Page(SdkCore.getInstance().getAppContext(), url, "", "", title, true, pageType, callbackId);
    }

    @Override
    protected void onError(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    @Override
    protected void onWinners(List<AdItem> winners) {
    }
}
