package com.garlelio.plug.internal.error;

import com.garlelio.plug.internal.util.BrandNameUtils;
import com.garlelio.plug.internal.util.Logger;

/**
 * Builds the app-facing message of a channel error.
 */
public class ErrorFormatter {

    /**
     * Logs under tag and returns prefix + message + ": " + t with channel brand names replaced,
     * e.g. "-5040_load error: java.lang.IllegalStateException: x".
     */
    public static String format(String tag, String message, Throwable t, String prefix) {
        // The log gets the raw message and throwable; only the returned text has brand names
        // replaced.
        Logger.logError(tag, message, t);
        return BrandNameUtils.normalizeName(prefix + message + ": " + t);
    }
}
