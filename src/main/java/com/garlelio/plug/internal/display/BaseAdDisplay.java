package com.garlelio.plug.internal.display;

import com.garlelio.absdk.api.v2.express.NativeExpressAd;
import com.garlelio.plug.internal.loader.AdItem;

/**
 * A rendered ad (native express, types 4 and 5): showAd hands its view to the app's
 * onAdViewReady, showAdInContainer places it in the app's ViewGroup.
 */
public abstract class BaseAdDisplay extends AdItem implements NativeExpressAd {
}
