package com.garlelio.plug.internal.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.garlelio.plug.internal.baidu.BaiduExpressAdLoader;
import com.garlelio.plug.internal.bid.AdEvent;
import com.garlelio.plug.internal.cache.AdCacheStore;
import com.garlelio.plug.internal.cache.AdEntry;
import com.garlelio.plug.internal.config2.ConfigManager;
import com.garlelio.plug.internal.core.ActivityTracker;
import com.garlelio.plug.internal.interstitial.InterstitialAd;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.model.AdContext;
import com.garlelio.plug.internal.model.AdLoadResult;
import com.garlelio.plug.internal.nativead.BaiduNativeAdLoader;
import com.garlelio.plug.internal.request.AdRequestInfo;
import com.garlelio.plug.internal.util.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared base of the API loaders: looks the slot up and, for the loaders that load ads, runs
 * the auction over the slot's channel entries. Everything after load() runs on the main looper.
 */
public abstract class SlotAdLoader {

    public static final String TAG = "SlotAdLoader";
    public static final String SLOT_NOT_FOUND = "未找到广告位，请检查调用的广告位是否正确";
    public static final String TYPE_MISMATCH = "广告类型不匹配，请检查广告位类型与请求的方法";

    public final String adsId;
    // accepted slot types; empty when Api has checked the type already
    public final int[] slotTypes;
    /**
     * load() posts here, and the auction's timeout is posted here too.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    protected SlotAdLoader(String adsId, int... slotTypes) {
        this.adsId = adsId;
        this.slotTypes = slotTypes;
    }

    /**
     * Looks the slot up on the main looper: unknown slot 991001, a type not in slotTypes 991002,
     * else onSlot with its first entry.
     */
    public final void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConfigManager manager = ConfigManager.getInstance();
                int type = manager.getConfigInt(adsId, -1);
                // -1 is the fallback for an adsId the config does not know.
                if (type == -1) {
                    onError(991001, SLOT_NOT_FOUND);
                } else if (!accepts(type)) {
                    onError(991002, TYPE_MISMATCH);
                } else {
                    onSlot(manager.getAdConfigPairById(0, adsId).second);
                }
            }
        });
    }

    final boolean accepts(int type) {
        for (int t : slotTypes) {
            if (t == type) {
                return true;
            }
        }
        // An empty slotTypes accepts any type; a non-empty one rejects every type it does not
        // list.
        return slotTypes.length == 0;
    }

    protected abstract void onSlot(AdConfig first);

    protected abstract void onError(int code, String message);

    /**
     * Loads every entry of the slot at once and hands the best maxWinners (0 = 1) ads to
     * onWinners, highest eCPM first (ties: entry order), once all answered or the slot's wait
     * time is up; nothing loaded gives onError with the last failure.
     */
    protected final void startAuction(AdRequestInfo requestInfo, int maxWinners) {
        new Auction(maxWinners).start(requestInfo);
    }

    protected abstract void onWinners(List<AdItem> winners);

    /**
     * The winners that are host ads of the given type, in order; any other item is destroyed.
     */
    protected static <T> List<T> adsOf(List<AdItem> winners, Class<T> type) {
        List<T> ads = new ArrayList<>();
        for (AdItem item : winners) {
            if (type.isInstance(item)) {
                ads.add(type.cast(item));
            } else {
                item.onDestroy();
            }
        }
        return ads;
    }

    /**
     * The Activity the app passed with the request, for the channels that need one; null falls
     * back to the current Activity.
     */
    protected Activity requestActivity() {
        return null;
    }

    /**
     * One run over the slot's entries; the timeout is the Runnable.
     */
    final class Auction implements BaseAdLoader.LoadListener, Runnable {
        final int maxWinners;
        final List<BaseAdLoader> loaders = new ArrayList<>();
        // by loader index; null until loaded
        final List<AdItem> items = new ArrayList<>();
        /**
         * Loaders that have not answered yet.
         */
        int pending;
        /**
         * A loader that answers inside load() counts pending down but cannot finish before every
         * loader has started. The check after the loop covers the case where all of them answered
         * that way.
         */
        boolean started;
        boolean done;
        /**
         * This is reported when no entry recorded a failure, for example when the slot has no
         * entries.
         */
        int lastCode = 992008;
        String lastMessage = "渠道返回为空";

        Auction(int maxWinners) {
            this.maxWinners = Math.max(maxWinners, 1);
        }

        void start(AdRequestInfo requestInfo) {
            ConfigManager manager = ConfigManager.getInstance();
            // Walks the slot's entries in order from index 0 until the pair's entry is null.
            for (Pair<Integer, AdConfig> pair = manager.getAdConfigPairById(0, adsId); pair.second != null;
                 pair = manager.getAdConfigPair(pair.second)) {
                BaseAdLoader loader = createLoader(pair.second, requestInfo);
                if (loader != null) {
                    loaders.add(loader);
                    // items holds one place per loader, so a loader's index in loaders is its
                    // item's index.
                    items.add(null);
                }
            }
            // Set before any load starts, so answers that come during the loop count down from the
            // full total.
            pending = loaders.size();
            for (BaseAdLoader loader : loaders) {
                loader.load(this);
            }
            started = true;
            if (pending == 0) {
                finish();
            } else {
                // The slot's wait time in ms, with 5000 as the fallback.
                handler.postDelayed(this, manager.getConfigIntOr(adsId, 5000));
            }
        }

        /**
         * The entry's channel loader by its network and type, or null with the failure recorded.
         */
        BaseAdLoader createLoader(AdConfig entry, AdRequestInfo requestInfo) {
            AdCacheStore store = ConfigManager.getInstance().getAdCache();
            AdEntry network = store != null ? store.pick(entry.platform) : null;
            // No cache store, or no network for the entry's platform, means the channels are not
            // initialised yet. The entry is skipped.
            if (network == null) {
                failed(992006, "渠道初始化未完成");
                return null;
            }
            AdContext context = new AdContext(entry);
            int type = entry.value;
            if ("baidu".equals(network.name) && type >= 4 && type <= 6) {
                return new BaiduExpressAdLoader(entry, context, requestInfo);
            } else if ("baidu".equals(network.name) && type >= 7 && type <= 10) {
                return new BaiduNativeAdLoader(entry, context, requestInfo);
            } else if ("zj".equals(network.name) && type >= 1 && type <= 3) {
                // The interstitial needs an Activity. The SoftReference keeps the loader from
                // holding it strongly.
                Activity activity = requestActivity();
                if (activity == null) {
                    activity = ActivityTracker.getCurrentActivity();
                }
                return new InterstitialAd(new SoftReference<>(activity), entry, context, requestInfo);
            } else if ("jutui".equals(network.name) && type == 7) {
                return new com.garlelio.plug.internal.nativead2.NativeAdLoader(entry, context, requestInfo);
            }
            // An entry whose network and type have no loader is skipped. Its failure only shows if
            // nothing loads.
            failed(991002, TYPE_MISMATCH);
            return null;
        }

        /**
         * Only the latest failure is kept; onError reports it when no ad loads.
         */
        void failed(int code, String message) {
            lastCode = code;
            lastMessage = message;
        }

        @Override
        public void onLoaded(BaseAdLoader loader, AdLoadResult result) {
            if (result.item != null) {
                items.set(loaders.indexOf(loader), result.item);
            } else {
                failed(992008, "渠道返回为空");
            }
            answered();
        }

        @Override
        public void onLoadFailed(BaseAdLoader loader, int code, String message) {
            failed(code, message);
            answered();
        }

        void answered() {
            pending--;
            if (pending == 0 && started) {
                finish();
            }
        }

        /**
         * The wait time is up: the entries that have not answered are left out.
         */
        @Override
        public void run() {
            if (!done) {
                finish();
            }
        }

        /**
         * done is set and the timeout removed first, so finish runs once. Clearing each listener
         * keeps late answers out of a finished auction.
         */
        void finish() {
            done = true;
            handler.removeCallbacks(this);
            for (BaseAdLoader loader : loaders) {
                loader.listener = null;
                loader.onRelease();
            }
            // eCPM is read once per item, so the sort and the prices use the same number.
            final Map<AdItem, Integer> ecpm = new HashMap<>();
            List<AdItem> ranked = new ArrayList<>();
            for (AdItem item : items) {
                if (item != null) {
                    ecpm.put(item, item.getEcpm());
                    ranked.add(item);
                }
            }
            if (ranked.isEmpty()) {
                onError(lastCode, lastMessage);
                return;
            }
            // a stable sort, so equal prices keep entry order
            Collections.sort(ranked, new Comparator<AdItem>() {
                @Override
                public int compare(AdItem a, AdItem b) {
                    // b before a gives the highest eCPM first.
                    return Integer.compare(ecpm.get(b), ecpm.get(a));
                }
            });
            // The extra trailing 0 lets prices[i + 1] exist for the last item. For example, eCPMs
            // 300, 200, 100 give [300, 200, 100, 0]. With two winners they get (300, 200) and
            // (200, 100), and the loser gets (200, 100).
            int[] prices = new int[ranked.size() + 1];
            for (int i = 0; i < ranked.size(); i++) {
                prices[i] = ecpm.get(ranked.get(i));
            }
            // Always at least 1, since ranked is non-empty and maxWinners is at least 1.
            int winners = Math.min(maxWinners, ranked.size());
            // a loser learns the lowest winning price and the best losing one
            AdEvent loss = new AdEvent(prices[winners - 1], prices[winners]);
            for (int i = 0; i < ranked.size(); i++) {
                AdItem item = ranked.get(i);
                try {
                    item.sendBidResult(i < winners, i < winners ? new AdEvent(prices[i], prices[i + 1]) : loss);
                } catch (Throwable t) {
                    Logger.logError(TAG, "sendBidResult error", t);
                }
                if (i >= winners) {
                    // Losers are destroyed only after they get their loss event.
                    item.onDestroy();
                }
            }
            // A copy, so the winners list does not stay a view of ranked.
            onWinners(new ArrayList<>(ranked.subList(0, winners)));
        }
    }
}
