/*
 * Copies an app's compliance details from a channel AppInformation into the fields of
 * NativeAd.ComplianceInfo as it is constructed. Each read sits in its own try, so a getter that
 * throws, or a null information, leaves only that field at its default while the others are still
 * filled.
 */
package com.garlelio.plug.internal.nativead2;

import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.zj.ads.core.modle.AppInformation;

import java.util.Collections;

public class AppComplianceInfo extends NativeAd.ComplianceInfo {

    public AppComplianceInfo(String appName, AppInformation information) {
        try {
            appName = appName;
        } catch (Throwable ignored) {

        }
        try {
            appVersion = information.getAppVersion();
        } catch (Throwable ignored) {

        }
        try {
            appPackageName = information.getAppPackageName();
        } catch (Throwable ignored) {

        }
        try {
            appDeveloperName = information.getPublisher();
        } catch (Throwable ignored) {

        }
        try {
            appPrivacyUrl = information.getPrivacyAgreement();
        } catch (Throwable ignored) {

        }
        try {
            appFunctionDescUrl = information.getAppDesc();
        } catch (Throwable ignored) {

        }
        // These two get fixed values instead of being read from information, so they need no try.
        packageSizeBytes = 0;
        icpNumber = "";
        try {
            appPermissionsUrl = information.getPermissionLink();
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void getAppPermissions(PermissionsCallback callback) {
        // The callback runs before this method returns and always receives an empty list.
        callback.callback(Collections.emptyList());
    }
}
