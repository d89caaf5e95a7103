/*
 * Attaches the three bridges to a WebView owned by the app, choosing the X5 or system bridge
 * classes by the object's runtime type, and removes them by the same names. Both branches pass
 * empty test ids and null callback ids, and all three bridges share the uuid read at registration.
 * An object of any other type is left untouched by both methods.
 */
package com.garlelio.plug.internal.jsbridge;

import android.app.Activity;

import com.garlelio.plug.internal.config2.ConfigManager;
import com.garlelio.plug.internal.legacybridge.LegacyAdBridge;
import com.garlelio.plug.internal.legacybridge.LegacyAppBridge;
import com.garlelio.plug.internal.legacybridge.LegacySdkBridge;
import com.garlelio.plug.internal.x5bridge.JsAdBridge;
import com.garlelio.plug.internal.x5bridge.JsAppBridge;
import com.garlelio.plug.internal.x5bridge.JsSdkBridge;
import com.tencent.smtt.sdk.WebView;

/**
 * Puts the plug-in's three JavaScript interfaces into an app's own X5 or system WebView.
 */
public class JsBridge {

    /** Set by SdkCore at every init; ZjJSSdk hands it to the page. */
    public static String sdkKey;

    public static void register(Activity activity, Object webView) {
        // Read once here, so bridges already registered keep the uuid they were given.
        String uuid = ConfigManager.getInstance().getUuid();
        // The X5 check comes first; an object that matches neither type gets no interfaces.
        if (webView instanceof WebView) {
            WebView x5 = (WebView) webView;
            x5.addJavascriptInterface(new JsSdkBridge(x5, "", "", uuid, null), "ZjJSSdk");
            x5.addJavascriptInterface(new JsAdBridge(activity, x5, "", null), "ZjJSAdSdk");
            x5.addJavascriptInterface(new JsAppBridge(activity, x5, "", null), "ZjJSAppSdk");
        } else if (webView instanceof android.webkit.WebView) {
            android.webkit.WebView system = (android.webkit.WebView) webView;
            system.addJavascriptInterface(new LegacySdkBridge(system, "", "", uuid, null), "ZjJSSdk");
            system.addJavascriptInterface(new LegacyAdBridge(activity, system, "", null), "ZjJSAdSdk");
            system.addJavascriptInterface(new LegacyAppBridge(activity, system, "", null), "ZjJSAppSdk");
        }
    }

    public static void unregister(Object webView) {
        // These names must stay the same as the ones register uses, or removal misses an
        // interface.
        for (String name : new String[]{"ZjJSSdk", "ZjJSAdSdk", "ZjJSAppSdk"}) {
            if (webView instanceof WebView) {
                ((WebView) webView).removeJavascriptInterface(name);
            } else if (webView instanceof android.webkit.WebView) {
                ((android.webkit.WebView) webView).removeJavascriptInterface(name);
            }
        }
    }
}
