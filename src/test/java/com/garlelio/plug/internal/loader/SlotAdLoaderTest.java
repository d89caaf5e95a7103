/*
 * Tests SlotAdLoader's Auction by building one by hand. auction() gives it count Channel loaders,
 * starts each with load(auction) and adds a null slot to items for each. It then marks the auction
 * started with all channels pending. Channels answer or fail only when a test calls answer or
 * onLoadFailed, so each test fixes the order of the replies. Items log their win and loss notices
 * and their destruction in order, and the anonymous slot keeps the winners list and the error
 * string for the asserts.
 */
package com.garlelio.plug.internal.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garlelio.plug.internal.bid.AdEvent;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.model.AdLoadResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The auction's rules, with channels that answer when the test says. */
@RunWith(RobolectricTestRunner.class)
public class SlotAdLoaderTest {

    private final List<String> log = new ArrayList<>();
    private List<AdItem> winners;
    private String error;

    /**
     * An inner class so that its notices and destruction go into this test's log.
     */
    class Item extends AdItem {
        final String name;
        final int ecpm;

        Item(String name, int ecpm) {
            this.name = name;
            this.ecpm = ecpm;
        }

        @Override public int getEcpm() { return ecpm; }
        @Override public void sendBidResult(boolean win, AdEvent e) {
            // Logs the notice's price and second price, for example "b win 90/70".
            log.add(name + (win ? " win " : " loss ") + e.price + "/" + e.secondPrice);
        }
        @Override public void onDestroy() { log.add(name + " destroyed"); }
    }

    /**
     * Built with an empty config and null for the other two arguments; onLoad does nothing, so the
     * channel answers only when the test calls answer.
     */
    static class Channel extends BaseAdLoader {
        Channel() {
            super(new AdConfig(new JSONObject()), null, null);
        }

        @Override public void onLoad() {}

        /**
         * Reports the item through onLoaded, the same path a real channel's success takes.
         */
        void answer(AdItem item) {
            onLoaded(new AdLoadResult(this, item));
        }
    }

    private final SlotAdLoader slot = new SlotAdLoader("slot") {
        @Override protected void onSlot(AdConfig first) {}
        @Override protected void onError(int code, String message) { error = code + " " + message; }
        @Override protected void onWinners(List<AdItem> w) { winners = w; }
    };

    /** An auction over count started channels. */
    private SlotAdLoader.Auction auction(int maxWinners, int count) {
        SlotAdLoader.Auction auction = slot.new Auction(maxWinners);
        for (int i = 0; i < count; i++) {
            Channel channel = new Channel();
            auction.loaders.add(channel);
            // One null slot per loader keeps items aligned with loaders by index.
            auction.items.add(null);
            channel.load(auction);
        }
        // Every channel counts as pending and the auction as started, the state the auction's
        // answer handling works from.
        auction.pending = count;
        auction.started = true;
        return auction;
    }

    private Channel channel(SlotAdLoader.Auction auction, int i) {
        return (Channel) auction.loaders.get(i);
    }

    @Test
    public void theHighestPriceWinsAndTheOthersGetTheLossNoticeAndAreDestroyed() {
        SlotAdLoader.Auction auction = auction(1, 4);
        Item a = new Item("a", 50), b = new Item("b", 90), c = new Item("c", 70);
        channel(auction, 0).answer(a);
        channel(auction, 1).onLoadFailed(403, "no fill");
        channel(auction, 2).answer(b);
        channel(auction, 3).answer(c);
        // b at 90 is the highest, so it alone wins; the failed channel 1 is not ranked at all.
        assertEquals(Arrays.<AdItem>asList(b), winners);
        // The winner's price is 90 and the second price is c's 70, the next highest. Every loser
        // gets the same 90/70, and each loss notice is followed by destroy, taken in falling price
        // order: c (70), then a (50).
        assertEquals(Arrays.asList("b win 90/70", "c loss 90/70", "c destroyed", "a loss 90/70", "a destroyed"), log);
        assertNull(error);
    }

    @Test
    public void equalPricesKeepEntryOrderAndTheWaitTimeLeavesLateAnswersOut() {
        // Two winners may be picked from four channels.
        SlotAdLoader.Auction auction = auction(2, 4);
        Item a = new Item("a", 80), b = new Item("b", 80), c = new Item("c", 60), late = new Item("late", 100);
        channel(auction, 0).answer(a);
        channel(auction, 1).answer(b);
        channel(auction, 2).answer(c);
        // the wait time is up before the fourth answers
        auction.run();
        // This answer comes after run() has closed the auction, so the item is only destroyed and
        // gets no notice.
        channel(auction, 3).answer(late);
        // a and b tie at 80, and a stays ahead because it answered first.
        assertEquals(Arrays.<AdItem>asList(a, b), winners);
        // a's second price is b's 80; b's second price is c's 60, the next one down, and the loser
        // c gets the last winner's 80/60.
        assertEquals(Arrays.asList("a win 80/80", "b win 80/60", "c loss 80/60", "c destroyed", "late destroyed"), log);
    }

    @Test
    public void nothingLoadedGivesTheLastFailure() {
        SlotAdLoader.Auction auction = auction(1, 2);
        channel(auction, 0).onLoadFailed(20001, "no fill");
        channel(auction, 1).onLoadFailed(403, "no ad");
        // With no item loaded, the error carries the last failure's code and message (403), not
        // the first (20001).
        assertEquals("403 no ad", error);
        assertNull(winners);
    }
}
