// Stand-in for the JuTui native SDK com.zj.ads.core (not served by any registry): only the members the plug-in calls.
package com.zj.ads.core.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zj.ads.core.JuTuiAdSlot;
import com.zj.ads.core.modle.AdError;

import java.util.ArrayList;
import java.util.List;

import standin.AdFill;

/** One native request; fills come from standin.AdFill, answers arrive on the main looper. */
public class JuTuiNativeAd {
    /** Code and message of a request nobody fills. */
    public static final int NO_FILL = 20001;
    public static final String NO_FILL_MSG = "no fill";

    private final Context context;
    private final JuTuiAdSlot slot;
    private JuTuiNativeAdLoadListener listener;

    public JuTuiNativeAd(Context context, JuTuiAdSlot slot, JuTuiNativeAdLoadListener listener) {
        this.context = context;
        this.slot = slot;
        this.listener = listener;
    }

    /** Answers with max(1, maxAdNum) ads of the placement's fill, or the no-fill error. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JuTuiNativeAdLoadListener l = listener;
                if (l == null) {
                    return;
                }
                AdFill.Entry fill = AdFill.get(slot.slotId);
                if (fill == null) {
                    l.onAdLoadFail(new AdError(NO_FILL, NO_FILL_MSG));
                    return;
                }
                List<JuTuiNativeAdData> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.maxAdNum); i++) {
                    ads.add(new JuTuiNativeAdData(context, fill));
                }
                l.onAdLoadSuccess(ads);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
