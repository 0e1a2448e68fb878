/*
 * Runs each job of the Radio48488 screen as a user would, from the app's launch, with open leaving
 * the session in the app field. What the screen shows is read back through two local readers and
 * the shared controls helper: shown reads one text view, and rows reads the list. What the player
 * holds is read from the AudioService that Host.service returns, so most tests check both the
 * screen and the service. ROWS is the list text expected when no playlist was saved beforehand.
 * The @After hook stops the stub station after every test.
 */
package com.mivorio.dev315366.app310943;

import static com.mivorio.dev315366.app310943.Stations.controls;
import static com.mivorio.dev315366.app310943.Stations.save;
import static com.mivorio.dev315366.app310943.Stations.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs of station screen Radio48488, run from the app's start as a user does. */
@RunWith(RobolectricTestRunner.class)
public class Radio48488Test {

    /**
     * Session of the running test, set by open and read by shown and by the later perform calls.
     */
    private App app;

    @After
    public void stopStation() {
        Stations.stop();
    }

    /**
     * Launch and the station tap are separate calls here; the cast assumes the steps leave
     * Radio48488 on top.
     */
    private Radio48488 open(String... steps) throws Exception {
        app = App.launch();
        app.perform("tap:Radio 48488").perform(steps);
        return (Radio48488) app.top();
    }

