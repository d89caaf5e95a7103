// Stand-in for the ZJ interstitial SDK com.zj.adb (not served by any registry): only the members the plug-in calls.
package com.zj.adb;

import android.content.Context;

/** SDK start: keeps the app id and privacy flags the plug-in passes. */
public class ZJAdSdk {
    static String appId;
    static boolean personalized;
    static boolean dataCollection;

    public static void init(Context context, String appId, boolean personalized, boolean dataCollection) {
        ZJAdSdk.appId = appId;
        ZJAdSdk.personalized = personalized;
        ZJAdSdk.dataCollection = dataCollection;
    }
}
