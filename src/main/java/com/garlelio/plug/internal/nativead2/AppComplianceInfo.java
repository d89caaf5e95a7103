package com.garlelio.plug.internal.nativead2;

import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.zj.ads.core.modle.AppInformation;

import java.util.Collections;

/**
 * Fills the compliance fields from the channel's app information; each getter is guarded on its
 * own so one failing field leaves the rest set.
 */
public class AppComplianceInfo extends NativeAd.ComplianceInfo {

    public AppComplianceInfo(String appName, AppInformation information) {
        try {
            super.appName = appName;
        } catch (Throwable ignored) {

        }
        try {
            super.appVersion = information.getAppVersion();
        } catch (Throwable ignored) {

        }
        try {
            super.appPackageName = information.getAppPackageName();
        } catch (Throwable ignored) {

        }
        try {
            super.appDeveloperName = information.getPublisher();
        } catch (Throwable ignored) {

        }
        try {
            super.appPrivacyUrl = information.getPrivacyAgreement();
        } catch (Throwable ignored) {

        }
        try {
            super.appFunctionDescUrl = information.getAppDesc();
        } catch (Throwable ignored) {

        }
        super.packageSizeBytes = 0;
        super.icpNumber = "";
        try {
            super.appPermissionsUrl = information.getPermissionLink();
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void getAppPermissions(PermissionsCallback callback) {
        // Always reports an empty permission list rather than leaving the callback uncalled.
        callback.callback(Collections.emptyList());
    }
}
