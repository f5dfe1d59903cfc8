/*
 * Reads and writes named string values in one private SharedPreferences file, so they survive app
 * restarts.
 */
package com.misarel.gsp.android;

import android.content.Context;

/** Values that the SDK keeps on the device across runs. */
public class GspLocalSetting {
    private static final String PREFERENCES = "gsp_local_setting";
    private static final GspLocalSetting instance = new GspLocalSetting();

    /**
     * Each constant's name() is its preference key; for example, pay_failed_orders is stored under
     * "pay_failed_orders".
     */
    public enum KEY {
        pay_failed_orders
    }

    public static GspLocalSetting getInstance() {
        return instance;
    }

    public String getStringValueByKey(Context context, KEY key, String defaultValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key.name(), defaultValue);
    }

    public void setStringValueByKey(Context context, KEY key, String value) {
        // commit writes synchronously before returning, so a read right after sees the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key.name(), value).commit();
    }
}
