// Stand-in for the JuTui native SDK com.zj.ads.core (not served by any registry): only the members the plug-in calls.
package com.zj.ads.core.modle;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
