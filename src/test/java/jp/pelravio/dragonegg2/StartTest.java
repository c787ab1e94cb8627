/*
 * Follows the app from launch to the game screen under Robolectric, checking what the app logs and
 * the intent the title screen sends.
 */
package jp.pelravio.dragonegg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.chromium.base.CommandLine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.pelravio.dragonegg2.activities.MainActivity;
import jp.pelravio.dragonegg2.activities.StartUpActivity;

/**
 * The app starts, the title screen shows, and the tap opens the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsAndStartTapOpensGameScreenWithTitleVoice() {
        // Media needs a known duration before the title screen can play its voice.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The Application has already run before the test body starts: the command line is set up
        // and one report is logged under PartyTrack.
        assertTrue(CommandLine.isInitialized());
        assertEquals(1, Logs.of("PartyTrack").size());

        StartUpActivity title = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        View button = title.findViewById(R.id.startButton);
        assertNotNull(button.getAnimation());

        button.performClick();
        Intent next = shadowOf(title).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal exactly these two; any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertEquals(1, Logs.of("CV").size());
        // Exactly one voice is logged by the time the game screen is requested, and its name must
        // fit the pattern.
        assertTrue(Logs.of("CV").get(0).matches("play cv : Others_(8[6-9]|9[01])"));
    }
}
