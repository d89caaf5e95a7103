package com.garlelio.plug.internal.error;

import com.garlelio.plug.internal.model.AdLoadResult;
import com.garlelio.plug.internal.util.BrandNameUtils;
import com.garlelio.plug.internal.util.Logger;

/**
 * Hands an error raised while showing an ad to the app's listener instead of throwing it.
 */
public class ErrorReporter {

    /**
     * The message is prefix + t with channel brand names replaced, e.g.
     * "-2401_java.lang.IllegalStateException: x".
     */
    public static void report(Throwable t, String prefix, AdLoadResult result, int code) {
        String message = BrandNameUtils.normalizeName(prefix + t);
        Logger.warn(prefix, message);
        // With no result the warning is the only trace; nothing is thrown either way.
        if (result != null) {
            result.onAdError(code, message);
        }
    }
}
