/*
 * Small working replacement of a JIRA Mobile Connect class (not the real library), written from
 * the feedback screens that call it.
 */
package com.atlassian.jconnect.droid.config;

import android.content.Context;

import java.util.UUID;

/** Gives the device the id that its issues are kept under on the server. */
public final class JmcInit {
    private static final String PREFS = "jconnect";

    private JmcInit() {
    }

    public static void start(Context context) {
        uuid(context);
    }

    public static String uuid(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
