/*
 * Runs the Radio48491 screen from the app's launch, checking its track info dialog for a live
 * stream, a tagged file and a missing file. It also covers the cancelled fetch and a station that
 * does not answer. A last test refreshes a saved playlist while one of its rows plays. open keeps
 * the session in the app field for the later steps. dialogText reads the dialog's fields. The
 * @After hook stops the stub station after every test.
 */
package com.mivorio.dev315366.app310943;

import static com.mivorio.dev315366.app310943.Stations.controls;
import static com.mivorio.dev315366.app310943.Stations.dialogText;
import static com.mivorio.dev315366.app310943.Stations.save;
import static com.mivorio.dev315366.app310943.Stations.saved;
import static com.mivorio.dev315366.app310943.Stations.silentStation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Radio48491 run from the app's start: its job, and the paths its own helpers take. */
@RunWith(RobolectricTestRunner.class)
public class Radio48491Test {

    private App app;

    @After
    public void stopStation() {
        Stations.stop();
    }

    /**
     * Launches, taps the Radio 48491 entry and runs the steps; the cast fails if another screen is
     * on top.
     */
    private Radio48491 open(String... steps) throws Exception {
        app = App.launch().perform("tap:Radio 48491").perform(steps);
        return (Radio48491) app.top();
    }

    @Test
    public void playsAStreamAndShowsItsStationInfo() throws Exception {
        open("tap:Radio48491 Stream A", "wait:2000", "context:Radio48491 Stream A>Track info");
        assertEquals("Radio48491 Stream A\n\nCalibration Tone", dialogText(R.id.title_text));
        assertEquals("Station is online.\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps",
                dialogText(R.id.shoutcast_text));
        assertEquals("Live stream A of station Radio48491", dialogText(R.id.description_text));
        // Unlike the other screens, OK copies the info's title into the status line.
        app.perform("press:android:button1");
        // Two seconds of play before the dialog give 0:02. The title part now holds the dialog's
        // title with its blank line and stream title.
        assertEquals("Radio48491 Stream A\n\nCalibration Tone 0:02 pause", controls(app.top()));
    }

    @Test
    public void fileTrackShowsItsTagsAndAMissingFileTheRowOnly() throws Exception {
        open("context:Radio48491 Track 1>Track info");
        assertEquals("Radio48491 Track 1", dialogText(R.id.title_text));
        assertEquals("Mivorio Test Signal|Station Samples|2024", dialogText(R.id.artist_text) + "|" + dialogText(R.id.album_text)
                + "|" + dialogText(R.id.year_text));
        assertEquals("Recorded track of station Radio48491", dialogText(R.id.description_text));
        app.perform("press:android:button1", "back");
        // A fourth field after the kind becomes the row's description, and the missing file shows
        // no artist.
        save(48491, "gone.mp3|Gone|file|No such asset");
        app.perform("tap:Radio 48491", "context:Gone>Track info");
        assertEquals("Gone", dialogText(R.id.title_text));
        assertNull(dialogText(R.id.artist_text));
        assertEquals("No such asset", dialogText(R.id.description_text));
        // The pending item is expected to be cleared once the dialog is shown.
        assertNull(((Radio48491) app.top()).pendingTrackInfoItem);
    }

    @Test
    public void cancellingTheFetchShowsNothingAndAStationDownShowsTheRowOnly() throws Exception {
        Radio48491 radio = open();
        // The returned socket lets the test see that cancelling closed the connection.
        ServerSocket silent = silentStation(); // the user cancels dialog 3 while the task waits
        app.perform("context:Radio48491 Stream A>Track info");
        assertTrue(silent.isClosed());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(radio.showingTrackInfo);
        // The cancel clears the task and the showing flag along with the dialog.
        assertNull(radio.trackInfoLoadTask);
        // Stream B then shows only its title and description, with no station text.
        app.perform("context:Radio48491 Stream B>Track info");
        assertEquals("Radio48491 Stream B", dialogText(R.id.title_text));
        assertNull(dialogText(R.id.shoutcast_text));
        assertEquals("Live stream B of station Radio48491", dialogText(R.id.description_text));
    }

    @Test
    public void aStartLoadsTheSavedPlaylistAndRefreshKeepsThePlayingTrack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The saved row's address is the first entry of this screen's track-file array, so it
        // plays as a file.
        save(48491, context.getResources().getStringArray(R.array.Radio48491_track_files)[0] + "|Saved stream|live");
        // Refresh keeps the saved row playing: one second before and one after read 0:02. It adds
        // the other rows, so the saved playlist then has Track 1 at index 2.
        Radio48491 radio = open("tap:Saved stream", "wait:1000", "menu:Refresh", "wait:1000");
        assertEquals(3, radio.getListView().getCount());
        assertEquals("Saved stream 0:02 pause", controls(app.top()));
        Playlist saved = saved(48491);
        assertEquals(radio.playlist.getTracks(), saved.getTracks());
        assertEquals("Radio48491 Track 1", saved.getItem(2).getTitle());
    }
}
