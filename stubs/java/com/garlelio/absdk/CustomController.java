// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomController {

    private static final CustomController INSTANCE = new CustomController();

    private final List<Runnable> updateListeners = new CopyOnWriteArrayList<>();
    private volatile Controller controller;
    private volatile HashMap<String, String> extraUserData;

    public static CustomController getInstance() {
        return INSTANCE;
    }

    public void registerUpdateListener(Runnable listener) {
        updateListeners.add(listener);
    }

    /** For the app: sets the controller and tells every registered listener. */
    public void setCustomController(Controller controller) {
        this.controller = controller;
        for (Runnable listener : updateListeners) {
            listener.run();
        }
    }

    public Controller getCustomController() {
        return controller;
    }

    public HashMap<String, String> getExtraUserData() {
        return extraUserData;
    }

    public void setExtraUserData(HashMap<String, String> extraUserData) {
        this.extraUserData = extraUserData;
    }

    /** What the app allows; every check allows and every value is left to the SDK by default. */
    public abstract static class Controller {
        public boolean canReadBootId() {
            return true;
        }

        public boolean canReadInstalledPackages() {
            return true;
        }

        public boolean canReadLocation() {
            return true;
        }

        public boolean canReadNearbyWifiList() {
            return true;
        }

        public boolean canRecordAudio() {
            return true;
        }

        public boolean canUseAndroidId() {
            return true;
        }

        public boolean canUsePhoneState() {
            return true;
        }

        public boolean canUseGaid() {
            return true;
        }

        public boolean canUseMacAddress() {
            return true;
        }

        public boolean canUseNetworkState() {
            return true;
        }

        public boolean canUseOaid() {
            return true;
        }

        public boolean canUseSensor() {
            return true;
        }

        public boolean canUseSimOperator() {
            return true;
        }

        public boolean canUseStoragePermission() {
            return true;
        }

        public String getAndroidId() {
            return null;
        }

        public String getGaid() {
            return null;
        }

        public String getImei() {
            return null;
        }

        public String[] getImeis() {
            return null;
        }

        public List<String> getInstalledPackages() {
            return null;
        }

        public CustomLocation getLocation() {
            return null;
        }

        public String getMacAddress() {
            return null;
        }

        public String getOaid() {
            return null;
        }

        public String getSimOperatorCode() {
            return null;
        }

        public String getSimOperatorName() {
            return null;
        }
    }

    public static class CustomLocation {
        private final double latitude;
        private final double longitude;
        private final double altitude;
        private final float speed;
        private final float bearing;
        private final long locTimeMS;

        public CustomLocation(double latitude, double longitude, double altitude, float speed, float bearing, long locTimeMS) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.speed = speed;
            this.bearing = bearing;
            this.locTimeMS = locTimeMS;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getAltitude() {
            return altitude;
        }

        public float getSpeed() {
            return speed;
        }

        public float getBearing() {
            return bearing;
        }

        public long getLocTimeMS() {
            return locTimeMS;
        }
    }
}
