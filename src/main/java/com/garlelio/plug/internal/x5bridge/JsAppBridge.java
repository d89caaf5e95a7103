/*
 * Adapts the shared app bridge for X5 pages and forwards testId and callbackId to the base
 * constructor.
 */
package com.garlelio.plug.internal.x5bridge;

import android.app.Activity;

import com.garlelio.plug.internal.jsbridge.BaseAppBridge;
import com.tencent.smtt.sdk.WebView;

/**
 * "ZjJSAppSdk" for an X5 WebView.
 */
public class JsAppBridge extends BaseAppBridge {

    public JsAppBridge(Activity activity, WebView webView, String testId, String callbackId) {
        super(activity, testId, callbackId);
    }
}
