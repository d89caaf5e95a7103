package com.garlelio.plug.internal.legacybridge;

import android.app.Activity;
import android.webkit.WebView;

import com.garlelio.plug.internal.jsbridge.BaseAppBridge;

/**
 * "ZjJSAppSdk" for a system WebView (LegacyWebView or an app's own).
 */
public class LegacyAppBridge extends BaseAppBridge {

    /**
     * The WebView is not kept; opening and closing pages go through the activity.
     */
    public LegacyAppBridge(Activity activity, WebView webView, String testId, String callbackId) {
        super(activity, testId, callbackId);
    }
}
