// Stand-in for the Baidu mobads SDK (not served by any registry): only the members the plug-in calls.
package com.baidu.mobads.sdk.api;

/** One dislike reason of a feed ad. */
public class DislikeEvent {
    private final int dislikeType;
    private final String reason;

    public DislikeEvent(int dislikeType, String reason) {
        this.dislikeType = dislikeType;
        this.reason = reason;
    }

    public int getDislikeType() {
        return dislikeType;
    }

    public String getReason() {
        return reason;
    }
}
