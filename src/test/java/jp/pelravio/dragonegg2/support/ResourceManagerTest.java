/*
 * Runs ResourceManager's sound download against zip files written into a temporary folder that
 * FirebaseStorage uses as its bucket root. Each case queues pack paths in the default shared
 * preferences, calls startDownload with a counting completion callback and a collecting failure
 * callback, and polls until either one fires. The assertions then read the unpacked files and the
 * stored queue and versions.
 */
package jp.pelravio.dragonegg2.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xwalk.core.XWalkView;

import jp.pelravio.dragonegg2.activities.MainActivity;

/**
 * Queued sound packs are fetched from storage and unpacked into files/sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    private final AtomicInteger completed = new AtomicInteger();
    private final List<Exception> failures = new ArrayList<>();

    @Before
    public void pointStorageAtFolder() {
        // Must run before any download, because getReferenceFromUrl reads this property on each
        // call.
        System.setProperty(FirebaseStorage.ROOT_PROPERTY, storage.getRoot().getPath());
    }

    /**
     * Entries ending in "/" become empty directory entries, and every other entry holds its own
     * name as bytes, so "voice/a.wav" holds 11 bytes.
     */
    private void putZip(String path, String... entries) throws IOException {
        File zip = new File(storage.getRoot(), "YOUR_PROJECT_ID.appspot.com/" + path);
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) out.write(entry.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
    }

    private void download(String... queue) throws InterruptedException {
        ResourceManager.saveNextDownloadQueue(sp, ResourceManager.Type.sounds, new ArrayList<>(Arrays.asList(queue)));
        ResourceManager.startDownload(context, sp, completed::incrementAndGet, failures::add);
        // Waits at most 200 rounds of 50 ms, about 10 s, and stops at the first completion or
        // failure. Idling the main looper each round runs the download results posted to it.
        for (int i = 0; i < 200 && completed.get() == 0 && failures.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void queuedPacksAreUnpackedIntoSounds() throws Exception {
        // The packs mix wanted files with a directory entry and __MACOSX, .DS_Store and Thumbs.db
        // entries, which unpacking must skip.
        putZip("sounds/v1.zip", "voice/", "voice/a.wav", "__MACOSX/voice/._a.wav", "voice/.DS_Store");
        putZip("sounds/v2.zip", "b.wav", "Thumbs.db");
        assertEquals("", new JSONObject(ResourceManager.getVersionMap(sp)).getString("1"));

        download("sounds/v1.zip", "sounds/v2.zip");

        File sounds = context.getFileStreamPath("sounds");
        // Two packs yield one completion call, so it fires once per queue, not once per pack.
        assertEquals(1, completed.get());
        assertTrue(failures.isEmpty());
        assertTrue(new File(sounds, "voice/a.wav").canRead());
        assertTrue(new File(sounds, "b.wav").isFile());
        assertFalse(new File(sounds, "__MACOSX").exists());
        assertFalse(new File(sounds, "voice/.DS_Store").exists());
        assertFalse(new File(sounds, "Thumbs.db").exists());
        assertFalse(context.getFileStreamPath("sounds_v1.zip").exists());
        // Entry "1" goes from empty to the last pack of the queue.
        assertEquals("sounds/v2.zip", new JSONObject(ResourceManager.getVersionMap(sp)).getString("1"));

        // The game screen plays an unpacked sound.
        List<DataSource> opened = new ArrayList<>();
        // Records each data source a MediaPlayer opens and reports a 250 ms sound with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            opened.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(250, 0);
        });
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        ((XWalkView) layout.getChildAt(0)).navigate("http://localhost:8080/CVEXcheck{voice/a.wav}");
        // The last opened source must be the unpacked file, so the page's request resolved into
        // files/sounds.
        assertEquals(DataSource.toDataSource(game, Uri.fromFile(new File(sounds, "voice/a.wav"))), opened.get(opened.size() - 1));
    }

    @Test
    public void queueRules() throws Exception {
        // An empty queue completes at once.
        ResourceManager.startDownload(context, sp, completed::incrementAndGet, failures::add);
        // This is asserted without polling, so an empty queue must call back before startDownload
        // returns.
        assertEquals(1, completed.get());

        // A missing object fails and stays queued, after the packs before it were popped.
        completed.set(0);
        putZip("sounds/v1.zip", "a.wav");
        // completed is reset above because the empty-queue step counted one. v3 is never written,
        // so the failure comes from missing.zip.
        download("sounds/v1.zip", "sounds/missing.zip", "sounds/v3.zip");
        assertEquals(0, completed.get());
        assertEquals(1, failures.size());
        assertEquals("sounds/v1.zip", ResourceManager.getLastDownloadedResource(sp, ResourceManager.Type.sounds));
        // The failing path and every path after it stay stored, comma-joined, under soundsQueue.
        assertEquals("sounds/missing.zip,sounds/v3.zip", sp.getString("soundsQueue", null));
    }
}
