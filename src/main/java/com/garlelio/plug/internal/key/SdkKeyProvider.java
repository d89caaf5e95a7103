package com.garlelio.plug.internal.key;

import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.util.CryptoUtils;

/**
 * The SDK key the JS bridges report, made from the app id and key of the first init.
 */
public class SdkKeyProvider {

    /**
     * Computed once on first access, so a later init with other credentials does not change it.
     */
    public static class Holder {
        public static final String value = CryptoUtils.sha256Middle(
                SdkCore.getInstance().getAppId() + SdkCore.getInstance().getAppKey());
    }
}
