// The start: does the host SDK's part (backend, network fills, an Activity, new Api().init) and asks for every ad job once.
package com.garlelio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlelio.absdk.GarleLio;
import com.garlelio.absdk.R;
import com.garlelio.absdk.activity.ExtActivity;
import com.garlelio.absdk.api.v2.AdInteractionListener;
import com.garlelio.absdk.api.v2.contentad.ContentAdLoadListener;
import com.garlelio.absdk.api.v2.draw.*;
import com.garlelio.absdk.api.v2.express.*;
import com.garlelio.absdk.api.v2.h5.H5AdLoadListener;
import com.garlelio.absdk.api.v2.interstitial.*;
import com.garlelio.absdk.api.v2.mini.MiniProgramAdLoadListener;
import com.garlelio.absdk.api.v2.movie.*;
import com.garlelio.absdk.api.v2.nativead.*;
import com.garlelio.absdk.api.v2.news.NewsAdLoadListener;
import com.garlelio.absdk.api.v2.rewarded.*;
import com.garlelio.absdk.api.v2.splash.*;
import com.garlelio.absdk.api.v2.task.TaskAdLoadListener;
import com.garlelio.absdk.api.v2.tube.*;
import com.garlelio.plug.Api;
import com.garlelio.plug.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import standin.AdFill;
import standin.AdServer;

