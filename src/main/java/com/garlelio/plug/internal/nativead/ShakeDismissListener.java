/*
 * Dismiss callback shared by the shake, slide, coupon and e-commerce components. It keeps the
 * render generation and container from render time and posts a ShakeDismissTask through the
 * owner's main handler.
 */
package com.garlelio.plug.internal.nativead;

import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.NativeResponse;

/** 底部活动组件关闭回调，切回主线程处理。 */
class ShakeDismissListener implements NativeResponse.AdShakeViewListener {
    final BaiduNativeAd owner;
    final long generation;
    final FrameLayout container;

    ShakeDismissListener(BaiduNativeAd owner, long generation, FrameLayout container) {
        this.owner = owner;
        this.generation = generation;
        this.container = container;
    }

    @Override
    public void onDismiss() {
        BaiduNativeAd.postOn(owner, new ShakeDismissTask(this));
    }
}
