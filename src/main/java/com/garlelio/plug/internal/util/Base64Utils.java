/*
 * Wraps android.util.Base64 with NO_WRAP, so output has no line breaks. The URL-safe pair also
 * uses the URL-safe alphabet and drops padding.
 */
package com.garlelio.plug.internal.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Utils {

    public static byte[] decodeBase64(String s) {
        return Base64.decode(s, Base64.NO_WRAP);
    }

    public static String decodeBase64String(String s) {
        // Decodes the bytes with the platform default charset, which is UTF-8 on Android, while
        // encodeBase64 encodes with explicit UTF-8.
        return new String(decodeBase64(s));
    }

    public static String encodeBase64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static byte[] decodeUrlSafe(String s) {
        return Base64.decode(s, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String encodeBytesBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String encodeBytesUrlSafe(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

}
