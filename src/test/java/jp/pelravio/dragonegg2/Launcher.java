/*
 * main runs the one test class Run through JUnit, prints each failure's trace to standard error
 * and turns the outcome into the exit status. Run drives the real activities in order, so the web
 * view it finds is the one the game screen built. Each navigation is followed by idling the main
 * looper, so posted work finishes before the next URL. Nothing is asserted; the logs and
 * preferences are only printed.
 */
package jp.pelravio.dragonegg2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xwalk.core.XWalkView;

import jp.pelravio.dragonegg2.activities.MainActivity;
import jp.pelravio.dragonegg2.activities.StartUpActivity;

/**
 * The start: runs the app under Robolectric, its Android host. It starts the app (App, then the
 * title screen), taps the start button, starts the game screen from the intent that the tap sent,
 * hands each URL of the system property launcher.urls (separated by white space) to the game
 * screen's web view as the page's navigation, then prints the app's log and the saved preferences.
 */
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 only when the run passed, 1 on any failure, including one thrown before any
        // URL is sent.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            // The host's part: Robolectric's MediaPlayer plays nothing until it knows the media.
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));

            StartUpActivity title = Robolectric.buildActivity(StartUpActivity.class).setup().get();
            title.findViewById(R.id.startButton).performClick();
            Intent next = shadowOf(title).getNextStartedActivity();
            // The game screen is built from the intent the tap recorded, so it gets the title
            // screen's flags rather than a bare launch.
            MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();

            XWalkView webView = findWebView(game.getWindow().getDecorView());
            // An unset or blank property splits into one empty string, which the check below
            // skips, so no navigation happens.
            for (String url : System.getProperty("launcher.urls", "").trim().split("\\s+")) {
                if (url.isEmpty()) continue;
                webView.navigate(url);
                shadowOf(Looper.getMainLooper()).idle();
            }

            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                System.out.println(item.tag + ": " + item.msg);
            }
            Map<String, ?> preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll();
            // The TreeMap sorts the keys, so the printed order stays the same from run to run.
            System.out.println("preferences: " + new TreeMap<>(preferences));
        }

        /**
         * Searches the view tree depth first and returns the first XWalkView, or null when there
         * is none.
         */
        private static XWalkView findWebView(View view) {
            if (view instanceof XWalkView) return (XWalkView) view;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    XWalkView found = findWebView(group.getChildAt(i));
                    if (found != null) return found;
                }
            }
            return null;
        }
    }
}
