/*
 * Only logs, while PartyTrack sends these reports to its service.
 */
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the PartyTrack SDK's Track (report service, not served by any registry):
 * logs what it is given instead of sending it.
 */
public class Track {
    private static final String TAG = "PartyTrack";

    public static void start(Context context, int appId, String appKey) {
        Log.d(TAG, "start: " + appId);
    }

    public static void event(String eventName) {
        Log.d(TAG, "event: " + eventName);
    }

    public static void payment(String itemName, float itemPrice, String currency, int itemNum) {
        Log.d(TAG, "payment: " + itemName + " " + itemPrice + " " + currency + " x" + itemNum);
    }
}
