/*
 * Keeps the host app's privacy controller and its one-shot extra user data, and answers the SDK's
 * questions about which device data it may read. getInstance builds a single instance whose
 * constructor registers an update listener and then loads the controller. A reload swaps the
 * controller inside the existing ControllerPermissions and triggers an ad cache read.
 * ControllerPermissions defaults every can* check to true when no controller is set, and each
 * getter returns the controller's substitute value only when the matching can* check is false,
 * otherwise an empty default.
 */
package com.garlelio.plug.internal.config;

import android.location.Location;

import com.garlelio.absdk.CustomController;
import com.garlelio.plug.internal.config2.ConfigManager;
import com.garlelio.plug.internal.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CustomController 高权限配置读取
 */
public class ControllerConfig {

    public static final String controllerTag = "CustomController";
    /**
     * Final and updated in place, so a reference returned by getPermissions sees every later
     * reload.
     */
    public final ControllerPermissions permissions = new ControllerPermissions();
    /**
     * Public and not volatile; getInstance sets it while holding the class lock.
     */
    public static ControllerConfig instance = null;
    /**
     * Holds the last non-empty batch of extra data; a reload that finds no batch leaves the
     * previous contents in place.
     */
    public final HashMap<String, String> extraData = new HashMap<>();

    /**
     * Only reloads the given instance; it registers no listener.
     */
    public static void refreshConfig(ControllerConfig controllerConfig) {
        controllerConfig.loadController();
    }

    public ControllerPermissions getPermissions() {
        return permissions;
    }

    /**
     * Plain value holder; every field starts at 0, so an instance nobody filled reads as latitude
     * 0, longitude 0, time 0.
     */
    public static final class LocationInfo {
        public double latitude = 0, longitude = 0, altitude = 0;
        public float speed = 0, bearing = 0;
        public long time = 0;

