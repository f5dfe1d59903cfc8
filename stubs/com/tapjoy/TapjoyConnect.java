/*
 * Stand-in for the Tapjoy ad SDK's TapjoyConnect (not the real SDK): it only keeps what it was
 * given.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    public static String appId;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        TapjoyConnect.appId = appId;
    }
}
