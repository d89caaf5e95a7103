/*
 * Gives BaseAdBridge a system WebView to run its event scripts in. testId and callbackId are
 * accepted but not stored.
 */
package com.garlelio.plug.internal.legacybridge;

import android.app.Activity;
import android.webkit.WebView;

import com.garlelio.plug.internal.jsbridge.BaseAdBridge;

/**
 * "ZjJSAdSdk" for a system WebView (LegacyWebView or an app's own).
 */
public class LegacyAdBridge extends BaseAdBridge {

    public LegacyAdBridge(Activity activity, WebView webView, String testId, String callbackId) {
        super(activity, webView);
    }

    /**
     * A null callback discards whatever the script returns.
     */
    @Override
    protected void evaluate(String script) {
        ((WebView) webView).evaluateJavascript(script, null);
    }
}
