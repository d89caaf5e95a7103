package com.garlelio.plug.internal.jsbridge;

import android.webkit.JavascriptInterface;

import com.garlelio.plug.internal.core.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "ZjJSSdk": tells the page who it runs in. The X5 and system bridges differ only in the WebView
 * their constructors take.
 */
public abstract class BaseSdkBridge {

    public final String se;
    public final String testId;
    public final String uuid;

    protected BaseSdkBridge(String se, String testId, String uuid) {
        this.se = se;
        this.testId = testId;
        this.uuid = uuid;
    }

    /**
     * Returned as a JSON string since the bridge passes strings. While sdkKey is still null,
     * org.json leaves the "sdkKey" key out.
     */
    @JavascriptInterface
    public String getSdkInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("se", se);
        info.put("testId", testId);
        info.put("uuid", uuid);
        info.put("appId", SdkCore.getInstance().getAppId());
        info.put("sdkVersion", SdkCore.getSdkVersionCode());
        info.put("sdkKey", JsBridge.sdkKey);
        return info.toString();
    }
}
