package com.garlelio.plug.internal.util;

/**
 * Holder of the plug-in's small function types.
 */
public interface Callback {

    /**
     * A function of two arguments.
     */
    interface Func2<A, B, R> {
        R apply(A a, B b);
    }
}
