/*
 * Stand-in for the PartyTrack tracking SDK's Track (not the real SDK): it only keeps what it was
 * given.
 */
package it.partytrack.sdk;

import android.content.Context;

public class Track {
    public static String appKey;

    public static void start(Context context, int appId, String appKey) {
        Track.appKey = appKey;
    }
}
