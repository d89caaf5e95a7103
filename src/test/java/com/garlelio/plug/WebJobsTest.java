package com.garlelio.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garlelio.absdk.R;
import com.garlelio.absdk.activity.ExtActivity;
import com.garlelio.absdk.api.v2.h5.H5AdLoadListener;
import com.garlelio.absdk.api.v2.mini.MiniProgramAdLoadListener;
import com.garlelio.absdk.api.v2.tube.TubeAdConfig;
import com.garlelio.absdk.api.v2.tube.TubeAdLoadListener;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.jsbridge.BaseSdkBridge;
import com.garlelio.plug.internal.legacybridge.LegacyAdBridge;
import com.garlelio.plug.internal.legacybridge.LegacyAppBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdServer;

/** Through Api: tube and h5 pages, the mini program, the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback names in arrival order; openedPage requires this to be exactly ["show"] before it
     * builds the page.
     */
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    /**
     * Set by openedPage so a test can still read the Intent's extras after the page is built.
     */
    private Intent started;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Blocks until init reports success, so every test starts from an initialised SDK that
        // points at this test's server.
        TestSupport.initApi(app);
        // SdkCore outlives Robolectric's per-test Application; pages start from the current one.
        SdkCore.getInstance().appContext = app;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The WebView is taken to be the first child of the content frame; if another view sits there,
     * the cast throws.
     */
    static WebView webViewOf(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The ExtActivity that Api started, built, after checking it loads url. */
    private ExtActivity openedPage(String url) {
        assertEquals(Arrays.asList("show"), events);
        // getNextStartedActivity consumes the Intent, so only the first page that Api started is
        // inspected here.
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(ExtActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, which is what makes the page build its WebView
        // and load the URL checked below.
        ExtActivity page = Robolectric.buildActivity(ExtActivity.class, started).setup().get();
        assertEquals(url, shadowOf(webViewOf(page)).getLastLoadedUrl());
        return page;
    }

    @Test
    public void h5AdOpensTheSlotPageWithTheAppIdAndReportsItsClose() {
        // The app id "app-1" passed here must reach the page as the appId query parameter, as the
        // URL check below shows.
        new Api().h5Ad("h5", "app-1", new H5AdLoadListener() {
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdClose() { events.add("close"); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
        });
        // waitFor idles the main looper while it polls, so a show callback that Api posts to the
        // looper can arrive.
        TestSupport.waitFor("h5 shown", () -> !events.isEmpty());
        ExtActivity page = openedPage("https://example.com/h5?appId=app-1");
        // The h5 page gets an empty title, unlike the tube page, which takes its title from
        // TubeAdConfig.
        assertEquals("", page.getTitle().toString());
        // The back key alone must report close right away and finish the page; no looper idling
        // happens before the asserts.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("show", "close"), events);
        assertTrue(page.isFinishing());
    }

    @Test
    public void tubeAdOpensATitledTubePageAndReportsItsCloseButton() {
        new Api().tubeAd("tube", new TubeAdConfig("Videos"), new TubeAdLoadListener() {
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdClose() { events.add("close"); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
        });
        TestSupport.waitFor("tube shown", () -> !events.isEmpty());
        ExtActivity page = openedPage("https://example.com/tube");
        assertEquals("Videos", page.getTitle().toString());
        // The slot id travels in the Intent's "h" extra.
        assertEquals("tube", started.getStringExtra("h"));
        // Here the page is closed through the menu's close item rather than the back key, and
        // close must still be reported.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.ab_menu_close));
        assertEquals(Arrays.asList("show", "close"), events);
        assertTrue(page.isFinishing());
    }

    @Test
    public void miniProgramFailsWhenWeChatDoesNotTakeTheRequest() {
        new Api().miniProgram("mini", new MiniProgramAdLoadListener() {
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
        });
        TestSupport.waitFor("mini answered", () -> !events.isEmpty());
        // Only the error is reported; there is no show before it.
        assertEquals(Arrays.asList("error 992010"), events);
    }

    @Test
    public void jsBridgeReachesAnAppWebViewUntilUnregistered() throws Exception {
        // A plain Activity hosts the WebView, so no SDK page is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        new Api().registerJSBridge(activity, webView);
        BaseSdkBridge sdk = (BaseSdkBridge) shadowOf(webView).getJavascriptInterface("ZjJSSdk");
        // getSdkInfo returns JSON whose appId is the one from the served config.
        assertEquals(TestSupport.appId(), new JSONObject(sdk.getSdkInfo()).getString("appId"));
        assertTrue(shadowOf(webView).getJavascriptInterface("ZjJSAdSdk") instanceof LegacyAdBridge);
        assertTrue(shadowOf(webView).getJavascriptInterface("ZjJSAppSdk") instanceof LegacyAppBridge);
        new Api().unregisterJSBridge(webView);
        // Unregistering must remove all three names, not only the main "ZjJSSdk" bridge.
        for (String name : new String[]{"ZjJSSdk", "ZjJSAdSdk", "ZjJSAppSdk"}) {
            assertNull(shadowOf(webView).getJavascriptInterface(name));
        }
    }
}
