package com.garlelio.plug.internal.util;

import java.util.UUID;

public class IdGenerator {

    /**
     * A new random id each call.
     */
    public static String generate() {
        // Random version 4 UUID: 36 characters including hyphens.
        return UUID.randomUUID().toString();
    }
}