/**
 * Runs under Robolectric, so activities, views and WebView work on the JVM, and shadowOf can read
 * what the framework recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiExample {
    /**
     * This is the single host Activity that every ad is loaded into and shown in. run() sets it,
     * and the helpers read it.
     */
    private Activity activity;
    /**
     * This is the activity's android.R.id.content. Ads that show a view are added here, which is
     * why top() finds the newest one.
     */
    private ViewGroup content;

    /**
     * Every ad job runs in turn. Each one waits for its callback before the next begins, because
     * all of them share content and top().
     */
    @Test
    public void run() throws Exception {
        JSONObject data = TestSupport.exampleData();               // stubs/server/ad-config.json
        // The same app id goes to the server, to init and to h5Ad.
        String appId = data.getString("app_id");
        AdServer server = AdServer.start(appId, data);              // also sets -Dgarlelio.server
        JSONArray slots = data.getJSONArray("slots");               // the networks fill every placement the config names
        for (int i = 0; i < slots.length(); i++) {
            // optString returns "" for a slot with no slot_id, and that slot is skipped.
            String placement = slots.getJSONObject(i).optString("slot_id");
            // The middle value is 100 for the first slot and 102 for the third. The text "Ad of "
            // + placement is what tap later looks for, such as "Ad of splash-baidu".
            if (!placement.isEmpty()) AdFill.put(placement, 100 + i, "Ad of " + placement);
        }
        // setup() takes the activity through create, start and resume, so its content view exists
        // before findViewById.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        Api api = new Api();
        Job init = new Job("init");
        api.init(activity, appId, init);
        // This wait ends on any line starting with "init", so it returns after initFail as well as
        // after initSuccess.
        init.await("init");

        Job privacy = new Job("privacy");                           // 0 = on, 1 = off
        privacy.print("setPersonalizedState(0) -> " + api.setPersonalizedState(0));
        api.setProgrammaticState(0);                                // returns nothing
        privacy.print("setProgrammaticState(0) done");

        Job bridge = new Job("jsbridge");
        WebView webView = new WebView(activity);
        api.registerJSBridge(activity, webView);
        // Each bridge name is checked through the WebView shadow, which records registered
        // JavaScript interfaces.
        for (String name : new String[]{"ZjJSSdk", "ZjJSAdSdk", "ZjJSAppSdk"}) {
            bridge.print(name + (shadowOf(webView).getJavascriptInterface(name) != null ? " present" : " missing"));
        }
        api.unregisterJSBridge(webView);
        // After unregistering, only ZjJSSdk is checked.
        bridge.print("unregistered, ZjJSSdk present: " + (shadowOf(webView).getJavascriptInterface("ZjJSSdk") != null));

        Job splash = new Job("splash");
        FrameLayout box = new FrameLayout(activity);                // the app's splash container
        // The container is attached to content before showAd, so the splash has a parent in the
        // view tree.
        content.addView(box);
        api.splashAd(activity, "splash", 360, 640, splash);
        // loaded() waits for the first line starting with "on" and throws if no ad came with it.
        splash.<SplashAd>loaded().showAd(box);
        splash.await("onAdShow");
        // This clicks the view showing the splash slot's fill text, then the close mark on the
        // next line.
        tap(box, "Ad of splash-baidu");
        tap(box, "×");

        Job inter = new Job("interstitial");
        api.interstitialAd(activity, "interstitial", null, true, inter);
        inter.<InterstitialAd>loaded().showAd(activity);
        // tap matches a view tagged "title" or showing that text, searching inside the newest
        // child of content.
        tap(top(), "title");
        tap(top(), "close");

        Job native1 = new Job("native");
        api.nativeAd("native", 300, native1);
        // The same bind-and-click runs for both nativeAd overloads: without an activity and with
        // one.
        bindAndClick(native1);
        Job native2 = new Job("native/activity");
        api.nativeAd(activity, "native", 300, 200, 2, native2);
        bindAndClick(native2);

        Job express = new Job("express");
        api.nativeExpressAd(activity, "express", 300, 200, 1, false, express);
        express.<NativeExpressAd>loaded().showAd(activity);        // the view comes in onAdViewReady
        express.await("onAdShow");
        // onAdViewReady has already added the express view to content, so top() is that view once
        // onAdShow is printed.
        top().performClick();
        tap(top(), "close");

        Job draw = new Job("draw");
        api.drawAd("draw", 300, 500, 1, draw);
        draw.<DrawAd>loaded().showAd(activity);
        draw.await("onAdShow");
        top().performClick();

        Job movie = new Job("movie");
        api.movieAd("movie", true, movie);
        // A bound method reference evaluates its receiver when it is created. loaded() therefore
        // waits for the load before cover is called.
        cover(movie, movie.<MovieAd>loaded()::showAd, "onAdShow");
        Job movie2 = new Job("movie/activity");
        api.movieAd(activity, "movie", false, movie2);
        cover(movie2, movie2.<MovieAd>loaded()::showAd, "onAdShow");

        Job rewarded = new Job("rewarded");                         // the reward comes when the video ends
        api.rewardedAd(activity, "rewarded", "coins", "10", false, rewarded);
        // A rewarded cover waits for onReward, not onAdShow, before the close mark is tapped.
        cover(rewarded, rewarded.<RewardedAd>loaded()::showAd, "onReward");
        Job rewarded2 = new Job("rewarded/maxAd");
        api.rewardedAd(activity, "rewarded", "gems", "extra", "5", true, rewarded2, 1);
        cover(rewarded2, rewarded2.<RewardedAd>loaded()::showAd, "onReward");

        Job tube = new Job("tube");
        api.tubeAd("tube", new TubeAdConfig("Videos"), tube);
        // Tube and h5 ads open a page in another activity; openAndClose drives that page.
        openAndClose(tube);
        Job h5 = new Job("h5");
        api.h5Ad("h5", appId, h5);
        openAndClose(h5);

        Job mini = new Job("mini");
        api.miniProgram("mini", mini);                              // WeChat is not installed
        // No ad is expected here; the job only waits for onError.
        mini.await("onError");

        // These three jobs are never awaited; their callbacks are only printed.
        api.task("task", "task-1", new Job("task"));                // the retired types answer at once
        api.news("news", "news-1", new Job("news"));
        api.contentAd("content", 1, new Job("contentAd"));
        // The server is stopped only after every job has run.
        server.stop();
    }

    /** Binds the first native ad to a container of the app's own and clicks its button. */
    private void bindAndClick(Job job) {
        NativeAd ad = job.loaded();
        NativeAdContainer container = new NativeAdContainer(activity);
        TextView button = new TextView(activity);
        container.addView(button);
        // The container is attached to content before bindToView, so the ad binds to a view that
        // is in the hierarchy.
        content.addView(container);
        // The button is the only click view passed, which is why clicking it is what the job
        // reports.
        ad.bindToView(activity, container, Collections.<View>singletonList(button), null, null);
        job.await("onAdShow");
        // This click comes after onAdShow, so the ad is bound when it happens.
        button.performClick();
    }

    /** Shows a full-screen template ad, waits for until, then closes it with its close mark. */
    private void cover(Job job, Consumer<Activity> show, String until) {
        show.accept(activity);
        // until is a prefix: "onAdShow" for movies and "onReward" for rewarded ads.
        job.await(until);
        tap(top(), "×");
    }

    /** Opens the page that a tube or h5 job started, then closes it with the page's close button. */
    private void openAndClose(Job job) {
        job.await("onAdShow");
        // The shadow application records each started activity's Intent; this one is the page the
        // job opened.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The extras "a" and "TB" are printed as they are.
        job.print("page " + intent.getStringExtra("a") + ", title '" + intent.getStringExtra("TB") + "'");
        // The page is built from the recorded intent, so it shows what the ad asked for.
        ExtActivity page = Robolectric.buildActivity(ExtActivity.class, intent).setup().get();
        // Selecting the close menu item closes the page, which should lead to onAdClose.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.ab_menu_close));
        job.await("onAdClose");
    }

    /** The view on top of the activity's content: the last ad shown. */
    private View top() {
        // ViewGroup.getChildAt returns null for index -1, so this is null while content has no
        // children.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Clicks the first clickable view under v tagged, or showing the text, what. */
    private static boolean tap(View v, String what) {
        // A view matches only if it has a click listener and either its tag equals what or it is a
        // TextView whose text equals what. A parent is checked before its children.
        if (v.hasOnClickListeners() && (what.equals(v.getTag()) || v instanceof TextView && what.contentEquals(((TextView) v).getText()))) {
            return v.performClick();
        }
        // The instanceof test in the loop condition skips children for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // The search is depth-first and stops at the first click.
            if (tap(((ViewGroup) v).getChildAt(i), what)) return true;
        }
        // Nothing matched; the callers ignore this result.
        return false;
    }

    /** Prints every callback of one job; one class serves each listener interface of the host API. */
    private final class Job implements GarleLio.SdkInitListener, AdInteractionListener, SplashAdLoadListener,
            InterstitialAdLoadListener, NativeAdLoadListener, NativeExpressAdLoadListener, DrawAdLoadListener,
            MovieAdLoadListener, RewardedAdLoadListener, TubeAdLoadListener, H5AdLoadListener,
            MiniProgramAdLoadListener, TaskAdLoadListener, NewsAdLoadListener, ContentAdLoadListener {
        /**
         * name prefixes every printed line and labels each wait.
         */
        final String name;
        /**
         * Callbacks may add lines while await streams the list; a copy-on-write list lets both
         * happen without a ConcurrentModificationException.
         */
        final List<String> printed = new CopyOnWriteArrayList<>();
        /**
         * This is the last ad reported by a load callback, set through got.
         */
        Object ad;

        Job(String name) { this.name = name; }

        void print(String line) {
            printed.add(line);
            System.out.println("[" + name + "] " + line);
        }

        /** Idles the main looper until this job has printed a line starting with what. */
        void await(String what) {
            // Because the match uses startsWith, await("on") is satisfied by any callback line,
            // onError included.
            TestSupport.waitFor(name + " " + what, () -> printed.stream().anyMatch(l -> l.startsWith(what)));
        }

        /** Waits for the load answer; the ad, already listened to by this job. */
        @SuppressWarnings("unchecked")
        <T> T loaded() {
            await("on");
            // When the first "on" line is an error, no ad is set, and the message lists every line
            // printed so far.
            if (ad == null) throw new IllegalStateException(name + " did not load: " + printed);
            return (T) ad;
        }

        /**
         * The ad is stored before the line is printed, so a waiter that sees the line also sees
         * the ad.
         */
        private void got(Object a, String callback) { ad = a; print(callback); }

        @Override public void initSuccess() { print("initSuccess"); }
        @Override public void initFail(int code, String msg) { print("initFail " + code + " " + msg); }
        @Override public void onError(int code, String message) { print("onError " + code + " " + message); }
        /**
         * The interaction listener is set before the load is reported, so the show, click and
         * close callbacks of this ad reach this job.
         */
        @Override public void onSplashAdLoad(SplashAd a) { a.setInteractionListener(this); got(a, "onSplashAdLoad"); }
        @Override public void onInterstitialAdLoad(InterstitialAd a) { a.setInteractionListener(this); got(a, "onInterstitialAdLoad"); }
        /**
         * Only the first ad of the list is kept; the size and the first title are printed.
         */
        @Override public void onNativeAdLoad(List<NativeAd> l) { l.get(0).setInteractionListener(this); got(l.get(0), "onNativeAdLoad " + l.size() + ", first: " + l.get(0).getTitle()); }
        @Override public void onNativeExpressAdLoad(List<NativeExpressAd> l) { l.get(0).setInteractionListener(this); got(l.get(0), "onNativeExpressAdLoad " + l.size()); }
        @Override public void onDrawAdLoad(List<DrawAd> l) { l.get(0).setInteractionListener(this); got(l.get(0), "onDrawAdLoad " + l.size()); }
        @Override public void onMovieAdLoad(MovieAd a) { a.setInteractionListener(this); got(a, "onMovieAdLoad"); }
        /**
         * Only the first rewarded ad is kept and shown.
         */
        @Override public void onRewardedAdLoad(List<RewardedAd> l) { l.get(0).setInteractionListener(this); got(l.get(0), "onRewardedAdLoad " + l.size()); }
        @Override public void onAdShow() { print("onAdShow"); }
        @Override public void onAdClick() { print("onAdClick"); }
        @Override public void onAdClose() { print("onAdClose"); }
        @Override public void onAdError(int code, String message) { print("onAdError " + code + " " + message); }
        /**
         * The printed line starts with "onReward", which is what cover waits for.
         */
        @Override public void onReward(String rewardName, String rewardContent) { print("onReward " + rewardName + " " + rewardContent); }
        @Override public void onAdViewReady(View v) {
            print("onAdViewReady " + v.getClass().getSimpleName());
            // The view is added to content, so top() returns it next.
            content.addView(v);
        }
    }
}
