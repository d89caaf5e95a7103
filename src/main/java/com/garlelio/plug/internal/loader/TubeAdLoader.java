/*
 * Handles the tube slot (type 11) without an auction. Once load() has found the slot, onSlot opens
 * the entry's page and reports the show. onWinners stays empty because no auction is ever started.
 */
package com.garlelio.plug.internal.loader;

import com.garlelio.absdk.api.v2.tube.TubeAdConfig;
import com.garlelio.absdk.api.v2.tube.TubeAdLoadListener;
import com.garlelio.plug.internal.model.AdConfig;

import java.util.List;

/**
 * Opens the tube slot's page (settings.url, page type "tube") in the host's ExtActivity,
 * titled from the app's TubeAdConfig.
 */
public class TubeAdLoader extends SlotAdLoader {

    public final TubeAdConfig config;
    public final TubeAdLoadListener listener;

    public TubeAdLoader(String adsId, TubeAdConfig config, TubeAdLoadListener listener) {
        super(adsId, 11);
        this.config = config;
        this.listener = listener;
    }

    @Override
    protected void onSlot(AdConfig first) {
        // A null config gives an empty title.
        String title = config != null ? config.getTitle() : "";
        H5AdLoader.openPage(first.settings.getString("url"), title, "tube", new Runnable() {
            @Override
            public void run() {
                listener.onAdClose();
            }
        });
        // onAdShow is sent as soon as openPage returns, not from an event of the page itself.
        listener.onAdShow();
    }

    @Override
    protected void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    protected void onWinners(List<AdItem> winners) {
    }
}
