package com.garlelio.plug.internal.request;

/**
 * What the app asked for: width and height in dp (0 = the slot's default) and the ad count.
 */
public class AdRequestInfo {
    public int width;
    public int height;
    /**
     * Stored as given; no range is checked here.
     */
    public int maxAdNum;

    public AdRequestInfo(int width, int height, int maxAdNum) {
        this.width = width;
        this.height = height;
        this.maxAdNum = maxAdNum;
    }
}
