/*
 * Runs at app startup: after the base class setup it starts the tracking SDK, Firebase and
 * Crashlytics, then sets up the Chromium command line with fixed switches, unless something has
 * already set it up.
 */
package jp.pelravio.dragonegg2;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import io.fabric.sdk.android.Fabric;

import it.partytrack.sdk.Track;

import org.chromium.base.CommandLine;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        Track.start(getApplicationContext(), 0, "YOUR_PARTYTRACK_APP_KEY");
        FirebaseApp.initializeApp(this);
        Fabric.with(this, new Crashlytics());

        if (!CommandLine.isInitialized()) {
            CommandLine.init(CHROMIUM_INIT_SWITCHES);
        }
    }

    /**
     * The two dashed entries turn off the pull-to-refresh and overscroll edge effects.
     */
    private static final String[] CHROMIUM_INIT_SWITCHES = new String[] {
            "Xwalk",
            "--disable-pull-to-refresh-effect",
            "--disable-overscroll-edge-effect"
    };
}