        public LocationInfo(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getAltitude() {
            return altitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public long getTime() {
            return time;
        }

        public double getLongitude() {
            return longitude;
        }

        public float getSpeed() {
            return speed;
        }

        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setBearing(float bearing) {
            this.bearing = bearing;
        }

        public float getBearing() {
            return bearing;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * Every can* method returns true when no controller is set. Some wrap the controller call in
     * try and keep true on a Throwable, while others let exceptions propagate.
     */
    public static final class ControllerPermissions {

        /**
         * Stays null until loadController finds a controller; a later load that finds none keeps
         * the old one.
         */
        public CustomController.Controller controller;

        public void update(CustomController.Controller controller) {
            this.controller = controller;
        }

        /**
         * If the controller call throws, the default true is returned.
         */
        public boolean canReadBootId() {
            boolean r = true;
            if (controller != null) {
                try {
                    r = controller.canReadBootId();
                } catch (Throwable e) {
                    // ignore
                }
            }
            return r;
        }

        /**
         * Not guarded: an exception from the controller reaches the caller.
         */
        public boolean canReadInstalledPackages() {
            boolean r = true;
            if (controller != null) {
                r = controller.canReadInstalledPackages();
            }
            return r;
        }

        public boolean canReadLocation() {
            boolean r = true;
            if (controller != null) {
                r = controller.canReadLocation();
            }
            return r;
        }

        public boolean canReadNearbyWifiList() {
            boolean r = true;
            if (controller != null) {
                try {
                    r = controller.canReadNearbyWifiList();
                } catch (Throwable e) {
                    // ignore
                }
            }
            return r;
        }

        public boolean canRecordAudio() {
            boolean r = true;
            if (controller != null) {
                try {
                    r = controller.canRecordAudio();
                } catch (Throwable e) {
                    // ignore
                }
            }
            return r;
        }

        /**
         * If canUseAndroidId throws, the answer falls back to canUsePhoneState, and that fallback
         * call is not guarded.
         */
        public boolean canUseAndroidId() {
            boolean r = true;
            if (controller != null) {
                try {
                    r = controller.canUseAndroidId();
                } catch (Throwable t) {
                    r = controller.canUsePhoneState();
                }
            }
            return r;
        }

        public boolean canUseGaid() {
            boolean r = true;
            if (controller != null) {
                r = controller.canUseGaid();
            }
            return r;
        }

        public boolean canUseMacAddress() {
            boolean r = true;
            if (controller != null) {
                r = controller.canUseMacAddress();
            }
            return r;
        }

        public boolean canUseNetworkState() {
            boolean r = true;
            if (controller != null) {
                r = controller.canUseNetworkState();
            }
            return r;
        }

        public boolean canUseOaid() {
            boolean r = true;
            if (controller != null) {
                r = controller.canUseOaid();
            }
            return r;
        }

        public boolean canUsePhoneState() {
            boolean r = true;
            if (controller != null) {
                r = controller.canUsePhoneState();
            }
            return r;
        }

        public boolean canUseSensor() {
            boolean r = true;
            if (controller != null) {
                try {
                    r = controller.canUseSensor();
                } catch (Throwable e) {
                    // ignore
                }
            }
            return r;
        }

        /**
         * Same fallback to canUsePhoneState as canUseAndroidId when the direct call throws.
         */
        public boolean canUseSimOperator() {
            boolean r = true;
            if (controller != null) {
                try {
                    r = controller.canUseSimOperator();
                } catch (Throwable t) {
                    r = controller.canUsePhoneState();
                }
            }
            return r;
        }

        public boolean canUseStoragePermission() {
            boolean r = true;
            if (controller != null) {
                r = controller.canUseStoragePermission();
            }
            return r;
        }

        /**
         * The controller's value is used only when the SDK may not read the ID itself; with no
         * controller, or when reading is allowed, this returns "".
         */
        public String getAndroidId() {
            String r = "";
            if (controller != null && !canUseAndroidId()) {
                r = controller.getAndroidId();
            }
            return r;
        }

        public String getGaid() {
            String r = "";
            if (controller != null && !canUseGaid()) {
                r = controller.getGaid();
            }
            return r;
        }

        public String getImei() {
            String r = "";
            if (controller != null && !canUsePhoneState()) {
                r = controller.getImei();
            }
            return r;
        }

        /**
         * The default is an empty array, so callers can iterate without a null check when the
         * controller is not consulted.
         */
        public String[] getImeis() {
            String[] r = new String[0];
            if (controller != null && !canUsePhoneState()) {
                r = controller.getImeis();
            }
            return r;
        }

        public List<String> getInstalledPackages() {
            List<String> r = new ArrayList<>();
            if (controller != null && !canReadInstalledPackages()) {
                r = controller.getInstalledPackages();
            }
            return r;
        }

        /**
         * Returns a 0,0 location unless reading is forbidden and a controller exists.
         * canReadLocation is checked first, but with a null controller it returns true, so the
         * controller is never dereferenced.
         */
        public LocationInfo getLocationInfo() {
            LocationInfo l = new LocationInfo(0d, 0d);
            if (!canReadLocation() && controller != null) {
                try {
                    CustomController.CustomLocation customLocation = controller.getLocation();
                    // A null result leaves every field at 0.
                    if (customLocation != null) {
                        l.setLatitude(customLocation.getLatitude());
                        l.setLongitude(customLocation.getLongitude());
                        l.setAltitude(customLocation.getAltitude());
                        l.setSpeed(customLocation.getSpeed());
                        l.setBearing(customLocation.getBearing());
                        l.setTime(customLocation.getLocTimeMS());
                    }
                } catch (Throwable e) {
                    // Fallback for when the typed getLocation call throws: the method is looked up
                    // by name and its result is accepted only if it is an android Location.
                    try {
                        // 需要使用反射
                        Method method = controller.getClass().getDeclaredMethod("getLocation");
                        Object result = method.invoke(controller);
                        if (result instanceof Location) {
                            l.setLatitude(((Location) result).getLatitude());
                            l.setLongitude(((Location) result).getLongitude());
                            // Only latitude, longitude and time come from a Location here, so
                            // altitude, speed and bearing stay 0.
                            l.setTime(((Location) result).getTime());
                        }
                    } catch (Throwable e2) {
                        // ignore
                    }
                }
            }
            return l;
        }

        public String getMacAddress() {
            String r = "";
            if (controller != null && !canUseMacAddress()) {
                r = controller.getMacAddress();
            }

            return r;
        }

        public String getOaid() {
            String r = "";
            if (controller != null && !canUseOaid()) {
                r = controller.getOaid();
            }

            return r;
        }

        public String getSimOperatorCode() {
            String r = "";
            // If canUseSimOperator itself throws through its unguarded fallback, the exception
            // propagates; only the getter call is wrapped.
            if (controller != null && !canUseSimOperator()) {
                try {
                    r = controller.getSimOperatorCode();
                } catch (Throwable e) {
                    // ignore
                }
            }

            return r;
        }

        public String getSimOperatorName() {
            String r = "";
            if (controller != null && !canUseSimOperator()) {
                try {
                    r = controller.getSimOperatorName();
                } catch (Throwable e) {
                    // ignore
                }
            }

            return r;
        }
    }

    /**
     * Registration comes before the first load. If registering throws, the instance still loads
     * once but receives no later updates.
     */
    public ControllerConfig() {

        try {
            // 注册 实时更新的接口
            CustomController.getInstance().registerUpdateListener(new Runnable() {
                @Override
                public void run() {
                    // Reloads the controller and extra data, then asks the ad cache to read again.
                    loadController();

                    // 触发一次读取缓存
                    ConfigManager.getInstance().getAdFromCache();
                }
            });
        } catch (Throwable e) {
            // ignore
        }
        // Initial load, run whether or not the listener was registered.
        loadController();
    }

    /**
     * Runs in two phases. If reading the controller throws, the error is logged and the method
     * returns before extra data is read, so that batch stays in CustomController for a later load.
     */
    public final void loadController() {
        try {
            CustomController.Controller controller = CustomController.getInstance().getCustomController();
            if (controller != null) {
                Logger.log("GarleLio", Logger.format(controllerTag, "已配置 CustomController"));
                // 填入数据
                this.permissions.update(controller);
            }
        } catch (Throwable t) {
            Logger.logError(controllerTag, "constructor error", t);
            return;
        }

        // 查看是否有扩展参数并填入
        try {
            // Extra data is copied only when non-empty.
            HashMap<String, String> map = CustomController.getInstance().getExtraUserData();
            // 没有额外参数，就不要做覆盖
            if (map != null && !map.isEmpty()) {
                // Clearing first makes the new batch replace the old one, so keys absent from it
                // do not survive.
                extraData.clear();
                extraData.putAll(map);
                // 清理：只用一次
                CustomController.getInstance().setExtraUserData(null);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Synchronized, so concurrent first calls build one instance and register one listener.
     */
    public static synchronized ControllerConfig getInstance() {
        if (instance == null) {
            instance = new ControllerConfig();
        }
        return instance;
    }

    /**
     * 拿到自定义参数
     *
     * @param key 自定义参数的 key
     * @return 返回字符串格式的参数
     */
    public String getExtraData(String key) {
        // Never returns null: a missing key or an empty map both give "".
        return extraData != null && !extraData.isEmpty() ? (extraData.get(key) != null ? extraData.get(key) : "") : "";
    }

    /**
     * Only the exact value "0" disables a key. With {"a":"0","b":"1"}, isEnabled("a") is false,
     * while "b", "c" and any key of an empty map give true.
     */
    public boolean isEnabled(String key) {
        boolean enabled = true;
        String value = "";
        if (extraData != null && !extraData.isEmpty()) {
            value = extraData.get(key);
            if ((value != null) && value.equals("0")) {
                enabled = false;
            }
        }

        return enabled;
    }

}
