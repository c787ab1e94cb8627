/*
 * Opens the title screen straight from intents, with and without data, and checks what it stores
 * before any tap. Preferences and the saved referrer last across openings within one test, so the
 * later openings show what is kept or overwritten.
 */
package jp.pelravio.dragonegg2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.pelravio.dragonegg2.support.EventTracker;

/**
 * The title screen's data, old preferences and the install referrer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default preferences, into which the title screen copies the old values.
     */
    private final SharedPreferences current = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    private void openTitle(String data) {
        Intent intent = new Intent(context, StartUpActivity.class);
        if (data != null) intent.setData(Uri.parse(data));
        Robolectric.buildActivity(StartUpActivity.class, intent).setup();
    }

    @Test
    public void oldPreferencesAreCopiedOnce() {
        // One value of each type (string, boolean, int, long and float) is stored, and every one
        // must come across.
        SharedPreferences old = context.getSharedPreferences("activities.MainActivity", Context.MODE_PRIVATE);
        old.edit().putString("pushUserId", "u1").putBoolean("playBGM", false).putInt("level", 3)
                .putLong("since", 5L).putFloat("volume", 0.5f).commit();

        openTitle(null);
        assertEquals("u1", current.getString("pushUserId", null));
        assertTrue(!current.getBoolean("playBGM", true) && current.getInt("level", 0) == 3);
        assertTrue(current.getLong("since", 0) == 5L && current.getFloat("volume", 0) == 0.5f);

        // A change to the old file after the first opening is not copied, so the copy happens
        // once.
        old.edit().putString("pushUserId", "u2").commit();
        openTitle(null);
        assertEquals("u1", current.getString("pushUserId", null));
    }

    @Test
    public void launchCidIsSavedAsInstallReferrer() {
        // Without a referrer the result is an empty string. A cid in the launch URL is saved; an
        // empty cid, a URL without cid, or no data at all leave the saved value as it was.
        assertEquals("", EventTracker.loadInstallationReferrer(context));
        openTitle("dragonegg2://start?cid=campaign1");
        assertEquals("campaign1", EventTracker.loadInstallationReferrer(context));
        openTitle("dragonegg2://start?cid=");
        openTitle("dragonegg2://start");
        openTitle(null);
        assertEquals("campaign1", EventTracker.loadInstallationReferrer(context));
    }
}
