/*
 * Builds the game screen fresh for every test and drives it by calling navigate on its web view,
 * which routes each URL through the activity's URL handling. Effects are observed through the data
 * sources the shadow player opens, Robolectric's log lines, the default preferences and the next
 * started activity. The player helper reads private fields by reflection, so renaming bgmPlayer or
 * cvPlayer, or a player class's player field, breaks these tests.
 */
package jp.pelravio.dragonegg2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xwalk.core.XWalkView;

import jp.pelravio.dragonegg2.Logs;
import jp.pelravio.dragonegg2.R;
import jp.pelravio.dragonegg2.audio.SEPlayer;

/**
 * The game screen handles the URLs its page navigates to.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PAGE = "http://localhost:8080/";
    /**
     * Every data source opened, in order. A test compares its size before and after a navigation
     * to prove nothing new was opened.
     */
    private final List<DataSource> opened = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity game;
    private ViewGroup layout;
    private XWalkView webView;
    private SharedPreferences sp;

    @Before
    public void openGameScreen() {
        // Records each source as it is opened, so a track counts even if it never plays.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            opened.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(250, 0);
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        // The first child of the content view is the frame from onCreate: child 0 is the web view,
        // child 1 the reload button.
        layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        webView = (XWalkView) layout.getChildAt(0);
        sp = PreferenceManager.getDefaultSharedPreferences(game);
    }

    private DataSource raw(int id) {
        // Builds the same kind of data source the players open for a raw resource, so checks
        // compare sources by equality rather than by id.
        return DataSource.toDataSource(game, Uri.parse("android.resource://" + game.getPackageName() + "/" + id));
    }

    private DataSource lastOpened() {
        // Throws if nothing has been opened yet.
        return opened.get(opened.size() - 1);
    }

    /**
     * Reads the activity's field, then that object's own field named player; the result may be
     * null, as it is after BGM_OFF.
     */
    private MediaPlayer player(String playerField) throws Exception {
        Field owner = MainActivity.class.getDeclaredField(playerField);
        owner.setAccessible(true);
        Object audio = owner.get(game);
        Field player = audio.getClass().getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(audio);
    }

    @Test
    public void bgmFollowsPageAndStopsInBackground() throws Exception {
        assertEquals(PAGE, webView.getUrl());
        assertEquals(raw(R.raw.bgm01_mypage), lastOpened());

        // A second URL with the same music key opens nothing new, though the view still moves to
        // it.
        webView.navigate(PAGE + "battle?MUSIC_2_START");
        assertEquals(raw(R.raw.bgm02_battle), lastOpened());
        int count = opened.size();
        webView.navigate(PAGE + "battle2?MUSIC_2_START");
        assertEquals(count, opened.size());
        assertEquals(PAGE + "battle2?MUSIC_2_START", webView.getUrl());

        // Off saves false and drops the player, and music keys while off open nothing. Switching
        // back on replays the last track that played, the battle track, not the field track asked
        // for while off.
        webView.navigate(PAGE + "config?BGM_OFF");
        assertFalse(sp.getBoolean("playBGM", true));
        assertNull(player("bgmPlayer"));
        webView.navigate(PAGE + "field?MUSIC_4_START");
        assertEquals(count, opened.size());
        webView.navigate(PAGE + "config?BGM_ON");
        assertTrue(sp.getBoolean("playBGM", false));
        assertEquals(raw(R.raw.bgm02_battle), lastOpened());

        MediaPlayer playing = player("bgmPlayer");
        // Pause ends the player, and a music key while paused opens nothing; resume restarts the
        // track that played before the pause.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        count = opened.size();
        webView.navigate(PAGE + "boss?MUSIC_5_START");
        assertEquals(count, opened.size());
        controller.resume();
        assertEquals(raw(R.raw.bgm02_battle), lastOpened());
        assertTrue(player("bgmPlayer").isPlaying());
    }

    @Test
    public void sePlaysForPageUntilSwitchedOff() {
        // Seven navigations log four sounds: battle_00002 is silent because SE is off, and the
        // switch URLs and battle_00003 differ only in the sound they log.
        webView.navigate(PAGE + "battle_00001");
        webView.navigate(PAGE + "effect_00008");
        webView.navigate(PAGE + "MOVING");
        webView.navigate(PAGE + "config?SE_OFF");
        assertFalse(sp.getBoolean("playSE", true));
        webView.navigate(PAGE + "battle_00002");
        webView.navigate(PAGE + "config?SE_ON");
        webView.navigate(PAGE + "battle_00003");
        assertEquals(List.of("play se : BattleWin", "play se : ShockB", "play se : Move", "play se : LevelUp"), Logs.of("SE"));

        // A released player asked to play must return without throwing; the test passes just by
        // not failing.
        SEPlayer released = new SEPlayer(game.getApplicationContext(), sp);
        released.release();
        released.playMoveSE();
    }

    @Test
    public void voicesPlayStopAndSwitchOffWithCvex() throws Exception {
        webView.navigate(PAGE + "voice_00001");
        assertEquals(raw(R.raw.cv_tutorial1_00001_1), lastOpened());
        MediaPlayer voice = player("cvPlayer");
        // voice_stop stops the current voice player without releasing it.
        webView.navigate(PAGE + "voice_stop");
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(voice).getState());

        // CVEX sounds come from files in the app's sounds folder; an empty file is enough for the
        // shadow player.
        File sound = new File(game.getFileStreamPath("sounds"), "hello.wav");
        assertTrue(sound.getParentFile().mkdirs() && sound.createNewFile());
        DataSource downloaded = DataSource.toDataSource(game, Uri.fromFile(sound));
        webView.navigate(PAGE + "CVEXcheck{hello.wav}");
        assertEquals(downloaded, lastOpened());

        // CV_OFF silences both numbered voices and CVEX files. After CV_ON, a missing file opens
        // nothing while an existing one plays again, and only the numbered voice is ever logged
        // under CV.
        webView.navigate(PAGE + "config?CV_OFF");
        assertFalse(sp.getBoolean("playCV", true));
        int count = opened.size();
        webView.navigate(PAGE + "voice_00002");
        webView.navigate(PAGE + "CVEXcheck{hello.wav}");
        assertEquals(count, opened.size());

        webView.navigate(PAGE + "config?CV_ON");
        webView.navigate(PAGE + "CVEXcheck{missing.wav}");
        assertEquals(count, opened.size());
        webView.navigate(PAGE + "CVEXcheck{hello.wav}");
        assertEquals(downloaded, lastOpened());
        assertEquals(List.of("play cv : Tutorial1_1"), Logs.of("CV"));
    }

    @Test
    public void externalLinkOpensBrowserInsteadOfView() {
        // The address after start_web: goes out in a view intent and the page is not loaded. With
        // nothing after the marker, no intent starts and the view loads the URL.
        webView.navigate(PAGE + "news#start_web:https://example.com/info");
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/info"), browser.getData());
        assertEquals(PAGE, webView.getUrl());

        webView.navigate(PAGE + "news#start_web:");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(PAGE + "news#start_web:", webView.getUrl());
    }

    @Test
    public void partyTrackIdReportsEvent() {
        // The id is reported even when the URL carries other keys as well.
        webView.navigate(PAGE + "quest?partyTrackId=tutorial_end&MOVING");
        assertTrue(Logs.of("PartyTrack").contains("event: tutorial_end"));
    }

    @Test
    public void pushCheckSendsPreferencesToPageServer() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 takes a free port; the server records each request's path and query and answers
        // with one byte.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('1');
            exchange.close();
        });
        server.start();
        try {
            // The page host is the local server, so the preference request the activity derives
            // from it lands here.
            String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/mypage?";
            webView.navigate(page + "PUSH_CHECK_ON");
            // The request is sent off the test thread, so each result is polled with a timeout;
            // null means nothing arrived within ten seconds.
            String unset = received.poll(10, TimeUnit.SECONDS);
            sp.edit().putString("pushType", "1").putString("pushUserId", "user 7").commit();
            webView.navigate(page + "PUSH_CHECK_ON");
            String set = received.poll(10, TimeUnit.SECONDS);
            webView.navigate(page + "PUSH_CHECK_OFF");
            String off = received.poll(10, TimeUnit.SECONDS);

            assertNotNull(unset);
            // Parameter order is not fixed, so both orders pass. Unset values go as empty, a space
            // is encoded as a plus, and the off request carries no parameters.
            assertTrue(unset, unset.matches("/registerPushUserId\\?(ptype=&puid=|puid=&ptype=)"));
            assertTrue(set, set.matches("/registerPushUserId\\?(ptype=1&puid=user\\+7|puid=user\\+7&ptype=1)"));
            assertEquals("/registerPushUserId?", off);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void reloadButtonReloadsPage() {
        // The button's clickable view has id 10 inside the RenewButton; a click logs a reload of
        // the current page under XWalkView.
        layout.getChildAt(1).findViewById(10).performClick();
        assertEquals("reload: " + PAGE, Logs.of("XWalkView").get(Logs.of("XWalkView").size() - 1));
    }

    @Test
    public void urlKeyPrecedenceAndUnmatchedUrls() {
        // An empty URL and a URL with no known key must log no sound and start no other activity.
        webView.navigate("");
        webView.navigate(PAGE + "mypage");
        assertTrue(Logs.of("SE").isEmpty());
        assertTrue(Logs.of("CV").isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());

        // When a switch's OFF and ON both appear, all three switches end up on.
        webView.navigate(PAGE + "x?BGM_OFF&BGM_ON&SE_OFF&SE_ON&CV_OFF&CV_ON");
        assertTrue(sp.getBoolean("playBGM", false) && sp.getBoolean("playSE", false) && sp.getBoolean("playCV", false));
        // With two keys of one kind in a URL, one sound results: Move rather than the battle
        // sound, and the second voice rather than the first. The last music track opened is the
        // battle one.
        webView.navigate(PAGE + "x?battle_00001&MOVING");
        webView.navigate(PAGE + "x?voice_00091&voice_00002");
        assertEquals(List.of("play se : Move"), Logs.of("SE"));
        assertEquals(List.of("play cv : Tutorial1_2"), Logs.of("CV"));
        webView.navigate(PAGE + "x?MUSIC_5_START&MUSIC_2_START");
        assertEquals(raw(R.raw.bgm02_battle), lastOpened());
    }
}
