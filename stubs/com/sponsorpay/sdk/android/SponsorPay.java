/*
 * Stand-in for the SponsorPay ad SDK (not the real SDK): it only keeps what it was given.
 */
package com.sponsorpay.sdk.android;

import android.app.Activity;

public class SponsorPay {
    public static String appId;

    public static String start(String appId, String userId, String securityToken, Activity activity) {
        SponsorPay.appId = appId;
        return appId;
    }
}
