// Stand-in for the JuTui native SDK com.zj.ads.core (not served by any registry): only the members the plug-in calls.
package com.zj.ads.core;

import android.content.Context;

/** SDK start: keeps the app id and privacy flags; complete as soon as init returns. */
public class JuTuiAdSdk {
    static String appId;
    static boolean personalized;
    static boolean dataCollection;
    private static volatile boolean initComplete;

    public static void init(Context context, String appId, boolean personalized, boolean dataCollection) {
        JuTuiAdSdk.appId = appId;
        JuTuiAdSdk.personalized = personalized;
        JuTuiAdSdk.dataCollection = dataCollection;
        initComplete = true;
    }

    public static boolean isInitComplete() {
        return initComplete;
    }
}
