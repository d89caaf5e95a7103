/*
 * Runs ad requests through Api, with fills set in AdFill, and checks the pipeline's rules. The
 * winner's network gets its own price and the runner-up's, no fill ends in onError, unknown or
 * mistyped slots are rejected, show failures reach the app, and retired ad types answer at once.
 * Every listener appends to ads or errors, and await returns once either list is non-empty, so a
 * test waits for more than one answer only by its own condition. tearDown clears AdFill so that
 * fills do not carry into the next test.
 */
package com.garlelio.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.garlelio.absdk.api.v2.AdInteractionListener;
import com.garlelio.absdk.api.v2.draw.DrawAd;
import com.garlelio.absdk.api.v2.draw.DrawAdLoadListener;
import com.garlelio.absdk.api.v2.interstitial.InterstitialAd;
import com.garlelio.absdk.api.v2.interstitial.InterstitialAdLoadListener;
import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.garlelio.absdk.api.v2.nativead.NativeAdLoadListener;
import com.garlelio.plug.internal.nativead.BaiduNativeAd;
import com.garlelio.plug.internal.nativead2.NativeAdWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdFill;
import standin.AdServer;

/** Pipeline rules through Api: win notices, no fill, slot checks, show failures. */
@RunWith(RobolectricTestRunner.class)
public class PipelineRulesTest {

    /**
     * Entries are "code message" strings, so assertions check both parts.
     */
    private final List<String> errors = new ArrayList<>();
    private final List<Object> ads = new ArrayList<>();
    private AdServer server;

    private final NativeAdLoadListener nativeListener = new NativeAdLoadListener() {
        @Override public void onNativeAdLoad(List<NativeAd> list) { ads.addAll(list); }
        // The loaded list is added as a whole, so ads.get(0) is the first ad of the answer.
        @Override public void onError(int code, String message) { errors.add(code + " " + message); }
    };
    private final DrawAdLoadListener drawListener = new DrawAdLoadListener() {
        @Override public void onDrawAdLoad(List<DrawAd> list) { ads.addAll(list); }
        @Override public void onError(int code, String message) { errors.add(code + " " + message); }
    };

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.initApi(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        AdFill.clear();
    }

    private void await() {
        TestSupport.waitFor("an answer", () -> !ads.isEmpty() || !errors.isEmpty());
    }

    @Test
    public void theWinnersNetworkGetsTheWinNoticeWithItsPriceAndTheNextOne() {
        AdFill.put("native-jutui", 50, "JuTui ad");
        AdFill.put("native-baidu", 80, "Baidu ad");
        // JuTui fills at 50 and Baidu at 80, so Baidu wins. Its response's lastWin holds ecpm 80
        // and second_price 50.
        new Api().nativeAd("native", 300, nativeListener);
        await();
        XAdNativeResponse baidu = (XAdNativeResponse) ((BaiduNativeAd) ads.get(0)).nativeResponse;
        assertEquals("{ecpm=80, second_price=50}", String.valueOf(baidu.lastWin));

        // Clearing ads makes await wait for the second answer. JuTui now bids 90 against Baidu's
        // 80, so the JuTui ad wins and its wrapper records 90.
        ads.clear();
        AdFill.put("native-jutui", 90, "JuTui ad");
        new Api().nativeAd("native", 300, nativeListener);
        await();
        assertEquals(Integer.valueOf(90), ((NativeAdWrapper) ads.get(0)).adData.lastWinPrice);
    }

    @Test
    public void noFillOnEveryEntryEndsInOnErrorWithTheNetworksCode() {
        // JuTui answers first (20001), Baidu last
        new Api().nativeAd("native", 300, nativeListener);
        // No fills are set, so every network answers no fill. The error carries 403 "no fill", not
        // the 20001 of the first answer.
        await();
        assertEquals("[403 no fill]", errors.toString());
    }

    @Test
    public void anUnknownSlotIs991001AndASlotOfAnotherTypeIs991002() {
        // "nope" is unknown (991001). "express" exists but is not a draw slot (991002), and "draw"
        // asked for as native is rejected the same way.
        new Api().drawAd("nope", 300, 500, 1, drawListener);
        new Api().drawAd("express", 300, 500, 1, drawListener);
        new Api().nativeAd(null, "draw", 300, 0, 0, nativeListener);
        // The assertions below expect the three errors in request order.
        TestSupport.waitFor("three answers", () -> errors.size() == 3);
        assertTrue(errors.get(0).startsWith("991001 "));
        assertTrue(errors.get(1).startsWith("991002 "));
        assertTrue(errors.get(2).startsWith("991002 "));
    }

    @Test
    public void aFailingShowReachesTheAppAs993002() {
        AdFill.put("interstitial-zj", 60, "Card");
        // A real activity is given to the load so that it can fill; the null passed to showAd
        // below makes the show throw.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Api().interstitialAd(activity, "interstitial", null, true, new InterstitialAdLoadListener() {
            @Override public void onInterstitialAdLoad(InterstitialAd ad) { ads.add(ad); }
            @Override public void onError(int code, String message) { errors.add(code + " " + message); }
        });
        await();
        InterstitialAd ad = (InterstitialAd) ads.get(0);
        ad.setInteractionListener(new AdInteractionListener() {
            @Override public void onAdShow() { errors.add("show"); }
            @Override public void onAdClick() {}
            @Override public void onAdClose() {}
            @Override public void onAdError(int code, String message) { errors.add(code + " " + message); }
        });
        // no activity to show in: the card throws
        ad.showAd(null);
        // The error is checked right after showAd without waiting, so it is delivered on the
        // calling thread. There is also no show event.
        assertEquals(1, errors.size());
        // The failure arrives as 993002, with the exception's class name inside the message.
        assertTrue(errors.get(0), errors.get(0).startsWith("993002 -2401_java.lang.NullPointerException"));
    }

    @Test
    public void retiredTypesAnswer992020AtOnce() {
        Api api = new Api();
        // Each retired type calls back with 992020 before returning.
        api.task("task", "slot", (code, message) -> errors.add("task " + code));
        api.news("news", "slot", (code, message) -> errors.add("news " + code));
        api.contentAd("content", 1, (code, message) -> errors.add("content " + code));
        // On the caller's thread, before the main looper runs
        assertEquals(Arrays.asList("task 992020", "news 992020", "content 992020"), errors);
    }
}