    /** The text of the view with this id, or null while it is not shown. */
    private String shown(int id) {
        // If the top screen has no view with this id, findViewById returns null and isShown()
        // throws NullPointerException. A shown view must be a TextView for the cast.
        View view = app.top().findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /** "title|description" of each row. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        // Only the list's attached child views are read, so rows scrolled out of layout are left
        // out. Each row adds its title and description text joined by a bar and ends with a
        // newline.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText()).append('|')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.description_text)).getText()).append('\n');
        }
        return rows.toString();
    }

    /**
     * Text that rows() yields for the three default rows, each line ending in a newline as rows()
     * writes it.
     */
    private static final String ROWS = "Radio48488 Stream A|Live stream A of station Radio48488\n"
            + "Radio48488 Stream B|Live stream B of station Radio48488\nRadio48488 Track 1|Recorded track of station Radio48488\n";

    @Test
    public void theScreensCacheIsBoundAndAnswersWhatIsCached() throws Exception {
        Radio48488 radio = open();
        AudioCacheService cache = Host.service(AudioCacheService.class);
        // The cache service bound for this screen is expected to use a file name built from the
        // screen's name.
        assertEquals("Radio48488_cache.dat", cache.cacheFileName);
        // Index 1 is the second row. Its cache path comes from the service, and isCached is
        // expected to answer only from that file's presence.
        String url = radio.playlist.getItem(1).getUri();
        File file = new File(cache.getFilePath(url));
        assertFalse(radio.isCached(url));
        // createNewFile throws IOException if the parent directory is absent, so the directories
        // are made first. It returns false if the file already exists, which would fail the
        // assertion.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        assertTrue(radio.isCached(url));
    }

    @Test
    public void opensWithRowsBackgroundAndControls() throws Exception {
        Radio48488 radio = open();
        assertEquals(ROWS, rows(radio.getListView()));
        assertNotNull(((ImageView) radio.findViewById(R.id.background_image)).getDrawable());
        assertEquals(" 0:00 play", controls(app.top()));
    }

    @Test
    public void playButtonStartsTheFirstRowAndTheTimeRuns() throws Exception {
        // Play with no row chosen starts the first row, Stream A, and two seconds of waiting read
        // 0:02.
        open("press:play", "wait:2000");
        assertEquals("Radio48488 Stream A 0:02 pause", controls(app.top()));
        app.perform("wait:500"); // the time blinks only while paused
        assertEquals("Radio48488 Stream A 0:02 pause", controls(app.top()));
    }

    @Test
    public void pauseHoldsTheTimeAndPlayResumes() throws Exception {
        // Two seconds of play, then one second paused: the title stays shown while paused. One
        // more second of play reads 0:03, so the paused second is not counted.
        open("tap:Radio48488 Track 1", "wait:2000", "press:pause", "wait:1000");
        assertSame(PlayerState.Paused, Host.service(AudioService.class).getState());
        assertEquals("Radio48488 Track 1", shown(R.id.track_title));
        app.perform("press:play", "wait:1000");
        assertEquals("Radio48488 Track 1 0:03 pause", controls(app.top()));
    }

    @Test
    public void stopClearsTheTitleAndTime() throws Exception {
        // Stop blanks the title, returns the time to 0:00 and leaves the service Stopped.
        open("tap:Radio48488 Stream B", "wait:1000", "press:stop");
        assertEquals(" 0:00 play", controls(app.top()));
        assertSame(PlayerState.Stopped, Host.service(AudioService.class).getState());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbours() throws Exception {
        // No wait runs between steps, so each neighbour reads 0:00 while already showing pause.
        open("tap:Radio48488 Stream A", "press:next");
        assertEquals("Radio48488 Stream B 0:00 pause", controls(app.top()));
        app.perform("press:prev");
        assertEquals("Radio48488 Stream A 0:00 pause", controls(app.top()));
    }

    @Test
    public void shuffleAndRepeatFromBoxesAndMenuAreKeptInPreferences() throws Exception {
        // Each Shuffle or Repeat tap is checked three ways: the toast, the value in the
        // preferences file and the mode of the service's playlist.
        Radio48488 radio = open("tap:Radio48488 Stream A", "tap:Shuffle");
        // The preferences file is named after AudioActivity, not after this screen's class.
        SharedPreferences prefs = radio.getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", Context.MODE_PRIVATE);
        Playlist played = Host.service(AudioService.class).getPlaylist();
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals("SHUFFLE SHUFFLE", prefs.getString("PLAYLIST_MODE", null) + " " + played.getPlaylistMode());
        // Three Repeat taps step through ONE_TRACK, all tracks and then OFF, each with its own
        // toast.
        app.perform("tap:Repeat");
        assertEquals("Repeating the current song.", ShadowToast.getTextOfLatestToast());
        assertEquals("ONE_TRACK ONE_TRACK", prefs.getString("REPEAT_MODE", null) + " " + played.getRepeatMode());
        app.perform("tap:Repeat");
        assertEquals("Repeating all songs.", ShadowToast.getTextOfLatestToast());
        app.perform("tap:Repeat");
        assertEquals("Repeat is off. OFF", ShadowToast.getTextOfLatestToast() + " " + played.getRepeatMode());
        app.perform("tap:Shuffle");
        assertEquals("Shuffle is off. SEQUENTIAL", ShadowToast.getTextOfLatestToast() + " " + played.getPlaylistMode());
        // Menu items set the modes directly: Shuffle on then off ends at SEQUENTIAL, and Repeat
        // all tracks sets ALL_TRACKS.
        app.perform("menu:Shuffle on", "menu:Shuffle off", "menu:Repeat all tracks");
        assertEquals("SEQUENTIAL SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null) + " " + played.getPlaylistMode());
        assertEquals("ALL_TRACKS ALL_TRACKS", prefs.getString("REPEAT_MODE", null) + " " + played.getRepeatMode());
    }

    @Test
    public void aStartLoadsTheSavedPlaylistAndRefreshExpandsAndSavesIt() throws Exception {
        // A single saved live row replaces the defaults at start. Refresh brings back the three
        // default rows and marks the status SAVED. It also writes them, so saved(48488) returns
        // the same tracks.
        save(48488, "http://127.0.0.1:8315/Radio48488/a|Saved stream|live");
        Radio48488 radio = open();
        assertEquals("Saved stream|kept\n", rows(radio.getListView()));
        app.perform("menu:Refresh");
        assertEquals(ROWS, rows(radio.getListView()));
        assertEquals(PlaylistStatus.SAVED, Radio48488_PlaylistManager.getStatus(radio));
        assertEquals(radio.playlist.getTracks(), saved(48488).getTracks());
    }

    @Test
    public void shareSendsTheRowsTitleFromTheContextMenuOnly() throws Exception {
        // A one-element array lets the anonymous monitor hand the intent it sees back to the test.
        Intent[] shared = new Intent[1];
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                shared[0] = intent;
                return null;
            }
        });
        open("context:Radio48488 Track 1>Share");
        assertEquals("Listening to Radio48488 Track 1", shared[0].getStringExtra(Intent.EXTRA_TEXT));
        // The options menu is expected to have no Share item, so the menu step fails with
        // AssertionError.
        assertThrows(AssertionError.class, () -> app.perform("menu:Share")); // shareMenuEnabled is off
    }

    @Test
    public void goToCurrentTrackSaysNoneIsPlaying() throws Exception {
        // Even right after Stream A is tapped, Go to current track answers with the no-track
        // toast.
        open("tap:Radio48488 Stream A", "menu:Go to current track");
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationKeepsTheListAndThePlayer() throws Exception {
        // One second before and one after rotation read 0:02, so playback runs on through the
        // recreation. The screen is cast again from app.top() because rotation yields a new
        // instance.
        open("tap:Radio48488 Stream B", "wait:1000", "rotate", "wait:1000");
        assertEquals(ROWS, rows(((Radio48488) app.top()).getListView()));
        assertEquals("Radio48488 Stream B 0:02 pause", controls(app.top()));
    }
}
