/*
 * Empties and hides the activity container once its component closes. It is skipped if a
 * re-render, render failure or destroy has changed the generation, if the container has been
 * replaced, or if the response is gone.
 */
package com.garlelio.plug.internal.nativead;

import android.view.View;

/** 组件关闭后清空并隐藏底部活动容器。 */
class ShakeDismissTask implements Runnable {
    private final ShakeDismissListener listener;

    ShakeDismissTask(ShakeDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.generation != BaiduNativeAd.getRenderGeneration(listener.owner).get()
                || listener.owner.container != listener.container || listener.owner.nativeResponse == null) {
            return;
        }
        listener.container.removeAllViews();
        listener.container.setVisibility(View.GONE);
    }
}
