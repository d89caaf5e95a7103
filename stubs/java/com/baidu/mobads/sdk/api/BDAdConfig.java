// Stand-in for the Baidu mobads SDK (not served by any registry): only the members the plug-in calls.
package com.baidu.mobads.sdk.api;

import android.content.Context;

/** SDK start: keeps the app id and privacy flags the plug-in passes. */
public class BDAdConfig {
    static String appsid;
    static boolean personalized;
    static boolean dataCollection;

    public static void init(Context context, String appId, boolean personalized, boolean dataCollection) {
        BDAdConfig.appsid = appId;
        BDAdConfig.personalized = personalized;
        BDAdConfig.dataCollection = dataCollection;
    }
}
