/*
 * Opens ExtActivity pages through ActivityLauncher.startH5Page and checks the page's lifecycle,
 * URL rewriting, back key handling and its two JS bridges, ZjJSAdSdk and ZjJSAppSdk, through
 * Robolectric's shadow WebView. Each test first initialises Api against a fresh local server.
 * start registers a callback that records every status the page reports, then builds the activity
 * from the intent the launcher started. Bridge results reach the page as evaluated calls to
 * window.ZjJSAdSdkEvent, and tests wait for them because they are delivered later.
 */
package com.garlelio.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.garlelio.absdk.activity.ExtActivity;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.jsbridge.BaseAdBridge;
import com.garlelio.plug.internal.jsbridge.BaseAppBridge;
import com.garlelio.plug.internal.webpage.ActivityLauncher;
import com.garlelio.plug.internal.webpage.H5PageLifeCycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AdFill;
import standin.AdServer;

/** The rules of the H5 page (system WebView, config x5 = 0) and its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class H5PageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Statuses in the order the page reports them. The tests below see a single 1 when a page
     * closes.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private AdServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.initApi(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * registerCallback returns an id that travels with the launch, so the page reports to this
     * callback, which returns null.
     */
    private ActivityController<ExtActivity> start(String url) {
        String callbackId = H5PageLifeCycle.registerCallback((status, result) -> {
            statuses.add(status);
            return null;
        });
        ActivityLauncher.startH5Page(app, url, "", "", "", false, "page", callbackId);
        // The launch only records an intent on the shadow application; buildActivity with setup
        // then runs that intent through create, start and resume.
        return Robolectric.buildActivity(ExtActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private ExtActivity open(String url) {
        return start(url).get();
    }

    /**
     * Sends a back key-down straight to the activity, as a hardware press would.
     */
    private static void back(Activity page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void anEmptyUrlClosesThePageAtOnce() {
        // An empty URL finishes the page during setup and reports status 1 exactly once.
        assertTrue(open("").isFinishing());
        assertEquals(Collections.singletonList(1), statuses);
    }

    @Test
    public void thePageStaysAliveWhileTheUserIsAwayAndIsReleasedAtDestroy() {
        ActivityController<ExtActivity> page = start("https://example.com/p");
        // webViewOf finds the page's WebView, and its shadow records whether destroy was called.
        ShadowWebView webView = shadowOf(WebJobsTest.webViewOf(page.get()));
        // A full background-and-return cycle must leave the WebView alive; only destroy releases
        // it.
        page.pause().stop().restart().start().resume();
        assertFalse(webView.wasDestroyCalled());
        page.pause().stop().destroy();
        assertTrue(webView.wasDestroyCalled());
    }

    @Test
    public void httpTurnsHttpsOnlyAfterAReset() {
        assertEquals("http://example.com/p", shadowOf(WebJobsTest.webViewOf(open("http://example.com/p"))).getLastLoadedUrl());
        SdkCore.getInstance().resetFlag = true;
        // The same http URL loads unchanged before resetFlag is set, and as https afterwards.
        assertEquals("https://example.com/p", shadowOf(WebJobsTest.webViewOf(open("http://example.com/p"))).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackBeforeClosing() {
        ExtActivity page = open("https://example.com/p");
        ShadowWebView webView = shadowOf(WebJobsTest.webViewOf(page));
        // With history, back only navigates within the WebView and reports nothing. Without
        // history, back closes the page and reports 1.
        webView.setCanGoBack(true);
        back(page);
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(page.isFinishing());
        assertTrue(statuses.isEmpty());
        webView.setCanGoBack(false);
        back(page);
        assertTrue(page.isFinishing());
        assertEquals(Collections.singletonList(1), statuses);
    }

    @Test
    public void permissionAskedByThePageIsAnsweredToThePage() {
        ExtActivity page = open("https://example.com/p");
        WebView webView = WebJobsTest.webViewOf(page);
        ((BaseAdBridge) shadowOf(webView).getJavascriptInterface("ZjJSAdSdk")).requestPermission("android.permission.CAMERA");
        // The page's request turns into a runtime permission request with request code 40003.
        assertEquals(40003, shadowOf(page).getLastRequestedPermission().requestCode);
        // Feeding the grant back under that same code is what produces the page's "permission"
        // event with "true".
        page.onRequestPermissionsResult(40003, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor("permission event", () -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        assertEquals("window.ZjJSAdSdkEvent(\"permission\",\"true\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void adAskedByThePageReportsToThePage() {
        // A ZJ fill at price 120 titled "Card" lets the interstitial asked for by the page load.
        AdFill.put("interstitial-zj", 120, "Card");
        ExtActivity page = open("https://example.com/p");
        ShadowWebView webView = shadowOf(WebJobsTest.webViewOf(page));
        ((BaseAdBridge) webView.getJavascriptInterface("ZjJSAdSdk")).interstitialAd("interstitial");
        String shown = "window.ZjJSAdSdkEvent(\"show\",\"interstitial\")";
        TestSupport.waitFor("show event", () -> shown.equals(webView.getLastEvaluatedJavascript()));
        // The close control is found by its "close" tag under the activity's content view.
        page.findViewById(android.R.id.content).findViewWithTag("close").performClick();
        String closed = "window.ZjJSAdSdkEvent(\"close\",\"interstitial\")";
        TestSupport.waitFor("close event", () -> closed.equals(webView.getLastEvaluatedJavascript()));
    }

    @Test
    public void subPageResultReachesThePageThatOpenedIt() {
        ExtActivity page = open("https://example.com/p");
        WebView webView = WebJobsTest.webViewOf(page);
        ((BaseAppBridge) shadowOf(webView).getJavascriptInterface("ZjJSAppSdk")).openPage("https://example.com/sub", "Sub");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // openPage starts the sub-page for a result with request code 40005.
        assertEquals(40005, started.requestCode);
        ExtActivity sub = Robolectric.buildActivity(ExtActivity.class, started.intent).setup().get();
        WebView subView = WebJobsTest.webViewOf(sub);
        assertEquals("https://example.com/sub", shadowOf(subView).getLastLoadedUrl());
        ((BaseAppBridge) shadowOf(subView).getJavascriptInterface("ZjJSAppSdk")).close("paid", "ok");
        assertTrue(sub.isFinishing());
        Intent result = shadowOf(sub).getResultIntent();
        // Robolectric does not route results between activities, so the sub-page's result code and
        // intent are handed to the opener by hand. The opener then passes them to its page as the
        // ("paid","ok") event.
        shadowOf(page).receiveResult(started.intent, shadowOf(sub).getResultCode(), result);
        TestSupport.waitFor("sub-page event", () -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        assertEquals("window.ZjJSAdSdkEvent(\"paid\",\"ok\")", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
