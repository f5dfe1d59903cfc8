/*
 * Process-wide holder for the Android context that other SDK code reads.
 */
package com.misarel.gsp.android;

import android.content.Context;

/** The application context that the SDK's settings are kept under. */
public class GspEnvironment {
    private static final GspEnvironment instance = new GspEnvironment();
    private Context androidContext;

    public static GspEnvironment getInstance() {
        return instance;
    }

    public Context getAndroidContext() {
        return androidContext;
    }

    public void setAndroidContext(Context context) {
        // Keeps the application context rather than the one passed in, so this singleton never
        // keeps an activity alive; a null context throws.
        androidContext = context.getApplicationContext();
    }
}
