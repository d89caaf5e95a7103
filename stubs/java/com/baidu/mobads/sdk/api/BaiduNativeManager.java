// Stand-in for the Baidu mobads SDK (not served by any registry): only the members the plug-in calls.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

import standin.AdFill;

/** Loads express and feed ads for one placement; fills come from standin.AdFill, answers arrive on the main looper. */
public class BaiduNativeManager {
    /** Code and message of a request nobody fills. */
    public static final int NO_FILL = 403;
    public static final String NO_FILL_MSG = "no fill";

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> list);

        void onNativeFail(int errorCode, String msg, ExpressResponse response);

        void onNoAd(int errorCode, String msg, ExpressResponse response);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(int errorCode, String msg);

        void onNoAd(int errorCode, String msg);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    private final Context context;
    private final String placementId;
    private String appSid = BDAdConfig.appsid;

    public BaiduNativeManager(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }

    public void loadExpressAd(RequestParameters parameters, final ExpressAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                AdFill.Entry fill = AdFill.get(placementId);
                if (fill == null) {
                    listener.onNoAd(NO_FILL, NO_FILL_MSG, null);
                } else {
                    listener.onNativeLoad(Collections.singletonList(new ExpressResponse(context, fill)));
                }
            }
        });
    }

    public void loadFeedAd(RequestParameters parameters, final FeedAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                AdFill.Entry fill = AdFill.get(placementId);
                if (fill == null) {
                    listener.onNoAd(NO_FILL, NO_FILL_MSG);
                } else {
                    listener.onNativeLoad(Collections.<NativeResponse>singletonList(new XAdNativeResponse(context, fill)));
                }
            }
        });
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Runs task once the view is on a window (now, posted, if it already is). */
    static void whenAttached(View view, final Runnable task) {
        if (view.isAttachedToWindow()) {
            post(task);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                task.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
