/*
 * Prepares a system WebView for an H5 page with JavaScript and DOM storage on, a default
 * WebViewClient so navigation stays in the view, and a chrome client that routes file picks
 * through FileChooser. release stops and destroys the view, and handleFileChooserResult passes the
 * activity's pick back to the page.
 */
package com.garlelio.plug.internal.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.garlelio.plug.internal.widget.LegacyWebView;

/**
 * Sets up and releases the system WebView of an H5 page (the X5 kernel switched off).
 */
public class LegacyWebViewHelper {

    public static void setup(LegacyWebView webView, final Activity activity, String url, String pageType) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // FileChooser keeps this callback until deliver runs. Returning true tells the
                // WebView the request is handled, so the page waits for that answer: a Uri, or
                // null when nothing was picked.
                return FileChooser.open(activity, callback);
            }
        });
    }

    /** Null when the page uses X5. */
    public static void release(@Nullable LegacyWebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    public static void handleFileChooserResult(@Nullable Intent data) {
        FileChooser.deliver(data);
    }
}
