package com.garlelio.plug.internal.bid;

/**
 * An auction's outcome as sent to each bidder: the winning price and the next price after it.
 */
public class AdEvent {
    public final int price;
    /**
     * Sent to each bidder as the "second_price" extra.
     */
    public final int secondPrice;

    public AdEvent(int price, int secondPrice) {
        this.price = price;
        this.secondPrice = secondPrice;
    }
}
