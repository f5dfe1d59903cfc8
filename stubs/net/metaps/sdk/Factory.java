/*
 * Stand-in for the metaps ad SDK's Factory (not the real SDK): it only keeps what it was given.
 */
package net.metaps.sdk;

import android.app.Activity;

public class Factory {
    public static String appId;
    public static boolean installReported;

    public static void initialize(Activity activity, Object receiver, String userId, String appId,
            String appKey, int mode) {
        Factory.appId = appId;
    }

    public static void runInstallReport() {
        installReported = true;
    }
}
