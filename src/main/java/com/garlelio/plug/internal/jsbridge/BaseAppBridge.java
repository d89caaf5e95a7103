package com.garlelio.plug.internal.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.garlelio.plug.internal.webpage.ActivityLauncher;
import com.garlelio.plug.internal.webpage.H5PageLifeCycle;

/**
 * "ZjJSAppSdk": opens a sub-page for a result (request code 40005) and lets a page close itself,
 * handing "event"/"msg" back to the page that opened it, which receives them as ZjJSAdSdkEvent.
 */
public abstract class BaseAppBridge {

    public final Activity activity;
    public final String testId;
    public final String callbackId;

    protected BaseAppBridge(Activity activity, String testId, String callbackId) {
        this.activity = activity;
        this.testId = testId;
        this.callbackId = callbackId;
    }

    @JavascriptInterface
    public void openPage(String url, String title) {
        Bundle bundle = new Bundle();
        // The page gets the url under "a" and this page's test id under "c".
        bundle.putString("a", url);
        bundle.putString("c", testId);
        ActivityLauncher.launchExtActivityForResult(activity, H5PageLifeCycle.class, bundle, title, 40005);
    }

    @JavascriptInterface
    public void close(String event, String msg) {
        // The result must be set before finish() so the opener's onActivityResult receives event
        // and msg.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("event", event).putExtra("msg", msg));
        // As H5PageLifeCycle.finishPage: the opener of an ad page learns that it closed.
        H5PageLifeCycle.invokeCallback(callbackId, 1, null);
        activity.finish();
    }
}
