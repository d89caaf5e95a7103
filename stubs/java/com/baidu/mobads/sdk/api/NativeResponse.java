// Stand-in for the Baidu mobads SDK (not served by any registry): only the members the plug-in calls.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/** One feed ad; the app draws it and registers its views. */
public interface NativeResponse {

    enum MaterialType { NORMAL, VIDEO, HTML }

    interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();

        void adActReward(int reward);

        void adActRewardSuccess();
    }

    interface AdDownloadWindowListener {
        void adDownloadWindowShow();

        void adDownloadWindowClose();

        void onADPermissionShow();

        void onADPermissionClose();

        void onADPrivacyClick();

        void onADFunctionClick();
    }

    interface AdShakeViewListener {
        void onDismiss();
    }

    interface ComponentEventListener {
        void onDismiss();
    }

    Object getAdDataForKey(String key);

    MaterialType getMaterialType();

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    List<String> getMultiPicUrls();

    int getMainPicWidth();

    int getMainPicHeight();

    int getDuration();

    int getAdActionType();

    String getActButtonString();

    int getDownloadStatus();

    String getBrandName();

    String getAdLogoUrl();

    String getBaiduLogoUrl();

    String getECPMLevel();

    boolean isReady(Context context);

    void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    View renderShakeView(int width, int height, AdShakeViewListener listener);

    View renderSlideView(int width, int height, int direction, AdShakeViewListener listener);

    View renderFlipPageView();

    View renderCouponFloatView(AdShakeViewListener listener);

    View renderBulletView(int width, int height);

    View renderECommerceView(int width, int height, AdShakeViewListener listener);

    View renderShopCouponMagneticStickerView(int width, int height);

    Object getComponentByName(String name, int width, int height);

    void setComponentListener(String name, ComponentEventListener listener);

    List getDislikeList();

    void dislikeClick(DislikeEvent event);

    void stopNativeView(View view);

    void biddingSuccess(LinkedHashMap<String, Object> winInfo);

    void biddingFail(LinkedHashMap<String, Object> lossInfo, HashMap<String, Object> extra);
}
