/*
 * Checked exception that carries either a wrapped exception or a message.
 */
package com.garlelio.plug.internal.util;

public class CipherException extends Exception {
    public CipherException(Exception e) {
        super(e);
    }

    public CipherException(String string) {
        super(string);
    }
}
