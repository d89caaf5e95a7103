package com.garlelio.plug.internal.display;

import com.garlelio.absdk.api.v2.draw.DrawAd;
import com.garlelio.plug.internal.loader.AdItem;

/**
 * A rendered ad (draw, type 6): showAd hands its view to the app's onAdViewReady.
 */
public abstract class BaseAdInteraction extends AdItem implements DrawAd {
}
