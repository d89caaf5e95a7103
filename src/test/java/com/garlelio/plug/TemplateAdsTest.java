/*
 * Loads splash, movie and rewarded ads through Api, with fills from AdFill, and checks how each is
 * drawn: which AdLayout appears, its title, click and close handling, and the order of events
 * reported to the AdInteractionListener. Each test gets a fresh activity and server. listener
 * records events as strings and the load listeners collect ads, so assertions compare whole event
 * sequences. find searches a view tree depth-first, and shown waits for the show event before
 * reading the AdContainerView's adView. The last two tests build AdContainerView directly from an
 * AdConfig to check how express_layout picks the layout, how templates measure, and what a second
 * show and release do to the parent.
 */
package com.garlelio.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.FeedPortraitVideoView;
import com.garlelio.absdk.api.v2.AdInteractionListener;
import com.garlelio.absdk.api.v2.movie.MovieAd;
import com.garlelio.absdk.api.v2.movie.MovieAdLoadListener;
import com.garlelio.absdk.api.v2.rewarded.RewardedAd;
import com.garlelio.absdk.api.v2.rewarded.RewardedAdLoadListener;
import com.garlelio.absdk.api.v2.splash.SplashAd;
import com.garlelio.absdk.api.v2.splash.SplashAdLoadListener;
import com.garlelio.plug.internal.banner.AdContainerView;
import com.garlelio.plug.internal.banner.AdLayout;
import com.garlelio.plug.internal.banner.CardAdLayout;
import com.garlelio.plug.internal.banner.FullAdLayout;
import com.garlelio.plug.internal.banner.InterstitialAdLayout;
import com.garlelio.plug.internal.banner.SplashAdLayout;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.model.AdContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdFill;
import standin.AdServer;

/** Through Api: splash, movie and rewarded ads shown in their templates. */
@RunWith(RobolectricTestRunner.class)
public class TemplateAdsTest {

