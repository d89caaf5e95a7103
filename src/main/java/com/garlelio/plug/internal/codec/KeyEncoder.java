package com.garlelio.plug.internal.codec;

import com.garlelio.plug.internal.util.CryptoUtils;

/**
 * Encodes a config key the way the config stores it.
 */
public class KeyEncoder {

    /**
     * Lookups must go through here so their keys match the form the config stores.
     */
    public static String encode(String key) {
        return CryptoUtils.deriveKeyHash(key);
    }
}
