/*
 * Reports auction results to Baidu's ExpressResponse and NativeResponse. Each overload builds its
 * maps with winInfo, lossInfo and extra, then makes a single bidding call. Any Throwable,
 * including one thrown while building the maps, is caught and returned rather than thrown.
 */
package com.garlelio.plug.internal.bidreport;

import android.util.Pair;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.NativeResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Sends auction outcomes to Baidu. Each call returns what the SDK threw, or null, for the caller
 * to rethrow.
 */
public class BidReporter {

    /**
     * Example: price 120 with extra {"second_price":100} sends {"ecpm":120,"second_price":100} to
     * biddingSuccess.
     */
    public static Throwable reportWin(ExpressResponse response, int price, LinkedHashMap<String, Object> extra) {
        try {
            response.biddingSuccess(winInfo(price, extra));
            return null;
        } catch (Throwable t) {
            return t;
        }
    }

    /**
     * Example: info (150, {"second_price":120}) and reason (1, null) send
     * {"ecpm":150,"reason":1,"second_price":120} and an empty HashMap to biddingFail.
     */
    public static Throwable reportLoss(ExpressResponse response, Pair<Integer, LinkedHashMap<String, Object>> info, Pair<Integer, HashMap<String, Object>> reason) {
        try {
            response.biddingFail(lossInfo(info, reason), extra(reason));
            return null;
        } catch (Throwable t) {
            return t;
        }
    }

    public static Throwable reportWin(NativeResponse response, int price, LinkedHashMap<String, Object> extra) {
        try {
            response.biddingSuccess(winInfo(price, extra));
            return null;
        } catch (Throwable t) {
            return t;
        }
    }

    public static Throwable reportLoss(NativeResponse response, Pair<Integer, LinkedHashMap<String, Object>> info, Pair<Integer, HashMap<String, Object>> reason) {
        try {
            response.biddingFail(lossInfo(info, reason), extra(reason));
            return null;
        } catch (Throwable t) {
            return t;
        }
    }

    /**
     * {"ecpm": the price paid, then the extras}.
     */
    private static LinkedHashMap<String, Object> winInfo(int price, LinkedHashMap<String, Object> extra) {
        // LinkedHashMap keeps insertion order, so "ecpm" comes first. An extra carrying its own
        // "ecpm" key would replace the price written here.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("ecpm", price);
        // A null extra map gives a map that holds only the price.
        if (extra != null) {
            map.putAll(extra);
        }
        return map;
    }

    /**
     * {"ecpm": the winning price, "reason": the loss reason, then the extras}.
     */
    private static LinkedHashMap<String, Object> lossInfo(Pair<Integer, LinkedHashMap<String, Object>> info, Pair<Integer, HashMap<String, Object>> reason) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // info.first is the winning price, not this bidder's own bid.
        map.put("ecpm", info.first);
        map.put("reason", reason.first);
        if (info.second != null) {
            map.putAll(info.second);
        }
        return map;
    }

    private static HashMap<String, Object> extra(Pair<Integer, HashMap<String, Object>> reason) {
        // biddingFail always gets a map as its second argument: a null reason.second becomes a new
        // empty HashMap.
        return reason.second != null ? reason.second : new HashMap<String, Object>();
    }
}
