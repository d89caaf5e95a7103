// Stand-in for the JuTui native SDK com.zj.ads.core (not served by any registry): only the members the plug-in calls.
package com.zj.ads.core.modle;

/** The compliance data of an app ad. */
public class AppInformation {
    public String appVersion;
    public String appPackageName;
    public String publisher;
    public String privacyAgreement;
    public String appDesc;
    public String permissionLink;

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPrivacyAgreement() {
        return privacyAgreement;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getPermissionLink() {
        return permissionLink;
    }
}
