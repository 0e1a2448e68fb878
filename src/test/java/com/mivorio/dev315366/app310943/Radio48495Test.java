/*
 * Checks the Radio48495 station screen from a fresh app launch: playback, the track info for every
 * kind of saved entry and failure, cancelling a fetch, the blinking time across a rotation, the
 * shuffle menu and reloading on return. Most tests drive the app with step strings through
 * App.perform. The last test controls the screen's lifecycle directly with an ActivityController
 * from Stations.start, leave and comeBack. Results are read through the Stations helpers, and
 * Stations.stop runs after every test.
 */
package com.mivorio.dev315366.app310943;

import static com.mivorio.dev315366.app310943.Stations.comeBack;
import static com.mivorio.dev315366.app310943.Stations.controls;
import static com.mivorio.dev315366.app310943.Stations.info;
import static com.mivorio.dev315366.app310943.Stations.leave;
import static com.mivorio.dev315366.app310943.Stations.save;
import static com.mivorio.dev315366.app310943.Stations.silentStation;
import static com.mivorio.dev315366.app310943.Stations.start;
import static com.mivorio.dev315366.app310943.Stations.unreadable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.station.StationServer;

/** Station screen Radio48495 from the app's start: its jobs where its code differs from the other screens. */
@RunWith(RobolectricTestRunner.class)
public class Radio48495Test {

    private App app;

    @After
    public void stopStation() {
        Stations.stop();
    }

    /**
     * Launches the app afresh, opens this station and runs the given steps. The screen on top must
     * be a Radio48495.
     */
    private Radio48495 open(String... steps) throws Exception {
        app = App.launch().perform("tap:Radio 48495").perform(steps);
        return (Radio48495) app.top();
    }

    @Test
    public void opensPlaysARowAndReadsItsTrackInfo() throws Exception {
        // After two seconds the controls show 0:02 and pause. The track info then holds the song,
        // the station status and the row description.
        open("tap:Radio48495 Stream A", "wait:2000");
        assertEquals("Radio48495 Stream A 0:02 pause", controls(app.top()));
        app.perform("context:Radio48495 Stream A>Track info");
        assertEquals("Radio48495 Stream A\n\nCalibration Tone|null|null|null|Station is online.\nListeners: 0 (0 unique)\n"
                + "Peak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps|Live stream A of station Radio48495", info());
    }

    @Test
    public void aSavedPlaylistLoadsAndItsFileTrackInfoShowsTagsOrOnErrorTheRowOnly() throws Exception {
        // The saved list gives one entry for each fetch path: a live stream, a tagged local file,
        // a missing file and a remote file URL.
        save(48495, "http://127.0.0.1:8315/Radio48495/a|Live|live", "track1.mp3|Tagged|file", "gone.mp3|Gone|file",
                "http://127.0.0.1:8315/Radio48495/c|Remote|file");
        // The rotation happens with the dialog open, and the tags of track1.mp3 must still be in
        // it afterwards.
        open("context:Tagged>Track info", "rotate");
        assertEquals("Tagged|Mivorio Test Signal|Station Samples|2024|null|kept", info());
        app.perform("press:android:button1", "context:Gone>Track info");
        assertEquals("Gone|null|null|null|null|kept", info());
        app.perform("press:android:button1", "context:Remote>Track info");
        assertEquals("Remote|null|null|null|null|kept", info());
        // With the server stopped, the live row's status fetch fails and the dialog shows only the
        // row.
        StationServer.stop();
        app.perform("press:android:button1", "context:Live>Track info");
        assertEquals("Live|null|null|null|null|kept", info());
        Radio48495 radio = (Radio48495) app.top();
        // unreadable makes the tag read fail as well, so Tagged shows only its row.
        unreadable(radio, 48495);
        app.perform("press:android:button1", "context:Tagged>Track info");
        assertEquals("Tagged|null|null|null|null|kept", info());
        app.perform("press:android:button1");
        assertFalse(radio.showingTrackInfo);
        // Dialog 3 without an item (as restored after the fetch ended) only says so.
        radio.infoItem = null;
        radio.showDialog(3);
        // wait:0 lets the queued work run before the toast and the dialog are checked.
        app.perform("wait:0");
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        Radio48495 radio = open();
        silentStation(); // the user cancels dialog 3 while the task waits
        app.perform("context:Radio48495 Stream A>Track info");
        // After the cancel there is no showing dialog, no task and no item, and the showing flag
        // is off.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(radio.infoTask);
        assertNull(radio.infoItem);
        assertFalse(radio.showingTrackInfo);
    }

    @Test
    public void theTimeBlinksWhilePausedAlsoAfterRotationAndShowsSteadilyWhilePlaying() throws Exception {
        // The pause comes at 1.5 s. At +500 ms the time slot reads null and at +1000 ms it reads
        // 0:01, one half-second blink each.
        open("tap:Radio48495 Track 1", "wait:1500", "press:pause", "wait:500");
        assertEquals("Radio48495 Track 1 null play", controls(app.top()));
        app.perform("wait:500");
        assertEquals("Radio48495 Track 1 0:01 play", controls(app.top()));
        // The blink survives rotation. After play, the time advances to 0:02 and then 0:03.
        app.perform("rotate", "wait:500");
        assertEquals("Radio48495 Track 1 null play", controls(app.top()));
        app.perform("wait:500", "press:play", "wait:1000");
        assertEquals("Radio48495 Track 1 0:02 pause", controls(app.top()));
        app.perform("wait:1000");
        assertEquals("Radio48495 Track 1 0:03 pause", controls(app.top()));
    }

    @Test
    public void shuffleOnAndOffFromTheMenuReachThePlayedPlaylistAndPreferences() throws Exception {
        Radio48495 radio = open("tap:Radio48495 Stream A", "menu:Shuffle on");
        // The mode is stored under PLAYLIST_MODE in the preferences file named after
        // AudioActivity. Both the stored mode and the mode of the playlist the service plays must
        // follow each menu choice.
        SharedPreferences prefs = radio.getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", Context.MODE_PRIVATE);
        Playlist played = Host.service(AudioService.class).getPlaylist();
        assertEquals("SHUFFLE SHUFFLE", prefs.getString("PLAYLIST_MODE", null) + " " + played.getPlaylistMode());
        app.perform("menu:Shuffle off");
        assertEquals("SEQUENTIAL SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null) + " " + played.getPlaylistMode());
    }

    @Test
    public void comingBackToTheScreenReloadsTheSavedPlaylist() throws Exception {
        // The screen is started directly rather than through the app, so the test can move it off
        // screen and back while keeping the same activity.
        ActivityController<Radio48495> screen = start(Radio48495.class);
        assertEquals(3, screen.get().getListView().getCount());
        leave(screen);
        // The saved list is replaced while the screen is away. On return, the screen must show the
        // single saved entry instead of its three built-in rows.
        save(48495, "http://127.0.0.1:8315/Radio48495/b|Saved stream|live");
        comeBack(screen);
        assertEquals("Saved stream", ((AudioItem) screen.get().getListView().getItemAtPosition(0)).getTitle());
        assertEquals(1, screen.get().getListView().getCount());
    }
}
