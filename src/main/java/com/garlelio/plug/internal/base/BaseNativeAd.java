package com.garlelio.plug.internal.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.garlelio.plug.internal.bid.AdInfo;
import com.garlelio.plug.internal.loader.AdItem;

/**
 * A native ad the app (or a template) draws itself from its fields and binds with bindToView.
 */
public abstract class BaseNativeAd extends AdItem implements NativeAd {
    public VideoListener videoListener;
    public DownloadListener downloadListener;
    // video ads play muted unless this is set
    public boolean videoSoundOn;
    public boolean videoClickDisabled;
    // the channel's creative id when it gives one
    public String creativeId;

    /**
     * The ad's bid information; null when the channel gives none.
     */
    public AdInfo getBidInfo() {
        // Null in this class, so bid information is always null unless a class overrides this.
        return null;
    }

    @Override
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public int getVideoDuration() {
        // 0 in this class: no video length is known here.
        return 0;
    }

    /**
     * Does nothing here; no slide view is added, and the listener is never called.
     */
    @Override
    public void addSlideView(@NonNull ViewGroup parent, int width, int height, int direction, @Nullable ShakeViewListener listener) {
    }

    /**
     * Does nothing here; the event is dropped.
     */
    @Override
    public void dislike(@Nullable DislikeEvent event) {
    }
}
