/*
 * Only logs the kit count, while Fabric starts each kit.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric (crash report service, not served by any registry): logs the kits it is
 * given.
 */
public class Fabric {
    public static void with(Context context, Crashlytics... kits) {
        Log.d("Fabric", "with: " + kits.length + " kit(s)");
    }
}
