// Stand-in for the JuTui native SDK com.zj.ads.core (not served by any registry): only the members the plug-in calls.
package com.zj.ads.core.modle;

/** Bidding results an ad is told about. */
public interface IJuTuiBiddingAdData {
    enum LOSS_REASON { LOW_PRICE, TIME_OUT, OTHER }

    void notifyWin(int price);

    void notifyLoss(int price, LOSS_REASON reason, String winnerPrice);
}
