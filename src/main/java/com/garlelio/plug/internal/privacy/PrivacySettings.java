package com.garlelio.plug.internal.privacy;

import android.content.Context;

import com.garlelio.plug.internal.config.ControllerConfig;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.identity.listener.OaidCallback;
import com.garlelio.plug.internal.oaid.OaidHelper;
import com.garlelio.plug.internal.setup.ModuleConfig;

/**
 * The two privacy switches every request reads, and the OAID collected while data collection is
 * on.
 */
public class PrivacySettings {

    /**
     * Holder idiom: INSTANCE is created the first time InstanceHolder is touched.
     */
    public static class InstanceHolder {
        public static final PrivacySettings INSTANCE = new PrivacySettings();
    }

    public volatile boolean personalizedAdsEnabled = true;
    public volatile boolean dataCollectionEnabled = true;
    // Empty until the OAID SDK has answered
    public volatile String oaid = "";

    /**
     * Takes the host's module defaults. A switch the app already turned off stays off.
     */
    public void apply(Context context, ModuleConfig config) {
        // Combined with AND, so config can only lower a switch here; raising one goes through the
        // setters.
        personalizedAdsEnabled = personalizedAdsEnabled && config.personalized;
        dataCollectionEnabled = dataCollectionEnabled && config.dataCollection;
        startOaid(context);
    }

    /**
     * Asks for the OAID only while data collection is on and the host's controller allows it.
     */
    public void startOaid(Context context) {
        if (dataCollectionEnabled && ControllerConfig.getInstance().getPermissions().canUseOaid()) {
            OaidHelper.initOaid(context, new OaidCallback() {
                @Override
                public void onOaid(String value) {
                    // Set on the OAID SDK's callback thread; volatile so request threads see the
                    // new value.
                    oaid = value;
                }
            });
        }
    }

    public boolean isPersonalizedAdsEnabled() {
        return personalizedAdsEnabled;
    }

    public void setPersonalizedAdsEnabled(boolean enabled) {
        personalizedAdsEnabled = enabled;
    }

    public boolean isDataCollectionEnabled() {
        return dataCollectionEnabled;
    }

    public void setDataCollectionEnabled(boolean enabled) {
        dataCollectionEnabled = enabled;
        // Each change re-asks for the OAID. Turning collection off leaves oaid in place, but
        // params() then stops sending it.
        startOaid(SdkCore.getInstance().getAppContext());
    }
}
