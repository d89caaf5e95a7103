// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlelio.absdk.api.v2.AdInteractionListener;

import java.util.Collections;
import java.util.List;

/** A loaded native ad: the app draws it from these fields and binds its views with bindToView. */
public interface NativeAd {
    int getMaterialType();

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    List<String> getImageList();

    int getImageWidth();

    int getImageHeight();

    int getVideoDuration();

    boolean isAppAd();

    String getActionButtonText();

    String getDownloadCount();

    float getAppScore();

    @Nullable
    ComplianceInfo getComplianceInfo();

    SourceInfo getSourceInfo();

    int getEcpm();

    boolean addShakeView(@NonNull ViewGroup parent, int width, int height, @Nullable ShakeViewListener listener);

    void addSlideView(@NonNull ViewGroup parent, int width, int height, int direction, @Nullable ShakeViewListener listener);

    void dislike(@Nullable DislikeEvent event);

    void bindToView(@NonNull Activity activity, @NonNull NativeAdContainer container, @Nullable List<View> clickViews, @Nullable List<View> creativeViews, @Nullable FrameLayout.LayoutParams logoParams);

    @Nullable
    View getMediaView(@NonNull ViewGroup parent);

    void setInteractionListener(AdInteractionListener listener);

    void setVideoListener(VideoListener listener);

    void setDownloadListener(DownloadListener listener);

    void onDestroy();

    /** The advertised app's compliance details. */
    class ComplianceInfo {
        public String appName;
        public String appVersion;
        public String appPackageName;
        public String appDeveloperName;
        public String appPrivacyUrl;
        public String appFunctionDescUrl;
        public long packageSizeBytes;
        public String icpNumber;
        public String appPermissionsUrl;

        public void getAppPermissions(PermissionsCallback callback) {
            callback.callback(Collections.emptyList());
        }

        public interface PermissionsCallback {
            void callback(List<String> permissions);
        }
    }

    class SourceInfo {
        public String source;
        public String adLogoUrl;
        public String platformLogoUrl;

        public SourceInfo() {
        }

        public SourceInfo(String source, String adLogoUrl, String platformLogoUrl) {
            this.source = source;
            this.adLogoUrl = adLogoUrl;
            this.platformLogoUrl = platformLogoUrl;
        }
    }

    interface ShakeViewListener {
        void onDismiss();
    }

    class DislikeEvent {
        private final int type;

        public DislikeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    interface VideoListener {
        void onVideoReady();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoComplete();

        void onVideoError(int code, String msg, String detail);
    }

    interface DownloadListener {
        void onIdle();

        void onDownloadStarted();

        void onProgressUpdate(int progress);

        void onDownloadPaused(int progress);

        void onDownloadFinished();

        void onInstalled();

        void onDownloadFailed();
    }
}
