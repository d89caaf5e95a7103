/*
 * Shows a web page inside the host activity, choosing at create time between the X5 WebView and
 * the system-based LegacyWebView according to SdkSettings, then wiring the matching set of
 * JavaScript bridges into it. Back navigation, permission and activity results, and cleanup all
 * branch on the same useX5 flag to reach whichever view and ad bridge were built. A static
 * registry maps generated ids to callbacks so that the code which opened the page can hear from
 * it. The id comes in the launch bundle, and the page reports status 1 to it when it closes.
 */
package com.garlelio.plug.internal.webpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.garlelio.absdk.R;
import com.garlelio.plug.internal.config2.ConfigManager;
import com.garlelio.plug.internal.util.Callback;
import com.garlelio.plug.internal.util.IdGenerator;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.util.StringUtils;
import com.garlelio.plug.internal.permission.PermissionUtils;
import com.garlelio.plug.internal.x5bridge.JsAdBridge;
import com.garlelio.plug.internal.x5bridge.JsAppBridge;
import com.garlelio.plug.internal.x5bridge.JsSdkBridge;
import com.garlelio.plug.internal.legacybridge.LegacyAdBridge;
import com.garlelio.plug.internal.legacybridge.LegacyAppBridge;
import com.garlelio.plug.internal.legacybridge.LegacySdkBridge;
import com.garlelio.plug.internal.webview.LegacyWebViewHelper;
import com.garlelio.plug.internal.webview.WebViewHelper;
import com.garlelio.plug.internal.widget.LegacyWebView;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.settings.SdkSettings;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class H5PageLifeCycle extends BaseLifeCycle {

    // Synchronized: the page's bridge thread removes entries while the main thread registers them
    public static final Map<String, Callback.Func2<Integer, Map<Integer, Object>, Void>> callbacks =
            Collections.synchronizedMap(new HashMap<>());

    /**
     * Set in onCreateContent. After a page has loaded, only the view and ad bridge matching this
     * flag are set, and the other pair stays null.
     */
    public boolean useX5;
    public LegacyWebView systemWebView;
    public WebView x5WebView;
    public LegacyAdBridge legacyBridge;
    public JsAdBridge bridge;
    /**
     * Key into callbacks, read from bundle key "i". It may be null or empty, in which case
     * invokeCallback does nothing.
     */
    public String callbackId;

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        invokeShowActionBar();
        getActivity().setTitle("");
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        String url = null;
        boolean showCloseBtn;
        String pageType;
        String testId;
        if (bundle != null) {
            url = bundle.getString("a", "");
            callbackId = bundle.getString("i");
        }
        // A missing bundle leaves url null and lands here, so the else branch can read bundle
        // without a null check. An empty url closes the page at once.
        if (TextUtils.isEmpty(url)) {
            finishPage();
        } else {
            // a:url, b:se, c:testId, g:showCloseBtn, h:pageType, i:callbackId
            String se = bundle.getString("b", "");
            testId = bundle.getString("c", "");
            String uuid = StringUtils
                    .stringify(ConfigManager.getInstance().getUuid(), false);
            pageType = bundle.getString("h", "");
            // A missing or empty page type falls back to "page".
            if (!StringUtils.isNotEmpty(pageType)) {
                pageType = "page";
            }
            showCloseBtn = bundle.getBoolean("g", false);
            if (showCloseBtn) {
                invokeShowCloseBtn();
            }
            if (SdkCore.getInstance().isResetFlag() && StringUtils.isNotEmpty(url) && url.startsWith("http://")) {
                url = url.replace("http://", "https://");
            }
            useX5 = SdkSettings.getInstance().isX5Enabled();
            if (useX5) {
                x5WebView = new WebView(getActivity());
                WebViewHelper.setup(x5WebView, getActivity(), url, pageType);
                x5WebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                getActivity().setContentView(x5WebView);
            } else {
                systemWebView = new LegacyWebView(getActivity());
                LegacyWebViewHelper.setup(systemWebView, getActivity(), url, pageType);
                systemWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                getActivity().setContentView(systemWebView);
            }
            Logger.log("GarleLio", Logger.format("Referer", url));
            // The page's own URL goes out as the Referer header of the first request.
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", url);
            if (useX5) {
                // Both branches register the same four script names. The ad bridge is kept in a
                // field because permission and activity results later push events through it. The
                // three names are removed before loadUrl, so no object stays bound under them when
                // the page's scripts run.
                x5WebView.addJavascriptInterface(new JsSdkBridge(x5WebView, se, testId, uuid, callbackId), "ZjJSSdk");
                bridge = new JsAdBridge(getActivity(), x5WebView, testId, callbackId);
                x5WebView.removeJavascriptInterface("searchBoxJavaBridge_");
                x5WebView.removeJavascriptInterface("accessibilityTraversal");
                x5WebView.removeJavascriptInterface("accessibility");
                x5WebView.addJavascriptInterface(bridge, "ZjJSAdSdk");
                x5WebView.addJavascriptInterface(new JsAppBridge(getActivity(), x5WebView, testId, callbackId), "ZjJSAppSdk");
                x5WebView.addJavascriptInterface(new ActivityBridge(this), "ActivityHelper");
                // loadUrl comes last so that every interface is in place before the page's scripts
                // start.
                x5WebView.loadUrl(url, extraHeaders);
            } else {
                systemWebView.addJavascriptInterface(new LegacySdkBridge(systemWebView, se, testId, uuid, callbackId), "ZjJSSdk");
                legacyBridge = new LegacyAdBridge(getActivity(), systemWebView, testId, callbackId);
                systemWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                systemWebView.removeJavascriptInterface("accessibilityTraversal");
                systemWebView.removeJavascriptInterface("accessibility");
                systemWebView.addJavascriptInterface(legacyBridge, "ZjJSAdSdk");
                systemWebView.addJavascriptInterface(new LegacyAppBridge(getActivity(), systemWebView, testId, callbackId), "ZjJSAppSdk");
                systemWebView.addJavascriptInterface(new ActivityBridge(this), "ActivityHelper");
                systemWebView.loadUrl(url, extraHeaders);
            }
        }
    }

    @Override
    public void releaseResources() {
        // Reached from onDestroy through the base class; both helpers are called whichever engine
        // was used.
        WebViewHelper.release(x5WebView);
        LegacyWebViewHelper.release(systemWebView);
    }

    public final boolean canGoBack() {
        return useX5 ? x5WebView.canGoBack() : systemWebView.canGoBack();
    }

    /**
     * Tells the opener the page is closing (status 1, no result) before finishing. That status
     * also removes the callback from the registry.
     */
    public final void finishPage() {
        invokeCallback(callbackId, 1, null);
        getActivity().finish();
    }

    public final void goBack() {
        if (useX5) {
            x5WebView.goBack();
        } else {
            systemWebView.goBack();
        }
    }

    /**
     * A null callback yields a null id and stores nothing. The returned id is what startH5Page
     * takes as callbackId, linking the page back to this callback.
     */
    public static String registerCallback(Callback.Func2<Integer, Map<Integer, Object>, Void> callback) {
        String callbackId;
        if (callback == null) {
            callbackId = null;
        } else {
            callbackId = IdGenerator.generate();
            callbacks.put(callbackId, callback);
        }
        return callbackId;
    }

    public static void unregisterCallback(String callbackId) {
        callbacks.remove(callbackId);
    }

    /**
     * Empty or unknown ids are ignored. For any status other than 1 the entry stays, so the
     * callback can fire again. apply runs before removal, so a callback that throws keeps its
     * entry.
     */
    public static void invokeCallback(String callbackId, int status, Map<Integer, Object> result) {
        if (StringUtils.isNotEmpty(callbackId)) {
            Callback.Func2<Integer, Map<Integer, Object>, Void> callback = callbacks.get(callbackId);
            if (callback != null) {
                callback.apply(status, result);
                // status 1 is sent when the page closes, so the callback is dropped afterwards
                if (status == 1) {
                    callbacks.remove(callbackId);
                }
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        Logger.logError("GarleLio", Logger.format("Err", Log.getStackTraceString(throwable)));
    }

    /**
     * For any non-null item this returns true, even for unrelated ids or when navigation throws.
     * Home steps back through the history first and closes the page only when there is nothing to
     * go back to.
     */
    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        try {
            if (item == null) {
                return false;
            }
            if (item.getItemId() == android.R.id.home) {
                if (canGoBack()) {
                    goBack();
                } else {
                    finishPage();
                }
            } else if (item.getItemId() == R.id.ab_menu_close) {
                finishPage();
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Back follows the same rule as the home button; any other key returns false so the host
     * handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
            } else {
                finishPage();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 40003 is handled. The page receives a "permission" event whose value is
        // "true" only when PermissionUtils.isAllGranted accepts the grant results.
        if (requestCode == 40003) {
            boolean granted = PermissionUtils.isAllGranted(grantResults);
            if (useX5) {
                bridge.sendEvent("permission", granted ? "true" : "false");
            } else {
                legacyBridge.sendEvent("permission", granted ? "true" : "false");
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 40004 hands the file chooser result, which may be a null Intent, to the helper
        // of the active engine. Request 40005 forwards the "event" and "msg" extras to the page as
        // an event and is skipped when data is null.
        if (requestCode == 40004) {
            if (useX5) {
                WebViewHelper.handleFileChooserResult(data);
            } else {
                LegacyWebViewHelper.handleFileChooserResult(data);
            }
        } else if (requestCode == 40005 && data != null) {
            try {
                String name = data.getStringExtra("event");
                String result = data.getStringExtra("msg");
                if (useX5) {
                    if (bridge != null) {
                        bridge.sendEvent(name, result);
                    }
                } else {
                    legacyBridge.sendEvent(name, result);
                }
            } catch (Throwable throwable) {
                Logger.logError("GarleLio", Logger.format("H5Page", Log.getStackTraceString(throwable)));
            }
        }
    }

    /**
     * Exposed to page scripts as "ActivityHelper". It holds the page through a SoftReference, so
     * the bridge alone does not keep the page reachable.
     */
    public static class ActivityBridge {

        public SoftReference<H5PageLifeCycle> pageRef;

        public ActivityBridge(H5PageLifeCycle h5Page) {
            pageRef = new SoftReference<>(h5Page);
        }

        /**
         * Any failure while finishing is logged and not thrown back to the script. The reference
         * is cleared after the first call, so later calls do nothing.
         */
        @JavascriptInterface
        public void exit() {
            if (pageRef != null) {
                H5PageLifeCycle h5Page = pageRef.get();
                if (h5Page != null) {
                    try {
                        h5Page.finishPage();
                    } catch (Throwable throwable) {
                        Logger.logError("WebView", "exit error", throwable);
                    }
                }
                pageRef.clear();
                pageRef = null;
            }
        }

        @JavascriptInterface
        public boolean isWXOpenSdkExist() {
            return true;
        }

        @JavascriptInterface
        public boolean launchWXMiniProgram(String appId, String userName, String path) {
            boolean result;
            try {
                IWXAPI api = WXAPIFactory.createWXAPI(SdkCore.getInstance().getAppContext(), appId);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName;
                if (StringUtils.isNotEmpty(path)) {
                    req.path = path;
                }
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
                result = true;
            } catch (Throwable throwable) {
                result = false;
            }
            return result;
        }
    }
}
