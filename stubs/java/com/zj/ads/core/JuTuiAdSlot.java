// Stand-in for the JuTui native SDK com.zj.ads.core (not served by any registry): only the members the plug-in calls.
package com.zj.ads.core;

/** What a native request asks for. */
public class JuTuiAdSlot {
    public final String slotId;
    public final int adType;
    public final int fetchTime;
    public final int maxAdNum;
    public final int width;
    public final int height;

    JuTuiAdSlot(Builder b) {
        slotId = b.slotId;
        adType = b.adType;
        fetchTime = b.fetchTime;
        maxAdNum = b.maxAdNum;
        width = b.width;
        height = b.height;
    }

    public static class Builder {
        String slotId;
        int adType;
        int fetchTime;
        int maxAdNum = 1;
        int width;
        int height;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public Builder setFetchTime(int fetchTime) {
            this.fetchTime = fetchTime;
            return this;
        }

        public Builder setMaxAdNum(int maxAdNum) {
            this.maxAdNum = maxAdNum;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public JuTuiAdSlot build() {
            return new JuTuiAdSlot(this);
        }
    }
}
