/*
 * Lets page JavaScript load and show ads. Each interface method asks Api for an interstitial or
 * rewarded ad and, once it loads, shows it on the held activity. A listener built by events()
 * turns each ad event into sendEvent. sendEvent builds a window.ZjJSAdSdkEvent call with both
 * arguments JSON-quoted and posts it to the web view, where the subclass's evaluate runs it.
 * Subclasses only supply evaluate for their kind of WebView.
 */
package com.garlelio.plug.internal.jsbridge;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.garlelio.absdk.api.v2.AdInteractionListener;
import com.garlelio.absdk.api.v2.interstitial.InterstitialAd;
import com.garlelio.absdk.api.v2.interstitial.InterstitialAdLoadListener;
import com.garlelio.absdk.api.v2.rewarded.RewardedAd;
import com.garlelio.absdk.api.v2.rewarded.RewardedAdLoadListener;
import com.garlelio.plug.Api;

import org.json.JSONObject;

import java.util.List;

/**
 * "ZjJSAdSdk": shows an interstitial or rewarded ad over the page and asks for a permission
 * (request code 40003). Everything comes back to the page as
 * window.ZjJSAdSdkEvent(name, value): "show", "click", "close", "reward" with the slot id,
 * "error" with "code:message", "permission" with "true" or "false".
 */
public abstract class BaseAdBridge {

    /**
     * Used both as the context of each load and as the Activity the ad is shown on.
     */
    public final Activity activity;
    public final View webView;

    protected BaseAdBridge(Activity activity, View webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Runs the script in the page; called on the UI thread. */
    protected abstract void evaluate(String script);

    public void sendEvent(String name, String value) {
        // Quoting keeps quotes and backslashes in a value from breaking the script. For example,
        // name "error" and value 5:a"b become window.ZjJSAdSdkEvent("error","5:a\"b").
        final String script = "window.ZjJSAdSdkEvent(" + JSONObject.quote(name) + "," + JSONObject.quote(value) + ")";
        // Interface calls and SDK callbacks need not arrive on the UI thread. Posting runs
        // evaluate on the view's thread, as the abstract method requires.
        webView.post(new Runnable() {
            @Override
            public void run() {
                evaluate(script);
            }
        });
    }

    @JavascriptInterface
    public void interstitialAd(final String adsId) {
        // Each load gets its own anonymous listener that captures adsId, so loads of different
        // slots report their own ids.
        new Api().interstitialAd(activity, adsId, null, false, new InterstitialAdLoadListener() {
            @Override
            public void onInterstitialAdLoad(InterstitialAd ad) {
                ad.setInteractionListener(events(adsId));
                ad.showAd(activity);
            }

            @Override
            public void onError(int code, String message) {
                // Load failures and show failures both reach the page as "error" with
                // "code:message", so the name alone doesn't tell them apart.
                sendEvent("error", code + ":" + message);
            }
        });
    }

    @JavascriptInterface
    public void rewardedAd(final String adsId, String rewardName, String rewardContent) {
        new Api().rewardedAd(activity, adsId, rewardName, rewardContent, false, new RewardedAdLoadListener() {
            @Override
            public void onRewardedAdLoad(List<RewardedAd> ads) {
                // Binds events only to the first ad of the list, and that is the ad shown.
                ads.get(0).setInteractionListener(events(adsId));
                ads.get(0).showAd(activity);
            }

            @Override
            public void onError(int code, String message) {
                sendEvent("error", code + ":" + message);
            }
        });
    }

    @JavascriptInterface
    public void requestPermission(String permission) {
        // The answer reaches H5PageLifeCycle.handlePermissionResult, which sends "permission".
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 40003);
    }

    /**
     * A new listener for each ad. onReward drops rewardName and rewardContent and sends only the
     * slot id.
     */
    private AdInteractionListener events(final String adsId) {
        return new AdInteractionListener() {
            @Override
            public void onAdShow() {
                sendEvent("show", adsId);
            }

            @Override
            public void onAdClick() {
                sendEvent("click", adsId);
            }

            @Override
            public void onAdClose() {
                sendEvent("close", adsId);
            }

            @Override
            public void onAdError(int code, String message) {
                sendEvent("error", code + ":" + message);
            }

            @Override
            public void onReward(String rewardName, String rewardContent) {
                sendEvent("reward", adsId);
            }
        };
    }
}
