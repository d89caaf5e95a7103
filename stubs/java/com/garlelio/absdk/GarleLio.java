// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk;

import androidx.annotation.Nullable;

public final class GarleLio {

    private static volatile boolean sdkReady;

    private GarleLio() {
    }

    public interface SdkInitListener {
        void initSuccess();

        void initFail(int code, @Nullable String msg);
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(int code, String msg);
    }

    /** Called by the plug-in through reflection once it is ready. */
    @SuppressWarnings("unused")
    private static void ready() {
        sdkReady = true;
    }

    /** Called by the plug-in through reflection when it resets. */
    @SuppressWarnings("unused")
    private static void reset() {
        sdkReady = false;
    }

    public static boolean isReady() {
        return sdkReady;
    }
}
