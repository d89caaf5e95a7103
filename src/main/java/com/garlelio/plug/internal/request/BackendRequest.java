package com.garlelio.plug.internal.request;

import android.provider.Settings;

import com.garlelio.plug.internal.async.task.TaskCallback;
import com.garlelio.plug.internal.config.ControllerConfig;
import com.garlelio.plug.internal.config2.ConfigManager;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.privacy.PrivacySettings;
import com.garlelio.plug.internal.settings.SdkSettings;
import com.garlelio.plug.internal.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The one small HTTP helper every backend request shares. Run on TaskExecutor, it sends a GET (or
 * a POST when there is a body) to the server url with the common parameters in the query, and
 * hands the body of a 200 answer to the callback; any other status fails with that status as the
 * code.
 */
public class BackendRequest implements Runnable {
    /**
     * Failure code when the backend cannot be reached: no server url set, or an I/O error.
     */
    public static final int NETWORK_ERROR = 990003;

    public final String path;
    public final String body;
    public final TaskCallback<String> callback;
    // Extra query parameters as key, value pairs
    public final String[] query;

    public BackendRequest(String path, String body, TaskCallback<String> callback, String... query) {
        this.path = path;
        this.body = body;
        this.callback = callback;
        this.query = query;
    }

    @Override
    public void run() {
        String text = null;
        int code;
        Throwable error = null;
        try {
            String base = SdkSettings.getInstance().getServerUrl();
            // An empty url counts as unset; the throw lands in the catch below, so the callback
            // gets NETWORK_ERROR.
            if (!StringUtils.isNotEmpty(base)) {
                throw new IllegalStateException("no server url set");
            }
            StringBuilder q = params();
            // Read as (key, value) pairs; a trailing key without a value is skipped.
            for (int i = 0; i + 1 < query.length; i += 2) {
                add(q, query[i], query[i + 1]);
            }
            // path is appended as is; only values are URL-encoded. params() always adds app_id, so
            // the query after "?" is never empty.
            HttpURLConnection c = (HttpURLConnection) new URL(base + path + "?" + q).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            // A null body means GET; any non-null body, even "{}", means POST.
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = c.getResponseCode();
            // Only 200 succeeds; any other status, other 2xx included, fails with that status as
            // the code.
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads to end of stream, buffering the whole body in memory.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    text = bytes.toString("UTF-8");
                }
            }
            c.disconnect();
        } catch (Throwable t) {
            // Any throwable, even one thrown after the status was read, replaces the code with
            // NETWORK_ERROR.
            code = NETWORK_ERROR;
            error = t;
        }
        // A null callback suits fire-and-forget uploads; the request still runs in full.
        if (callback == null) {
            return;
        }
        // A 200 with an empty body still succeeds, with "".
        if (text != null) {
            callback.onSuccess(text);
        } else {
            // The message is the throwable's toString when one was caught, else e.g. "HTTP 404".
            callback.onFailure(code, error != null ? String.valueOf(error) : "HTTP " + code, error);
        }
    }

    /**
     * app_id, app_key, channel, device_id, uuid, sdk_version, personalized (1/0) and, only while
     * data collection is on, android_id and oaid: each read only when the host's controller
     * allows it, else the controller's replacement value.
     */
    public static StringBuilder params() throws UnsupportedEncodingException {
        SdkCore core = SdkCore.getInstance();
        PrivacySettings privacy = PrivacySettings.InstanceHolder.INSTANCE;
        StringBuilder sb = new StringBuilder();
        add(sb, "app_id", core.getAppId());
        add(sb, "app_key", core.getAppKey());
        add(sb, "channel", core.getChannel());
        add(sb, "device_id", core.getDeviceId());
        add(sb, "uuid", ConfigManager.getInstance().getUuid());
        add(sb, "sdk_version", String.valueOf(SdkCore.SDK_VERSION_CODE));
        add(sb, "personalized", privacy.isPersonalizedAdsEnabled() ? "1" : "0");
        // While collection is off, both identifiers are left out of the query, not sent empty.
        if (privacy.isDataCollectionEnabled()) {
            ControllerConfig.ControllerPermissions p = ControllerConfig.getInstance().getPermissions();
            add(sb, "android_id", p.canUseAndroidId()
                    ? Settings.Secure.getString(core.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID)
                    : p.getAndroidId());
            // privacy.oaid is empty until the OAID SDK answers, so an early request sends an empty
            // oaid.
            add(sb, "oaid", p.canUseOaid() ? privacy.oaid : p.getOaid());
        }
        return sb;
    }

    public static void add(StringBuilder sb, String key, String value) throws UnsupportedEncodingException {
        // Separator before every pair but the first; the builder's own length marks the start.
        if (sb.length() > 0) {
            sb.append('&');
        }
        // Keys go in unencoded. A null value becomes empty, e.g. ("a", null) gives "a=", and ("q",
        // "a b") gives "q=a+b".
        sb.append(key).append('=').append(URLEncoder.encode(StringUtils.nullToEmpty(value), "UTF-8"));
    }
}
