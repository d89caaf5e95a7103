package com.garlelio.plug.internal.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * The file chooser both helpers share: X5's ValueCallback extends the system one, so one pending
 * callback serves either WebView. The page's activity delivers the pick with request code 40004.
 */
class FileChooser {

    /**
     * Only one pick can be pending; opening again replaces the earlier callback without answering
     * it.
     */
    static ValueCallback<Uri[]> pending;

    static boolean open(Activity activity, ValueCallback<Uri[]> callback) {
        pending = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, 40004);
        // True tells the WebView the chooser is handled and its callback will be answered.
        return true;
    }

    static void deliver(Intent data) {
        if (pending != null) {
            Uri uri = data != null ? data.getData() : null;
            // A cancelled pick still answers, with null, so the page's pending request completes.
            pending.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            // Cleared so a late or repeated result is ignored.
            pending = null;
        }
    }
}
