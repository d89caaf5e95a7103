/*
 * Checks that the privacy switches set through Api, and the host's CustomController, decide which
 * device ids and flags the plug-in sends to the backend and hands to the ad networks. freshStart
 * turns both PrivacySettings switches back on and resets the controller permissions and sdkReady,
 * because these singletons persist between tests. sent() searches the server's recorded request
 * lines in order, so the assertions inspect exactly what went over the wire, before and after a
 * switch changes.
 */
package com.garlelio.plug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.garlelio.absdk.CustomController;
import com.garlelio.absdk.api.v2.nativead.NativeAd;
import com.garlelio.absdk.api.v2.nativead.NativeAdLoadListener;
import com.garlelio.plug.internal.cache.AdCacheStore;
import com.garlelio.plug.internal.config.ControllerConfig;
import com.garlelio.plug.internal.config2.ConfigManager;
import com.garlelio.plug.internal.core.SdkCore;
import com.garlelio.plug.internal.privacy.PrivacySettings;
import com.garlelio.plug.internal.util.ConfigFileStore;
import com.zj.adb.ZJAdSdk;
import com.zj.ads.core.JuTuiAdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.AdServer;

/** The privacy switches and the device ids: what the plug-in sends follows the switches and the host's controller. */
@RunWith(RobolectricTestRunner.class)
public class ApiPrivacyTest {

    /**
     * Every test assigns this, so stop calls it without a null check.
     */
    private AdServer server;

    /** The SDK's singletons outlive a test: start each with the switches on and no controller. */
    @Before
    public void freshStart() {
        SdkCore.getInstance().sdkReady = false;
        PrivacySettings.InstanceHolder.INSTANCE.personalizedAdsEnabled = true;
        PrivacySettings.InstanceHolder.INSTANCE.dataCollectionEnabled = true;
        ControllerConfig.getInstance().getPermissions().update(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns the first recorded request line containing part, or null if none does. Later matches
     * are ignored.
     */
    private String sent(String part) {
        for (String line : server.requests()) {
            if (line.contains(part)) return line;
        }
        return null;
    }

    @Test
    public void switchesShowInWhatIsSentAfterwards() throws Exception {
        server = TestSupport.startServer();
        TestSupport.initApi(RuntimeEnvironment.getApplication());
        TestSupport.waitFor("the config's events", () -> sent("sdk_started") != null);
        String before = sent("sdk_started");
        // Before any switch is touched, the report carries personalized=1 and an android_id.
        assertTrue(before, before.contains("personalized=1&android_id="));

        Api api = new Api();
        // Setting state 1 turns personalized ads and data collection off. setPersonalizedState
        // reports true when it is accepted.
        assertTrue(api.setPersonalizedState(1));
        api.setProgrammaticState(1);
        // Reads the persisted AD_BOX_ALPHA config back. Both flags false shows that the switches
        // were saved, not just held in memory.
        AdCacheStore stored = new AdCacheStore(ConfigFileStore.readConfig("AD_BOX_ALPHA"));
        assertFalse(stored.personalized || stored.dataCollection);

        // No network fills the native slot: its failure report goes out under the new switches.
        api.nativeAd("native", 0, new NativeAdLoadListener() {
            @Override public void onNativeAdLoad(List<NativeAd> ads) { }
            @Override public void onError(int code, String message) { }
        });
        // The native slot's failure report is found by its ads_id field in the uploaded JSON.
        TestSupport.waitFor("the failure report", () -> sent("\"ads_id\":\"native\"") != null);
        String after = sent("\"ads_id\":\"native\"");
        assertTrue(after, after.contains("personalized=0"));
        // After the switches are off, no Android id or OAID is sent at all.
        assertFalse(after, after.contains("android_id=") || after.contains("oaid="));
    }

    @Test
    public void switchesTurnedOffBeforeASecondInitReachTheNetworks() {
        server = AdServer.start("app-restart", TestSupport.exampleData());
        TestSupport.initApi(RuntimeEnvironment.getApplication(), "app-restart");
        TestSupport.waitFor("the config's files", () -> sent("sdk_started") != null);
        // The app starts again with its files kept, and turns both switches off before init.
        SdkCore.getInstance().sdkReady = false;
        // Clears the in-memory config and ad cache but keeps the files, as on a real restart.
        ConfigManager.getInstance().adConfig = null;
        ConfigManager.getInstance().adCache = null;
        int before = server.requests().size();
        Api api = new Api();
        // The switches are turned off before the second init, so init has to apply them to the
        // networks it starts.
        api.setPersonalizedState(1);
        api.setProgrammaticState(1);
        TestSupport.initApi(RuntimeEnvironment.getApplication(), "app-restart");
        // The backend answered that the saved config is current, so the networks come from it
        assertTrue(server.requests().get(before), server.requests().get(before).endsWith("&ver=v1"));
        // Reads the static personalized and dataCollection fields of each of the three network SDK
        // classes by reflection; each must be false.
        for (Class<?> sdk : new Class<?>[]{BDAdConfig.class, ZJAdSdk.class, JuTuiAdSdk.class}) {
            assertFalse(sdk.getName(), ReflectionHelpers.<Boolean>getStaticField(sdk, "personalized"));
            assertFalse(sdk.getName(), ReflectionHelpers.<Boolean>getStaticField(sdk, "dataCollection"));
        }
    }

    @Test
    public void deniedDeviceIdsAreReplacedByTheControllersValues() {
        // The controller refuses both device ids but supplies host values in their place.
        CustomController.getInstance().setCustomController(new CustomController.Controller() {
            @Override public boolean canUseAndroidId() { return false; }
            @Override public String getAndroidId() { return "host-android-id"; }
            @Override public boolean canUseOaid() { return false; }
            @Override public String getOaid() { return "host-oaid"; }
        });
        server = AdServer.start("app-denied", TestSupport.exampleData());
        TestSupport.initApi(RuntimeEnvironment.getApplication(), "app-denied");
        String first = server.requests().get(0);
        // The very first request already uses the host's values, so the denial applies from init
        // onwards.
        assertTrue(first, first.contains("&android_id=host-android-id&oaid=host-oaid"));
    }
}
