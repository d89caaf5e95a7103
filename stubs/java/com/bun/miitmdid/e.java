// Stand-in for the MSA OAID SDK com.bun.miitmdid (not served by any registry): only the members the plug-in calls.
package com.bun.miitmdid;

/** The SDK's version probe (the plug-in calls it reflectively). */
public class e {
    public static Object a() {
        return "1.0.0-standin";
    }
}
