/*
 * Dismiss callback for the style 8 gift component. It keeps the render generation, the container
 * and an optional badge view captured at render time. On dismiss it posts a ComponentDismissTask
 * through the owner's main handler, which drops the task once the owner is destroyed.
 */
package com.garlelio.plug.internal.nativead;

import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.NativeResponse;

/** native_dialog_gift 组件关闭回调，切回主线程处理。 */
class ComponentDismissListener implements NativeResponse.ComponentEventListener {
    final BaiduNativeAd owner;
    final long generation;
    final FrameLayout container;
    final View view;

    ComponentDismissListener(BaiduNativeAd owner, long generation,
                             FrameLayout container, View view) {
        this.owner = owner;
        this.generation = generation;
        this.container = container;
        this.view = view;
    }

    @Override
    public void onDismiss() {
        BaiduNativeAd.postOn(owner, new ComponentDismissTask(this));
    }
}
