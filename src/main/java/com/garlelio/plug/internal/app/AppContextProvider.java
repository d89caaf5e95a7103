package com.garlelio.plug.internal.app;

import android.content.Context;

import com.garlelio.plug.internal.core.SdkCore;

/**
 * Finds the application context, also before init has run.
 */
public class AppContextProvider {

    public static class Holder {
        public static final AppContextProvider INSTANCE = new AppContextProvider();

        public static AppContextProvider getInstance() {
            return INSTANCE;
        }
    }

    /**
     * The context init stored, else the process's Application; null when neither is there.
     */
    public Context getContext() {
        // The context init stored wins, so the reflective lookup runs only before init or when
        // none was stored.
        Context context = SdkCore.getInstance().getAppContext();
        if (context != null) {
            return context;
        }
        try {
            // Any failure of the reflective call, a missing class or method included, gives null.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }
}
