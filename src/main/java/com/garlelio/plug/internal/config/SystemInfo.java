package com.garlelio.plug.internal.config;

import android.os.Build;

import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.util.StringUtils;

public class SystemInfo {

    /**
     * The app's channel from its init config, "" when none.
     */
    public static String getChannelInfo() {
        // Never null, so callers can append or compare it without a check.
        return StringUtils.nullToEmpty(SdkCore.getInstance().getChannel());
    }

    /**
     * The device's API level, e.g. 29 on Android 10.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
