package com.garlelio.plug.internal.render;

import android.graphics.Bitmap;

/**
 * Updates a shown ad layout in place. Orientation -1 means "not given".
 */
public interface AdUpdater {
    void update(String text, Bitmap bitmap, int orientation, String bgUrl, float aspectRatio);
}
