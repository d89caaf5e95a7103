package com.garlelio.plug.internal.legacybridge;

import android.webkit.WebView;

import com.garlelio.plug.internal.jsbridge.BaseSdkBridge;

/**
 * "ZjJSSdk" for a system WebView (LegacyWebView or an app's own).
 */
public class LegacySdkBridge extends BaseSdkBridge {

    /**
     * Neither the WebView nor callbackId is kept; the page info needs neither.
     */
    public LegacySdkBridge(WebView webView, String se, String testId, String uuid, String callbackId) {
        super(se, testId, uuid);
    }
}
