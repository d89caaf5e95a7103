package com.garlelio.plug.internal.loader;

import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.model.AdContext;
import com.garlelio.plug.internal.model.AdLoadResult;
import com.garlelio.plug.internal.request.AdRequestInfo;

/**
 * Loads one channel entry of a slot from its ad network and reports the outcome once to its
 * listener (the slot's auction).
 */
public abstract class BaseAdLoader {

    public interface LoadListener {
        void onLoaded(BaseAdLoader loader, AdLoadResult result);

        void onLoadFailed(BaseAdLoader loader, int code, String message);
    }

    public AdConfig config;
    public AdContext adContext;
    public AdRequestInfo requestInfo;
    // the entry's ad type
    public int adType;
    public AdItem adItem;
    public LoadListener listener;

    public BaseAdLoader(AdConfig config, AdContext adContext, AdRequestInfo requestInfo) {
        this.config = config;
        this.adContext = adContext;
        this.requestInfo = requestInfo;
        // The entry's config value is its ad type.
        this.adType = config.value;
    }

    public final void load(LoadListener listener) {
        // The listener is set before onLoad, since a loader may report from inside it.
        this.listener = listener;
        onLoad();
    }

    public abstract void onLoad();

    /**
     * Drops what the loader holds; the loaded item stays usable.
     */
    public void onRelease() {
    }

    /**
     * The listener is dropped first, so a loader reports at most once.
     */
    public void onLoadFailed(int code, String message) {
        LoadListener l = listener;
        listener = null;
        if (l != null) {
            l.onLoadFailed(this, code, message);
        }
    }

    /**
     * An ad arriving after the auction ended (listener gone) is destroyed.
     */
    public void onLoaded(AdLoadResult result) {
        // result must not be null; its item may be. adItem is kept even when no listener remains.
        adItem = result.item;
        LoadListener l = listener;
        listener = null;
        if (l != null) {
            l.onLoaded(this, result);
        } else if (adItem != null) {
            adItem.onDestroy();
        }
    }
}
