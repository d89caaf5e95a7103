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
        ShakeDismissListener owner = listener;
        if (owner.generation != BaiduNativeAd.getRenderGeneration(owner.owner).get()
                || owner.owner.container != owner.container || owner.owner.nativeResponse == null) {
            return;
        }
        owner.container.removeAllViews();
        owner.container.setVisibility(View.GONE);
    }
}
