// The run's fill registry for the ad-network stand-ins (Baidu, ZJ, JuTui): placement id -> (ecpm, title); no entry = no fill.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdFill {

    /** What a network answers for one placement. */
    public static final class Entry {
        public final int ecpm;
        public final String title;

        public Entry(int ecpm, String title) {
            this.ecpm = ecpm;
            this.title = title;
        }
    }

    private static final Map<String, Entry> FILLS = new ConcurrentHashMap<>();

    private AdFill() {
    }

    public static void put(String placementId, int ecpm, String title) {
        FILLS.put(placementId, new Entry(ecpm, title));
    }

    /** The fill for a placement, or null (no fill). */
    public static Entry get(String placementId) {
        return placementId == null ? null : FILLS.get(placementId);
    }

    public static void clear() {
        FILLS.clear();
    }
}
