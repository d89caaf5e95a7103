/*
 * Obtains the device OAID through the mdid SDK in com.bun.miitmdid. initOaid first checks by
 * reflection that the SDK classes are present, then calls MdidSdkHelper.InitSdk with an
 * OaidListener that passes a non-empty OAID to the caller's OaidCallback. Two static flags are
 * shared between these steps. While unsupported is true, initOaid returns immediately.
 * initializing blocks a second InitSdk call until the listener answers or the call throws.
 */
package com.garlelio.plug.internal.oaid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.garlelio.plug.internal.identity.listener.OaidCallback;
import com.garlelio.plug.internal.config.SystemInfo;
import com.garlelio.plug.internal.util.Logger;
import com.garlelio.plug.internal.util.StringUtils;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.lang.reflect.Method;

public class OaidHelper {

    public final static String TAG = "OAIDSdk";
    /**
     * Once true, initOaid does nothing until setUnsupported(false) is called.
     */
    public static boolean unsupported = false;
    public static boolean initializing = false;

    public static boolean setUnsupported(boolean value) {
        unsupported = value;
        return value;
    }

    public static boolean setInitializing(boolean value) {
        initializing = value;
        return value;
    }

    public static boolean isUnsupported() {
        return unsupported;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isOaidSdkAvailable() {
        boolean sdkAvailable = false;
        if (SystemInfo.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Class<?> clazz = Class.forName("com.bun.miitmdid.e");
                Method m = clazz.getMethod("a");
                Object oaidVersion = m.invoke(null);
                Logger.log("GarleLio", Logger.format(TAG, "OADIDSDKHelper:oaidVersion" + oaidVersion));
                try {
                    // Passing false for initialize finds the class without running its static
                    // initialisers.
                    Class.forName("com.bun.miitmdid.core.MdidSdkHelper", false, OaidHelper.class.getClassLoader());
                    sdkAvailable = true;
                } catch (Throwable ignored) {
                    Logger.log("GarleLio", Logger.format(TAG, "OADIDSDKHelper:com.bun.miitmdid.core.MdidSdkHelper oaid sdk not find"));
                }
            } catch (Throwable probeError) {
                try {
                    Logger.log("GarleLio", Logger.format(TAG, "OADIDSDKHelper:oaidVersion fail"));
                } catch (Throwable logError) {
                    Logger.log("GarleLio", Logger.format(TAG, "OADIDSDKHelper:isSupport oaid sdk not find"));
                }
            }
        }
        return sdkAvailable;
    }

    public static void initOaid(final Context context, final OaidCallback listener) {
        // A null context or an earlier unsupported result skips everything. A missing SDK sets
        // unsupported, so later calls skip the probe as well.
        if (context != null && !unsupported) {
            if (!isOaidSdkAvailable()) {
                setUnsupported(true);
                return;
            }
            // While a call is pending, another caller simply returns, and its callback is never
            // invoked.
            if (!initializing) {
                setInitializing(true);
                try {
                    long startTime = System.currentTimeMillis();
                    // The application context is passed to InitSdk, and the listener keeps
                    // startTime so it can log how long the OAID took to arrive.
                    int result = MdidSdkHelper.InitSdk(context.getApplicationContext(), true, new OaidListener(startTime, listener));
                    Logger.log("GarleLio", Logger.format(TAG, "OADIDSDKHelper:sdk init time=" + (System.currentTimeMillis() - startTime)
                            + "--result=" + result));
                } catch (Throwable t) {
                    Logger.log("GarleLio", Logger.format(TAG, "OADIDSDKHelper:oaid sdk not find "));
                    // After a throw, initializing is cleared but unsupported is set, so later
                    // calls do not retry.
                    setInitializing(false);
                    setUnsupported(true);
                }
            }
        }
    }

    public static class OaidListener implements IIdentifierListener {

        public final long startTime;
        public final OaidCallback callback;

        public OaidListener(long startTime, OaidCallback callback) {
            this.startTime = startTime;
            this.callback = callback;
        }


        /**
         * The SDK's answer; handleSupplier clears initializing, so a later initOaid may start
         * InitSdk again.
         */
        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
            handleSupplier(idSupplier);
        }

        // Passes a non-empty OAID to the callback, otherwise marks OAID as unsupported
        public void handleSupplier(IdSupplier idSupplier) {
            // Elapsed time is used only in the log line.
            long time = System.currentTimeMillis() - startTime;
            if (idSupplier != null) {
                String oaid = idSupplier.getOAID();
                if (StringUtils.isNotEmpty(oaid)) {
                    Logger.log("GarleLio", Logger.format(TAG, "OADIDSDKHelper:oaid time=" + time + "--OAID:" + oaid));
                    callback.onOaid(idSupplier.getOAID());
                } else {
                    // A single empty answer disables all later initOaid calls, because unsupported
                    // stays set.
                    setUnsupported(true);
                }
            } else {
                setUnsupported(true);
            }
            setInitializing(false);
        }
    }
}