    /**
     * Events in arrival order, such as "show", "click", "close"; errors appear as "error <code>".
     */
    private final List<String> events = new ArrayList<>();
    private final List<Object> ads = new ArrayList<>();
    /**
     * The activity's application is the one init runs with, so loads and shows share one context.
     */
    private Activity activity;
    private AdServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.initApi(activity.getApplication());
    }

    @After
    public void tearDown() {
        AdFill.clear();
        server.stop();
    }

    private final AdInteractionListener listener = new AdInteractionListener() {
        @Override public void onAdShow() { events.add("show"); }
        @Override public void onAdClick() { events.add("click"); }
        @Override public void onAdClose() { events.add("close"); }
        @Override public void onAdError(int code, String message) { events.add("error " + code); }
        // A reward is recorded as "reward <name> <content>", for example "reward coins 10".
        @Override public void onReward(String name, String content) { events.add("reward " + name + " " + content); }
    };

    /**
     * Rewarded loads answer with a list, and each ad in it is collected.
     */
    private final RewardedAdLoadListener rewardedListener = new RewardedAdLoadListener() {
        @Override public void onRewardedAdLoad(List<RewardedAd> list) { ads.addAll(list); }
        @Override public void onError(int code, String message) { events.add("error " + code); }
    };

    /**
     * Checks the view itself before its children, depth-first, and returns the first match, or
     * null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The activity's content frame, where the movie and rewarded templates are attached.
     */
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The template on screen, after its show event. */
    private AdLayout shown(View root) {
        TestSupport.waitFor("show", () -> events.contains("show"));
        return find(root, AdContainerView.class).adView;
    }

    @Test
    public void splashShowsInTheAppsContainerUntilClosed() {
        // A Baidu splash fill at 50 with the title that the template must show.
        AdFill.put("splash-baidu", 50, "Splash title");
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        new Api().splashAd(activity, "splash", 360, 640, new SplashAdLoadListener() {
            @Override public void onSplashAdLoad(SplashAd ad) { ads.add(ad); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
        });
        TestSupport.waitFor("splash", () -> !ads.isEmpty());
        SplashAd ad = (SplashAd) ads.get(0);
        ad.setInteractionListener(listener);
        ad.showAd(box);
        AdLayout layout = shown(box);
        assertTrue(layout instanceof SplashAdLayout);
        assertEquals("Splash title", layout.titleView.getText().toString());
        // A click on the title counts as an ad click; the close control then empties the app's
        // container.
        layout.titleView.performClick();
        layout.closeView.performClick();
        assertEquals(0, box.getChildCount());
        assertEquals(Arrays.asList("show", "click", "close"), events);
    }

    @Test
    public void movieCoversTheActivityWithSoundUntilClosed() {
        AdFill.put("movie-baidu", 50, "Movie title");
        // Sound is asked for here, and the check below finds the template's video view not muted.
        new Api().movieAd("movie", true, new MovieAdLoadListener() {
            @Override public void onMovieAdLoad(MovieAd ad) { ads.add(ad); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
        });
        TestSupport.waitFor("movie", () -> !ads.isEmpty());
        MovieAd ad = (MovieAd) ads.get(0);
        ad.setInteractionListener(listener);
        // The content child count before showing, so close can be checked to restore it exactly.
        int before = content().getChildCount();
        ad.showAd(activity);
        AdLayout layout = shown(content());
        assertTrue(layout instanceof FullAdLayout);
        assertEquals("Movie title", layout.titleView.getText().toString());
        assertFalse(find(layout.mediaContainer, FeedPortraitVideoView.class).videoMute);
        layout.closeView.performClick();
        assertEquals(before, content().getChildCount());
        assertEquals(Arrays.asList("show", "close"), events);
    }

    @Test
    public void rewardedGivesTheRewardWhenTheVideoCompletes() {
        AdFill.put("rewarded-baidu", 50, "Rewarded title");
        // Reward name "coins", amount "10", autoReward false; the reward event must arrive while
        // the ad is still on screen.
        new Api().rewardedAd(activity, "rewarded", "coins", "10", false, rewardedListener);
        TestSupport.waitFor("rewarded", () -> !ads.isEmpty());
        RewardedAd ad = (RewardedAd) ads.get(0);
        ad.setInteractionListener(listener);
        ad.showAd(activity);
        AdLayout layout = shown(content());
        assertEquals("Rewarded title", layout.titleView.getText().toString());
        TestSupport.waitFor("reward", () -> events.contains("reward coins 10"));
        layout.closeView.performClick();
        // After close, no AdContainerView is left anywhere under the content view.
        assertNull(find(content(), AdContainerView.class));
        assertEquals(Arrays.asList("show", "reward coins 10", "close"), events);
    }

    /** Closes the rewarded ad before its video has played. */
    private void closeRewardedEarly(boolean autoReward) {
        AdFill.put("rewarded-baidu", 50, "Rewarded title");
        // The longer overload carries the same reward with autoReward passed through; exactly one
        // ad is expected from it.
        new Api().rewardedAd(activity, "rewarded", "coins", null, "10", autoReward, rewardedListener, 2);
        TestSupport.waitFor("rewarded", () -> !ads.isEmpty());
        assertEquals(1, ads.size());
        RewardedAd ad = (RewardedAd) ads.get(0);
        ad.setInteractionListener(listener);
        ad.showAd(activity);
        // Closes straight after showing, before the video can complete.
        find(content(), AdContainerView.class).adView.closeView.performClick();
        TestSupport.waitFor("close", () -> events.contains("close"));
    }

    @Test
    public void rewardWithheldWhenClosedEarlyWithoutAutoReward() {
        closeRewardedEarly(false);
        // Without autoReward, an early close reports only the close.
        assertEquals(Arrays.asList("close"), events);
    }

    @Test
    public void autoRewardGivesTheRewardOnClose() {
        closeRewardedEarly(true);
        // With autoReward, the reward is reported first and then the close.
        assertEquals(Arrays.asList("reward coins 10", "close"), events);
    }

    @Test
    public void noFillReachesOnError() {
        // No fill is set, so the rewarded load ends in onError with 403 and no ad.
        new Api().rewardedAd(activity, "rewarded", "coins", "10", false, rewardedListener);
        TestSupport.waitFor("error", () -> !events.isEmpty());
        assertTrue(ads.isEmpty());
        assertEquals(Arrays.asList("error 403"), events);
    }

    /**
     * Binds a container to a config whose settings hold only express_layout, then shows title "t"
     * and description "d" so that adView is created.
     */
    private AdContainerView template(int expressLayout) throws Exception {
        AdContainerView view = new AdContainerView(activity);
        view.bind(new AdContext(new AdConfig(new JSONObject().put("settings", new JSONObject().put("express_layout", expressLayout)))), false);
        view.showAd("t", "d", "", "", "", null);
        return view;
    }

    @Test
    public void expressLayoutPicksTheLayoutFamilyAndVariant() throws Exception {
        // Each row is {express_layout, layout class, variant}. For example, 2 gives SplashAdLayout
        // variant 0, 4 gives SplashAdLayout variant 2, and 0 gives InterstitialAdLayout variant 0.
        Object[][] cases = {{2, SplashAdLayout.class, 0}, {4, SplashAdLayout.class, 2}, {6, InterstitialAdLayout.class, 2},
                {7, FullAdLayout.class, 0}, {8, FullAdLayout.class, 1}, {10, CardAdLayout.class, 1}, {0, InterstitialAdLayout.class, 0}};
        for (Object[] c : cases) {
            AdLayout layout = template((Integer) c[0]).adView;
            assertEquals(c[1], layout.getClass());
            assertEquals(c[2], layout.variant);
        }
        // a card keeps 16:9, a full layout fills what it is given
        AdContainerView card = template(9);
        // At an exact width of 320 and a height of at most 1000, the card keeps 16:9: 320 × 9 / 16
        // = 180.
        card.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(180, card.getMeasuredHeight());
        AdContainerView full = template(7);
        // Given an exact height of 1000, the full layout takes all of it.
        full.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(1000, full.getMeasuredHeight());
        assertEquals("查看", card.adView.buttonView.getText().toString());
    }

    @Test
    public void aSecondShowKeepsTheContainerPlacedAndTheParentsOtherViews() throws Exception {
        FrameLayout parent = new FrameLayout(activity);
        View sibling = new View(activity);
        parent.addView(sibling);
        AdContainerView view = template(9);
        parent.addView(view);
        FrameLayout wrapper = new FrameLayout(activity);
        // Two shows into the same wrapper: the parent must keep both its children, and the wrapper
        // must hold only the current adView.
        view.showAdInGroup("t", "d", "", "", "", null, wrapper, null);
        view.showAdInGroup("t2", "d", "", "", "", null, wrapper, null);
        assertEquals(2, parent.getChildCount());
        assertEquals(1, wrapper.getChildCount());
        assertSame(view.adView, wrapper.getChildAt(0));
        // release removes the container from the parent, leaves the sibling in place and empties
        // the wrapper.
        view.release();
        assertEquals(1, parent.getChildCount());
        assertSame(sibling, parent.getChildAt(0));
        assertEquals(0, wrapper.getChildCount());
    }
}
