/*
 * One Robolectric test of the X5 path. It copies the example config, sets values.x5 to "1", serves
 * that copy and initialises through Api. It then opens a page through ActivityLauncher and checks
 * that the page holds an X5 WebView. It checks the URL loaded and the ad bridge attached on the
 * system WebView underneath. Last, it registers and unregisters Api's JS bridge on an X5 WebView
 * that the test creates itself.
 */
package com.garlelio.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.garlelio.absdk.activity.ExtActivity;
import com.garlelio.plug.internal.webpage.ActivityLauncher;
import com.garlelio.plug.internal.x5bridge.JsAdBridge;
import com.garlelio.plug.internal.x5bridge.JsSdkBridge;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.AdServer;

/** Config x5 = 1: pages and the app's bridge use the X5 WebView (here on its system fallback). */
@RunWith(RobolectricTestRunner.class)
public class X5PageTest {

    /**
     * Here the X5 WebView runs on a system android.webkit.WebView, which getView returns;
     * Robolectric's shadow of that view records the loaded URL and the JavaScript interfaces.
     */
    private static ShadowWebView systemViewOf(WebView x5) {
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    @Test
    public void x5ConfigOpensPagesAndBridgesInX5() throws Exception {
        JSONObject data = TestSupport.exampleData();
        // exampleData re-reads the file on each call, so this edit changes only this test's copy.
        data.getJSONObject("values").put("x5", "1");
        AdServer server = TestSupport.startServer(data);
        TestSupport.initApi(RuntimeEnvironment.getApplication());
        // Opens the page directly rather than through Api; the X5 choice must therefore come from
        // the config loaded by init, not from the caller.
        ActivityLauncher.startH5Page(RuntimeEnvironment.getApplication(), "https://example.com/x5", "", "", "", false, "page", null);
        Activity page = Robolectric.buildActivity(ExtActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Unlike WebJobsTest, the content frame's first child is the X5 WebView, not a system one.
        WebView x5 = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/x5", systemViewOf(x5).getLastLoadedUrl());
        assertTrue(systemViewOf(x5).getJavascriptInterface("ZjJSAdSdk") instanceof JsAdBridge);

        WebView appView = new WebView(page);
        new Api().registerJSBridge(page, appView);
        // With x5 on, the bridge is x5bridge's JsSdkBridge, attached to the system view under the
        // X5 one.
        assertTrue(systemViewOf(appView).getJavascriptInterface("ZjJSSdk") instanceof JsSdkBridge);
        new Api().unregisterJSBridge(appView);
        assertNull(systemViewOf(appView).getJavascriptInterface("ZjJSSdk"));
        server.stop();
    }
}
