/*
 * Runs on the main thread after the gift component closes. It acts only if the captured generation
 * and container still match the owner and the response is not null. For example, a task captured
 * at generation 3 returns without touching anything once a re-render has moved the counter to 4.
 * When it does act, it swaps the container's contents for the badge at bottom centre, or hides the
 * container when no badge was rendered.
 */
package com.garlelio.plug.internal.nativead;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garlelio.plug.internal.util.ViewUtil;

/** 组件关闭后改为显示浮标视图（若有），否则隐藏容器。 */
class ComponentDismissTask implements Runnable {
    private final ComponentDismissListener listener;

    ComponentDismissTask(ComponentDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.generation != BaiduNativeAd.getRenderGeneration(listener.owner).get()
                || listener.owner.container != listener.container || listener.owner.nativeResponse == null) {
            return;
        }
        listener.container.removeAllViews();
        if (listener.view == null) {
            listener.container.setVisibility(View.GONE);
            return;
        }
        // addView throws if the view already has a parent, so the badge is detached first.
        ViewUtil.detachFromParent(listener.view, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        listener.container.addView(listener.view, params);
        listener.container.setVisibility(View.VISIBLE);
    }
}
