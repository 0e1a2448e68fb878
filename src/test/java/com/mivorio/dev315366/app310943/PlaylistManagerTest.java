/*
 * Drives Radio48488_PlaylistManager through the same start intents the screen sends, each carrying
 * the playlist file name and a maximum age in milliseconds. Host's shadow posts every intent to
 * onStartCommand, and Host.settle lets the manager's work finish before result() reads the
 * manager's status together with its last broadcast. The tests cover missing, unreadable, saved,
 * stale and fresh files. They also cover a cancel that arrives while a load is blocked in its
 * read, and a cancel sent before an expand.
 */
package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Radio48488_PlaylistManager's status rules, through the intents the screen sends it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private static final String FILE = "Radio48488_playlist.json";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
    }

    private void send(String action, long maxAge) {
        app.startService(new Intent(action, null, app, Radio48488_PlaylistManager.class)
                .putExtra(Radio48488_PlaylistManager.EXTRA_FILENAME, FILE)
                .putExtra(Radio48488_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAge));
    }

    /** The status, then the action and status extra of the manager's last broadcast. */
    private String result() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        // Drops everything up to the last dot of the action, so a.b.PLAYLIST_LOADED becomes
        // PLAYLIST_LOADED; if nothing has been broadcast yet, sent.get(-1) throws.
        return Radio48488_PlaylistManager.getStatus(app) + " " + last.getAction().replaceAll(".*\\.", "")
                + " " + last.getStringExtra(Radio48488_PlaylistManager.EXTRA_STATUS);
    }

    @Test
    public void loadIsFreshOnlyForASavedFileWithinTheMaxAge() throws Exception {
        // 86400000 ms is one day; with no file yet, the load reports NOT_FOUND.
        send(Radio48488_PlaylistManager.ACTION_LOAD, 86400000L);
        Host.settle();
        assertEquals("NOT_FOUND PLAYLIST_NOT_LOADED NOT_FOUND", result());
        // Mode 0 is MODE_PRIVATE and replaces any existing file; text that is not a playlist makes
        // the load report ERROR_LOADING.
        try (FileOutputStream out = app.openFileOutput(FILE, 0)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        send(Radio48488_PlaylistManager.ACTION_LOAD, 86400000L);
        Host.settle();
        assertEquals("ERROR_LOADING PLAYLIST_NOT_LOADED ERROR_LOADING", result());

        // Two tracks with current index 1; after a save and a fresh load, the loaded copy must be
        // a new object with equal tracks and the same index.
        Playlist saved = new PlaylistExpander("Radio48488/x", "x").expand(new String[] {"a.mp3", "http://h/b"},
                new String[] {"A", "B"}, new String[0], new String[] {"file", "live"}).withCurrentIndex(1).build();
        Radio48488_PlaylistManager.setPlaylist(saved);
        send(Radio48488_PlaylistManager.ACTION_SAVE, 0);
        Host.settle();
        assertEquals("SAVED PLAYLIST_SAVED null", result());

        send(Radio48488_PlaylistManager.ACTION_LOAD, 1); // settle took longer than 1 ms
        Host.settle();
        assertEquals("STALE PLAYLIST_NOT_LOADED STALE", result());

        send(Radio48488_PlaylistManager.ACTION_LOAD, 86400000L);
        Host.settle();
        assertEquals("FRESH PLAYLIST_LOADED null", result());
        Playlist loaded = Radio48488_PlaylistManager.getPlaylist();
        assertNotSame(saved, loaded);
        assertEquals(saved.getTracks(), loaded.getTracks());
        assertEquals(1, loaded.getCurrentIndex());
    }

    @Test
    public void cancelDuringALoadDropsItsResult() throws Exception {
        // A pipe as the file holds the manager inside its read until the test has cancelled.
        File pipe = new File(app.getFilesDir(), FILE);
        pipe.getParentFile().mkdirs();
        // mkfifo must be on the host's path; exit code 0 means the pipe now sits where the manager
        // reads FILE.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        send(Radio48488_PlaylistManager.ACTION_LOAD, 0);
        // Idling the main looper delivers the load intent, so the manager opens the pipe for
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<FileOutputStream> open = new FutureTask<>(() -> new FileOutputStream(pipe)); // returns once the manager reads
        Thread opener = new Thread(open);
        // A daemon thread, so an opener still blocked on a pipe nobody reads cannot keep the test
        // JVM alive.
        opener.setDaemon(true);
        opener.start();
        try (FileOutputStream writer = open.get(10, TimeUnit.SECONDS)) {
            // The cancel is sent while the manager waits for data. The write and the close at the
            // end of the try then let its read finish, and the result must still come out
            // cancelled.
            send(Radio48488_PlaylistManager.ACTION_CANCEL, 0);
            shadowOf(Looper.getMainLooper()).idle();
            writer.write("{\"timestamp\":1}".getBytes("UTF-8"));
        }
        Host.settle();
        assertEquals("CANCELLED_LOADING ERROR CANCELLED_LOADING", result());
    }

    @Test
    public void anExpandAfterACancelIsReportedCancelledOnce() {
        // An empty playlist. The cancel comes first, and the expand after it must be the only
        // broadcast, reported as CANCELLED_EXPANDING.
        Radio48488_PlaylistManager.setPlaylist(new PlaylistExpander("Radio48488/x", "x").build());
        send(Radio48488_PlaylistManager.ACTION_CANCEL, 0);
        send(Radio48488_PlaylistManager.ACTION_EXPAND, 0);
        Host.settle();
        assertEquals("CANCELLED_EXPANDING ERROR CANCELLED_EXPANDING", result());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
