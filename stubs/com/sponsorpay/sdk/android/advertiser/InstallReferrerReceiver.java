/*
 * Stand-in for the SponsorPay ad SDK's InstallReferrerReceiver (not the real SDK): it keeps the
 * referrer that it was handed.
 */
package com.sponsorpay.sdk.android.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
    public static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent == null ? null : intent.getStringExtra("referrer");
    }
}
