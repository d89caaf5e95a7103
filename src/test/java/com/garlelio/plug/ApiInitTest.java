/*
 * Drives SDK initialisation through Api against a local AdServer, or against a raw HttpServer, and
 * checks what reaches the app's listener: success, the backend's failure code, or 990002 when the
 * config cannot be decoded. SdkCore and ConfigManager are singletons that outlive a test. Each
 * test therefore clears sdkReady first and uses its own app id, so configs saved by earlier tests
 * are not shared. The listener writes one string into result, and awaitResult waits on that
 * string. Restart tests clear sdkReady, the in-memory config and result, then start again and look
 * only at the requests sent after that point.
 */
package com.garlelio.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garlelio.absdk.GarleLio;
import com.garlelio.absdk.api.v2.interstitial.InterstitialAd;
import com.garlelio.absdk.api.v2.interstitial.InterstitialAdLoadListener;
import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.garlelio.absdk.api.v2.nativead.NativeAdLoadListener;
import com.garlelio.plug.internal.config2.ConfigManager;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.setup.InitConfig;
import com.sun.net.httpserver.HttpServer;
import com.zj.ads.core.JuTuiAdSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.AdServer;

/** Init through Api reaches the app's listener with success or the path's failure code. */
@RunWith(RobolectricTestRunner.class)
public class ApiInitTest {

    /**
     * The Robolectric application, used as the Context for every init in this class.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds "ok" or "fail <code>" from whichever listener answered. It stays null until init
     * answers, and awaitResult relies on that.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    /**
     * A test starts the AdServer, the raw garbage server, or neither, so stop checks both for
     * null.
     */
    private AdServer server;
    private HttpServer garbage;

    /**
     * Folds both callbacks into one string so that a single assertEquals checks both the outcome
     * and the code. For example, initFail(422, ...) becomes "fail 422".
     */
    private final GarleLio.SdkInitListener listener = new GarleLio.SdkInitListener() {
        @Override public void initSuccess() { result.set("ok"); }
        @Override public void initFail(int code, String msg) { result.set("fail " + code); }
    };

    /** The SDK's singletons outlive a test; each test uses its own app id so no config is shared. */
    @Before
    public void freshStart() {
        // Clears the ready flag a previous test may have left set, so init runs its full path
        // again.
        SdkCore.getInstance().sdkReady = false;
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        if (garbage != null) garbage.stop(0);
    }

