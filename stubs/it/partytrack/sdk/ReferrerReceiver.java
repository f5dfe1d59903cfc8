/*
 * Stand-in for the PartyTrack tracking SDK's ReferrerReceiver (not the real SDK): it keeps the
 * referrer that it was handed.
 */
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    public static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent == null ? null : intent.getStringExtra("referrer");
    }
}
