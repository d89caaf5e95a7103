// Stand-in for the Baidu mobads SDK (not served by any registry): only the members the plug-in calls.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The feed video player: the cover shows the ad's title; play() reports the start at once and the
 * completion on the next turn of the main looper.
 */
public class FeedPortraitVideoView extends FrameLayout {
    public NativeResponse adData;
    public boolean videoMute;
    public boolean canClickVideo;
    public boolean useDownloadFrame;
    private IFeedPortraitListener listener;

    public FeedPortraitVideoView(Context context) {
        super(context);
    }

    public void setAdData(NativeResponse adData) {
        this.adData = adData;
    }

    public void setVideoMute(boolean mute) {
        this.videoMute = mute;
    }

    public void setCanClickVideo(boolean canClick) {
        this.canClickVideo = canClick;
    }

    public void setUseDownloadFrame(boolean use) {
        this.useDownloadFrame = use;
    }

    public void showFeedVideoCover(NativeResponse response) {
        TextView cover = new TextView(getContext());
        cover.setText(response.getTitle());
        addView(cover);
    }

    public void setFeedPortraitListener(IFeedPortraitListener listener) {
        this.listener = listener;
    }

    public void play() {
        final IFeedPortraitListener l = listener;
        if (l == null) {
            return;
        }
        l.playRenderingStart();
        BaiduNativeManager.post(new Runnable() {
            @Override
            public void run() {
                l.playCompletion();
            }
        });
    }
}
