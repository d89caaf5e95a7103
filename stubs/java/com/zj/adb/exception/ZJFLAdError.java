// Stand-in for the ZJ interstitial SDK com.zj.adb (not served by any registry): only the members the plug-in calls.
package com.zj.adb.exception;

public class ZJFLAdError {
    private final int code;
    private final String msg;

    public ZJFLAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int errorCode() {
        return code;
    }

    public String errorMsg() {
        return msg;
    }
}
