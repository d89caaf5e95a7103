package com.garlelio.plug.internal.settings;

import com.garlelio.plug.internal.config2.ConfigManager;

/**
 * Settings read at run time: the backend's url and whether pages use the X5 WebView.
 */
public class SdkSettings {

    public static final SdkSettings INSTANCE = new SdkSettings();

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The system property "garlelio.server"; null when unset, and then every request fails.
     */
    public String getServerUrl() {
        // Read on every call, so a property set later applies to the next request.
        return System.getProperty("garlelio.server");
    }

    /**
     * True when the app's config sets "x5" to "1".
     */
    public boolean isX5Enabled() {
        try {
            return "1".equals(ConfigManager.getInstance().getConfigValue("x5"));
        } catch (Throwable t) {
            return false;
        }
    }
}
