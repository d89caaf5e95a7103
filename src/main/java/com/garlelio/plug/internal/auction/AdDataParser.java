package com.garlelio.plug.internal.auction;

import android.util.Pair;

import com.garlelio.plug.internal.bid.AdEvent;
import com.zj.ads.core.modle.IJuTuiBiddingAdData;

import java.util.LinkedHashMap;

/**
 * Turns an auction outcome into what the channels' bidding calls take.
 */
public class AdDataParser {

    // loss reason sent to Baidu: a higher bid won
    public static final int LOSS_REASON_PRICE = 1;

    /**
     * Win extras: the next price after the winner's.
     */
    public static LinkedHashMap<String, Object> buildWinExtra(AdEvent event) {
        // Gives {"second_price": event.secondPrice}; for example price 300 with next price 250
        // gives {second_price=250}.
        return secondPrice(event);
    }

    /**
     * (the winning price, extras with the next price after it).
     */
    public static Pair<Integer, LinkedHashMap<String, Object>> buildLossInfo(AdEvent event) {
        // first is the winner's price, not the loser's own bid.
        return new Pair<>(event.price, secondPrice(event));
    }

    /**
     * The auction only ranks by price, so a loss is always to a higher bid.
     */
    public static Integer getLossReason(AdEvent event) {
        return LOSS_REASON_PRICE;
    }

    /**
     * JuTui's form of getLossReason.
     */
    public static Object parseLossReason(AdEvent event) {
        // Always LOW_PRICE, for the same reason as getLossReason.
        return IJuTuiBiddingAdData.LOSS_REASON.LOW_PRICE;
    }

    private static LinkedHashMap<String, Object> secondPrice(AdEvent event) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("second_price", event.secondPrice);
        return map;
    }
}
