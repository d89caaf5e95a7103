/*
 * Robolectric tests that drive the public Api end to end for interstitial, native, native express
 * and draw ads. Each test runs against a server started in setUp, with fills seeded through
 * AdFill. A test waits for its load listener, attaches the shared recorder, shows or binds the ad,
 * clicks tagged views and checks the exact ordered event list. tearDown stops the server and
 * clears the fills, so one test's entries never reach the next.
 */
package com.garlelio.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlelio.absdk.api.v2.AdInteractionListener;
import com.garlelio.absdk.api.v2.draw.DrawAd;
import com.garlelio.absdk.api.v2.draw.DrawAdLoadListener;
import com.garlelio.absdk.api.v2.express.NativeExpressAd;
import com.garlelio.absdk.api.v2.express.NativeExpressAdLoadListener;
import com.garlelio.absdk.api.v2.interstitial.InterstitialAd;
import com.garlelio.absdk.api.v2.interstitial.InterstitialAdLoadListener;
import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.garlelio.absdk.api.v2.nativead.NativeAdContainer;
import com.garlelio.absdk.api.v2.nativead.NativeAdLoadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AdFill;
import standin.AdServer;

/** Through Api: the slot's best ad reaches the app, is shown and reports its events. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /**
     * Events in the order their callbacks arrive. Tests compare it to a whole list, so any extra
     * or repeated callback fails them.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * An AtomicReference, so the polling in awaitAd sees a value set on whatever thread runs the
     * listener.
     */
    private final AtomicReference<Object> loaded = new AtomicReference<>();
    private AdServer server;
    private Activity activity;
    private ViewGroup content;
    private View adView;

    /** Records the ad's events; a rendered ad's view goes into the activity. */
    private final AdInteractionListener recorder = new AdInteractionListener() {
        @Override public void onAdShow() { events.add("show"); }
        @Override public void onAdClick() { events.add("click"); }
        @Override public void onAdClose() { events.add("close"); }
        @Override public void onAdError(int code, String message) { events.add("error " + code); }
        @Override public void onAdViewReady(View view) {
            // Kept so the express and draw tests can click the rendered view and find its close
            // control.
            adView = view;
            content.addView(view);
        }
    };

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.initApi(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        server.stop();
        AdFill.clear();
    }

    private Object awaitAd() {
        // The wait also ends on the first event, so a load error recorded as "error <code>" stops
        // it early. The assertion below then fails with the events list as its message.
        TestSupport.waitFor("the ad", () -> loaded.get() != null || !events.isEmpty());
        assertNotNull(events.toString(), loaded.get());
        return loaded.get();
    }

    @Test
    public void interstitialAdIsShownClickedAndClosed() {
        // The only fill for this slot, so this entry is the one the interstitial load can return.
        AdFill.put("interstitial-zj", 120, "Card");
        new Api().interstitialAd(activity, "interstitial", null, true, new InterstitialAdLoadListener() {
            @Override public void onInterstitialAdLoad(InterstitialAd ad) { loaded.set(ad); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
        });
        InterstitialAd ad = (InterstitialAd) awaitAd();
        ad.setInteractionListener(recorder);
        ad.showAd(activity);
        // The title and close views are found by tag under content, and clicking them in this
        // order gives click then close.
        content.findViewWithTag("title").performClick();
        content.findViewWithTag("close").performClick();
        TestSupport.waitFor("close", () -> events.contains("close"));
        // Exactly these three, in order: one show from showAd, one click from the title and one
        // close from the close button.
        assertEquals(Arrays.asList("show", "click", "close"), events);
    }

    @Test
    public void nativeAdOfTheBestNetworkIsBoundAndClicked() {
        // Two fills for the same slot. The one given 80 is expected to win over the one given 50,
        // so the loaded ad's title is "Baidu ad".
        AdFill.put("native-jutui", 50, "JuTui ad");
        AdFill.put("native-baidu", 80, "Baidu ad");
        // the short form: no activity, height and count unset
        new Api().nativeAd("native", 300, new NativeAdLoadListener() {
            @Override public void onNativeAdLoad(List<NativeAd> ads) { loaded.set(ads); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
        });
        @SuppressWarnings("unchecked") List<NativeAd> ads = (List<NativeAd>) awaitAd();
        // Although two entries filled, only the single winning ad is delivered.
        assertEquals(1, ads.size());
        NativeAd ad = ads.get(0);
        assertEquals("Baidu ad", ad.getTitle());
        ad.setInteractionListener(recorder);
        NativeAdContainer container = new NativeAdContainer(activity);
        TextView button = new TextView(activity);
        container.addView(button);
        content.addView(container);
        // Only the button is registered as clickable, so its click is what reports the click
        // event. The container is already in content before binding.
        ad.bindToView(activity, container, Collections.<View>singletonList(button), null, null);
        // Binding alone produces show. The test waits for it before clicking so the expected order
        // holds.
        TestSupport.waitFor("show", () -> events.contains("show"));
        button.performClick();
        assertEquals(Arrays.asList("show", "click"), events);
    }

    @Test
    public void nativeExpressAdViewIsShownClickedAndClosed() {
        AdFill.put("express-baidu", 60, "Express ad");
        new Api().nativeExpressAd(activity, "express", 300, 200, 1, false, new NativeExpressAdLoadListener() {
            @Override public void onNativeExpressAdLoad(List<NativeExpressAd> ads) { loaded.set(ads.get(0)); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
        });
        NativeExpressAd ad = (NativeExpressAd) awaitAd();
        ad.setInteractionListener(recorder);
        ad.showAd(activity);
        TestSupport.waitFor("show", () -> events.contains("show"));
        // A click on the root view, then on its child tagged "close", gives click then close.
        adView.performClick();
        adView.findViewWithTag("close").performClick();
        assertEquals(Arrays.asList("show", "click", "close"), events);
    }

    @Test
    public void drawAdViewIsShownAndClicked() {
        AdFill.put("draw-baidu", 70, "Draw ad");
        new Api().drawAd("draw", 300, 500, 0, new DrawAdLoadListener() {
            @Override public void onDrawAdLoad(List<DrawAd> ads) { loaded.set(ads.get(0)); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
        });
        DrawAd ad = (DrawAd) awaitAd();
        ad.setInteractionListener(recorder);
        ad.showAd(activity);
        TestSupport.waitFor("show", () -> events.contains("show"));
        // The draw ad has no close step here, so only show and click are expected.
        adView.performClick();
        assertEquals(Arrays.asList("show", "click"), events);
    }
}
