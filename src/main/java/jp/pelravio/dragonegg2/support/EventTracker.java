/*
 * Reports purchases and named events to the Partytrack SDK, and keeps an install referrer value in
 * the default shared preferences. saveInstallationReferrer writes the value that
 * loadInstallationReferrer reads back under the same key.
 */
package jp.pelravio.dragonegg2.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import it.partytrack.sdk.Track;

import jp.pelravio.dragonegg2.iab.Payment;

public class EventTracker {
    private static final String PARTYTRACK_EVENT_KEY = "partyTrackId";
    private static final String INSTALL_REFERRER_KEY = "installReferrer";

    public static void sendPartyTrackPayment(Payment.SKU sku) {
        if (sku != null) {
            // Sends the SKU's string form and price with the currency fixed to JPY; a null SKU
            // sends nothing.
            Track.payment(sku.toString(), sku.getPrice(), "JPY", 1);
        }
    }

    public static void sendPartyTrackEvent(String value) {
        if (value.contains(PARTYTRACK_EVENT_KEY)) {
            Uri uri = Uri.parse(value);
            String eventName = uri.getQueryParameter(PARTYTRACK_EVENT_KEY);
            Log.d("PARTYTRACK", "event: " + eventName);
            Track.event(eventName);
        }
    }

    public static void saveInstallationReferrer(Context context, Intent intent) {
        if (context == null || intent == null) return;
        Uri uri = intent.getData();
        if (uri == null) return;
        // Only the "cid" query parameter is kept; if it is missing or empty, any earlier stored
        // value stays as it was.
        String value = uri.getQueryParameter("cid");
        if (TextUtils.isEmpty(value)) return;

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(INSTALL_REFERRER_KEY, value)
                .commit();
        Log.d("DGEG", "install referer: " + value);
    }

    public static String loadInstallationReferrer(Context context) {
        // Returns "" when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(INSTALL_REFERRER_KEY, "");
    }
}
