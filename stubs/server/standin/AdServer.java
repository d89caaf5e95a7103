// Stand-in for the ad backend (not available): serves the plug-in's backend protocol on loopback for the example and the tests.
package standin;

import com.garlelio.plug.internal.util.CipherUtils;
import com.garlelio.plug.internal.util.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * GET /config?ver=… (encrypted {"version","cfg"}; cfg empty when ver is current; 422 for another
 * app id, as for /version and /conf), GET /version (plain), GET /conf (the envelope parseEnvelope
 * splits; its payload is cfg), POST /push and POST /report (200; report bodies kept).
 */
public class AdServer {
    private final String appId;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private volatile JSONObject cfg;
    private volatile int version;

    private AdServer(String appId, JSONObject data) throws IOException {
        this.appId = appId;
        setData(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free loopback port and points System property garlelio.server at it. */
    public static AdServer start(String appId, JSONObject data) {
        try {
            AdServer s = new AdServer(appId, data);
            System.setProperty("garlelio.server", s.url());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** "METHOD /path?query", plus " " + body for POSTs, in arrival order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** Replaces the data ({"networks","slots","events"}, optional "values") and bumps the version. */
    public void setData(JSONObject data) {
        try {
            JSONArray slots = new JSONArray();
            JSONArray plain = data.optJSONArray("slots");
            for (int i = 0; plain != null && i < plain.length(); i++) slots.put(plain.get(i));
            // A config value is a slot entry under the encoded name (KeyEncoder) holding "text".
            JSONObject values = data.optJSONObject("values");
            if (values != null) {
                for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                    String name = it.next();
                    slots.put(new JSONObject().put("key", CryptoUtils.deriveKeyHash(name)).put("text", values.getString(name)));
                }
            }
            JSONObject c = new JSONObject();
            c.put(CipherUtils.xorIntsToString(CipherUtils.getSeedIntsF()), data.optJSONArray("networks"));
            c.put(CipherUtils.intsToString(new int[]{194, 400, 920}), slots);
            c.put(CipherUtils.xorIntsToString(CipherUtils.getSeedIntsJ()),
                    new JSONObject().put(CipherUtils.intsToString(CipherUtils.getSeedIntsA()), data.optJSONArray("events")));
            synchronized (this) {
                cfg = c;
                version++;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String version() {
        return "v" + version;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String line = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(line + " " + body);
                if ("/report".equals(path)) reports.add(body);
                reply(ex, "/report".equals(path) || "/push".equals(path) ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, "");
                return;
            }
            requests.add(line);
            if (!"/config".equals(path) && !"/version".equals(path) && !"/conf".equals(path)) {
                reply(ex, HttpURLConnection.HTTP_NOT_FOUND, "");
            } else if (!appId.equals(param(query, "app_id"))) {
                reply(ex, 422, "unknown app id");
            } else if ("/version".equals(path)) {
                reply(ex, HttpURLConnection.HTTP_OK, version());
            } else {
                String ver;
                JSONObject c;
                synchronized (this) {
                    ver = version();
                    c = cfg;
                }
                if ("/config".equals(path)) {
                    JSONObject body = new JSONObject().put("version", ver)
                            .put("cfg", ver.equals(param(query, "ver")) ? new JSONObject() : c);
                    // The same key and IV as CipherUtils.decrypt.
                    reply(ex, HttpURLConnection.HTTP_OK, encrypt(body.toString(), CipherUtils.longsToString(CipherUtils.getSeedLongsA()),
                            CipherUtils.longRangeToString(CipherUtils.getSeedLongsA(), 0, 16)));
                } else {
                    // parseEnvelope hands (part before "::", longsToString(getSeedLongsC()), part after)
                    // to decryptWithIv as (data, pwd, iv).
                    String iv = randomIv();
                    String data = encrypt(c.toString(), CipherUtils.longsToString(CipherUtils.getSeedLongsC()), iv);
                    reply(ex, HttpURLConnection.HTTP_OK, Base64.getEncoder().encodeToString((data + "::" + iv).getBytes(StandardCharsets.UTF_8)));
                }
            }
        } catch (Exception e) {
            reply(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, String.valueOf(e));
        }
    }

    /** The inverse of CipherUtils.decryptAes: same transformation, key bytes and IV bytes. */
    private static String encrypt(String text, String pwd, String iv) throws Exception {
        byte[] keyBytes = new byte[16 * 2];
        byte[] pwdBytes = pwd.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(pwdBytes, 0, keyBytes, 0, Math.min(keyBytes.length, pwdBytes.length));
        String transformation = CipherUtils.xorIntsToString(CipherUtils.getSeedIntsC());
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, transformation.substring(0, 2)),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // decryptAes reads the plaintext with the default charset.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes()));
    }

    private static String randomIv() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(chars.charAt(r.nextInt(chars.length())));
        return sb.toString();
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(URLDecoder.decode(k, StandardCharsets.UTF_8))) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
