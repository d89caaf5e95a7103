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
        ComponentDismissListener owner = listener;
        if (owner.generation != BaiduNativeAd.getRenderGeneration(owner.owner).get()
                || owner.owner.container != owner.container || owner.owner.nativeResponse == null) {
            return;
        }
        owner.container.removeAllViews();
        if (owner.view == null) {
            owner.container.setVisibility(View.GONE);
            return;
        }
        ViewUtil.detachFromParent(owner.view, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        owner.container.addView(owner.view, params);
        owner.container.setVisibility(View.VISIBLE);
    }
}
