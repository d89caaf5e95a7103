/*
 * Adapts the shared SDK bridge for X5 pages and forwards se, testId and uuid to the base
 * constructor.
 */
package com.garlelio.plug.internal.x5bridge;

import com.garlelio.plug.internal.jsbridge.BaseSdkBridge;
import com.tencent.smtt.sdk.WebView;

/**
 * "ZjJSSdk" for an X5 WebView.
 */
public class JsSdkBridge extends BaseSdkBridge {

    public JsSdkBridge(WebView webView, String se, String testId, String uuid, String callbackId) {
        super(se, testId, uuid);
    }
}
