/*
 * Does the same setup for an X5 WebView: the same settings, a default client that keeps navigation
 * in the view, and file picks routed through the shared FileChooser. The activity completes that
 * chooser's single pending callback through handleFileChooserResult.
 */
package com.garlelio.plug.internal.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Sets up and releases the X5 WebView of an H5 page (config x5 = 1).
 */
public class WebViewHelper {

    public static void setup(WebView webView, final Activity activity, String url, String pageType) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The X5 callback is accepted where FileChooser expects the system type. Returning
                // true keeps the page waiting until deliver answers with one Uri or null.
                return FileChooser.open(activity, callback);
            }
        });
    }

    /** Null when the page uses the system WebView. */
    public static void release(@Nullable WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    public static void handleFileChooserResult(@Nullable Intent data) {
        FileChooser.deliver(data);
    }
}
