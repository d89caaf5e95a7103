package com.garlelio.plug.internal.permission;

import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * False for a null or empty result (a cancelled request).
     */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // One denied entry fails the whole request; every entry must be PERMISSION_GRANTED.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
