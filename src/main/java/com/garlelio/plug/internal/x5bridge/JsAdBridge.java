/*
 * Runs the shared ad bridge on an X5 WebView and supplies the one engine-specific step the base
 * needs: running a script in the page.
 */
package com.garlelio.plug.internal.x5bridge;

import android.app.Activity;

import com.garlelio.plug.internal.jsbridge.BaseAdBridge;
import com.tencent.smtt.sdk.WebView;

/**
 * "ZjJSAdSdk" for an X5 WebView.
 */
public class JsAdBridge extends BaseAdBridge {

    public JsAdBridge(Activity activity, WebView webView, String testId, String callbackId) {
        super(activity, webView);
    }

    @Override
    protected void evaluate(String script) {
        ((WebView) webView).evaluateJavascript(script, null);
    }
}
