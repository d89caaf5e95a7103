package com.garlelio.plug.internal.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * The system WebView that H5PageLifeCycle uses when the X5 kernel is switched off.
 */
public class LegacyWebView extends WebView {

    /**
     * The only constructor, so this view cannot be inflated from XML.
     */
    public LegacyWebView(Context context) {
        super(context);
    }
}