    /**
     * Returns the first answer stored by the listener; a second answer would overwrite it.
     */
    private String awaitResult() {
        TestSupport.waitFor("init's answer", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void initFetchesTheConfigAndStartsTheNetworks() {
        // The server knows only the app id "app-init" and serves it the example data.
        server = AdServer.start("app-init", TestSupport.exampleData());
        new Api().init(app, "app-init", listener);
        assertEquals("ok", awaitResult());
        assertTrue(JuTuiAdSdk.isInitComplete());
        // Reading the interstitial setting back shows that the fetched config reached
        // ConfigManager; -1 is what comes back when the key is missing.
        assertEquals(2, ConfigManager.getInstance().getConfigInt("interstitial", -1));
        String first = server.requests().get(0);
        // The first request must be the config GET, with app_id as the first parameter and a ver
        // parameter. The request line is the assertion message, so a failure shows what was sent.
        assertTrue(first, first.startsWith("GET /config?app_id=app-init&") && first.contains("&ver="));
        // The sdk_started report shows that the config's events were uploaded after init
        // succeeded.
        TestSupport.waitFor("the config's events", () -> server.reports().toString().contains("sdk_started"));
    }

    @Test
    public void initFailsWithTheBackendsCodeForAnUnknownApp() throws Exception {
        server = AdServer.start("app-known", TestSupport.exampleData());
        // The JSON form of init is used with an app id the server does not know; the backend's 422
        // passes straight through as the init failure code.
        new Api().init(app, new JSONObject().put("app_id", "app-unknown"), listener);
        assertEquals("fail 422", awaitResult());
    }

    @Test
    public void initFailsWith990002WhenTheConfigCannotBeDecoded() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back from getAddress below.
        garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", ex -> {
            // A 200 response whose body is not a config, so the failure comes from decoding rather
            // than from HTTP.
            byte[] body = "not a config!".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        garbage.start();
        // Points the SDK's backend at this server through the garlelio.server system property.
        System.setProperty("garlelio.server", "http://127.0.0.1:" + garbage.getAddress().getPort());
        new Api().init(app, "app-garbled", listener);
        assertEquals("fail 990002", awaitResult());
    }

    @Test
    public void secondStartReusesTheCachedConfig() throws Exception {
        server = AdServer.start("app-cache", TestSupport.exampleData());
        new Api().init(app, "app-cache", listener);
        assertEquals("ok", awaitResult());
        // The config files are written before the events are uploaded.
        TestSupport.waitFor("the config's files", () -> server.reports().toString().contains("sdk_started"));
        // The app starts again: fresh SDK state, the files and preferences stay.
        SdkCore.getInstance().sdkReady = false;
        // Dropping the in-memory config forces the second start to work from the saved files and
        // preferences.
        ConfigManager.getInstance().adConfig = null;
        // Requests up to here belong to the first run; the sublist below starts at this index.
        int before = server.requests().size();
        // Reset so that awaitResult waits for the second start's answer rather than returning the
        // first "ok".
        result.set(null);
        Api api = new Api();
        // The second start is split into initWithoutStart followed by start, and its listener maps
        // to the same result strings.
        api.initWithoutStart(app, new JSONObject().put("app_id", "app-cache"));
        api.start(new GarleLio.OnStartListener() {
            @Override public void onStartSuccess() { result.set("ok"); }
            @Override public void onStartFailed(int code, String msg) { result.set("fail " + code); }
        });
        assertEquals("ok", awaitResult());
        List<String> sent = server.requests().subList(before, server.requests().size());
        // The config request carries the saved version v1, and no /conf? request follows, so the
        // cached config was reused rather than downloaded again.
        assertTrue(sent.toString(), sent.get(0).startsWith("GET /config?") && sent.get(0).endsWith("&ver=v1"));
        assertFalse(sent.toString(), sent.toString().contains("/conf?"));
        // The splash value comes from the config restored from the cached files.
        assertEquals(8, ConfigManager.getInstance().getConfigInt("splash", -1));
    }

    @Test
    public void adRequestDuringInitStartsNoSecondInit() {
        server = AdServer.start("app-busy", TestSupport.exampleData());
        // Successes are counted rather than stored, so a second init answering would show up as 2.
        AtomicInteger successes = new AtomicInteger();
        new Api().init(app, "app-busy", new GarleLio.SdkInitListener() {
            @Override public void initSuccess() { successes.incrementAndGet(); }
            @Override public void initFail(int code, String msg) { result.set("fail " + code); }
        });
        AtomicReference<String> ad = new AtomicReference<>();
        // The ad request is issued right after init, while init is still running.
        new Api().nativeAd("native", 300, new NativeAdLoadListener() {
            @Override public void onNativeAdLoad(List<NativeAd> ads) { ad.set("loaded"); }
            @Override public void onError(int code, String message) { ad.set("error " + code); }
        });
        TestSupport.waitFor("both answers", () -> successes.get() > 0 && ad.get() != null);
        assertEquals(1, successes.get());
        assertNull(result.get());
        // Exactly one config fetch shows that the ad request joined the running init instead of
        // starting its own.
        long configs = server.requests().stream().filter(r -> r.startsWith("GET /config?")).count();
        assertEquals(1, configs);
    }

    @Test
    public void adRequestBeforeInitRestoresTheSavedInitConfig() throws Exception {
        server = AdServer.start("app-saved", TestSupport.exampleData());
        // An earlier run saved its init config; this run asks for an ad before any init.
        SdkCore core = SdkCore.getInstance();
        // SdkCore gets a context just long enough for InitConfig.apply to save, then loses it
        // again. The ad request therefore starts with no context and no init done.
        core.appContext = app;
        new InitConfig("app-saved").apply();
        core.appContext = null;
        AtomicInteger code = new AtomicInteger();
        new Api().interstitialAd(null, "no-such-slot", null, false, new InterstitialAdLoadListener() {
            @Override public void onInterstitialAdLoad(InterstitialAd ad) { }
            @Override public void onError(int c, String message) { code.set(c); }
        });
        // The listener stores the code it receives, so 0 means no answer yet.
        TestSupport.waitFor("the ad request's answer", () -> code.get() != 0);
        // Init ran with the saved config, then the slot lookup answered.
        assertEquals(991001, code.get());
        assertEquals("app-saved", core.getAppId());
    }

    @Test
    public void adRequestsWithASavedConfigWithoutAppIdAreAnswered() throws Exception {
        SdkCore core = SdkCore.getInstance();
        core.appContext = app;
        // Saves an InitConfig whose app id is empty, so the restored init has no app to fetch for.
        new InitConfig("").apply();
        core.appContext = null;
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // Each request is awaited before the next is sent, so the second sees whatever state the
        // first left behind.
        for (int i = 0; i < 2; i++) {
            new Api().interstitialAd(null, "interstitial", null, false, new InterstitialAdLoadListener() {
                @Override public void onInterstitialAdLoad(InterstitialAd ad) { }
                @Override public void onError(int c, String message) { codes.add(c); }
            });
            // A fresh final copy of the count is made because the lambda cannot capture the loop
            // variable.
            int answers = i + 1;
            TestSupport.waitFor("the ad request's answer", () -> codes.size() == answers);
        }
        assertEquals(Arrays.asList(990004, 990004), codes);
        // Both requests got 990004, and no init is left marked as in progress after them.
        assertFalse(core.initializing);
    }
}
