// Stand-in for the MSA OAID SDK com.bun.miitmdid (not served by any registry): only the members the plug-in calls.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

/**
 * The device's OAID service: a random id made on first use and kept in the app's preferences,
 * answered through OnSupport(true, supplier) on the main looper.
 */
public class MdidSdkHelper {
    /** InitSdk's code: started, the answer comes through the listener. */
    public static final int INIT_OK = 0;
    static final String PREFS = "msa_oaid";
    static final String KEY = "oaid";

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String id = prefs.getString(KEY, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString(KEY, id).apply();
                }
                final String oaid = id;
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }
                });
            }
        });
        return INIT_OK;
    }
}
