/*
 * Checks the Radio48497 station screen from a fresh app launch: playback and its track info across
 * rotations, tagged, remote and failing fetches, cancelling a fetch, the blinking time and
 * reloading on return. Tests drive the app with step strings through App.perform, read dialog
 * views or the screen's trackInfo fields, and use the Stations helpers for saved playlists and for
 * leaving and coming back. Stations.stop runs after every test. The pending item is read as
 * pendingTrackItem.
 */
package com.mivorio.dev315366.app310943;

import static com.mivorio.dev315366.app310943.Stations.comeBack;
import static com.mivorio.dev315366.app310943.Stations.controls;
import static com.mivorio.dev315366.app310943.Stations.dialogText;
import static com.mivorio.dev315366.app310943.Stations.firstRow;
import static com.mivorio.dev315366.app310943.Stations.leave;
import static com.mivorio.dev315366.app310943.Stations.save;
import static com.mivorio.dev315366.app310943.Stations.silentStation;
import static com.mivorio.dev315366.app310943.Stations.start;
import static com.mivorio.dev315366.app310943.Stations.unreadable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import stubs.station.StationServer;

/** Station screen Radio48497 from the app's start: its jobs where its code differs from the other screens. */
@RunWith(RobolectricTestRunner.class)
public class Radio48497Test {

    private App app;

    @After
    public void stopStation() {
        Stations.stop();
    }

    /**
     * The launched App is kept in app, and the steps run on it. The cast requires Radio48497 to be
     * the top screen.
     */
    private Radio48497 open(String... steps) throws Exception {
        app = App.launch();
        app.perform("tap:Radio 48497").perform(steps);
        return (Radio48497) app.top();
    }

    @Test
    public void opensPlaysARowAndReadsItsTrackInfoAcrossRotations() throws Exception {
        // Rotating during playback must keep the controls at 0:02 with a pause button.
        open("tap:Radio48497 Stream A", "wait:2000", "rotate");
        assertEquals("Radio48497 Stream A 0:02 pause", controls(app.top()));
        // A rotation with the dialog open must keep the song title, the station status and the
        // description.
        app.perform("context:Radio48497 Stream A>Track info", "rotate");
        assertEquals("Radio48497 Stream A\n\nCalibration Tone", dialogText(R.id.title_text));
        assertEquals("Station is online.\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps",
                dialogText(R.id.shoutcast_text));
        assertEquals("Live stream A of station Radio48497", dialogText(R.id.description_text));
    }

    @Test
    public void fileTrackInfoShowsItsTagsAndEachErrorPathTheRowOnly() throws Exception {
        // One saved entry for each fetch path: a live stream, the bundled tagged file, a missing
        // file and a remote file URL.
        save(48497, "http://127.0.0.1:8315/Radio48497/a|Live|live", "track1.mp3|Tagged|file", "gone.mp3|Gone|file",
                "http://127.0.0.1:8315/Radio48497/c|Remote|file");
        Radio48497 radio = open("context:Tagged>Track info");
        assertEquals("Tagged", dialogText(R.id.title_text));
        assertEquals("Mivorio Test Signal Station Samples 2024 kept", dialogText(R.id.artist_text) + " "
                + dialogText(R.id.album_text) + " " + dialogText(R.id.year_text) + " " + dialogText(R.id.description_text));
        // Robolectric prepares a kept dialog only once, so the later answers are read from the screen's fields.
        app.perform("press:android:button1", "context:Gone>Track info");
        // The missing file leaves every tag and the status empty, and the description reads kept.
        assertEquals("Gone|||||kept", fields(radio));
        // An artist is registered for the remote URL on the shadow retriever, so that file yields
        // only the artist Far.
        ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8315/Radio48497/c", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Far");
        app.perform("press:android:button1", "context:Remote>Track info");
        assertEquals("Remote|Far||||kept", fields(radio));
        // With the server stopped, the live row's status fetch fails and only its own text is
        // left.
        StationServer.stop();
        app.perform("press:android:button1", "context:Live>Track info");
        assertEquals("Live|||||kept", fields(radio));
        // After unreadable, the tagged file's tags can no longer be read, so its dialog shows only
        // the row.
        unreadable(radio, 48497);
        app.perform("press:android:button1", "context:Tagged>Track info");
        assertEquals("Tagged|||||kept", fields(radio));
        // Dialog 3 without an item (as restored after the fetch ended) only says so.
        radio.pendingTrackItem = null;
        radio.showDialog(3);
        // wait:0 runs the queued work. A missing item then ends in the failure toast.
        app.perform("wait:0");
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The six fields are joined by bars. A null element would appear as the text null, so the
     * empty slots in the expected strings show that the fields hold empty strings.
     */
    private static String fields(Radio48497 radio) {
        return String.join("|", radio.trackInfoTitle, radio.trackInfoArtist, radio.trackInfoAlbum, radio.trackInfoYear, radio.trackInfoShoutcast,
                radio.trackInfoDescription);
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        Radio48497 radio = open();
        silentStation(); // the user cancels dialog 3 while the task waits
        app.perform("context:Radio48497 Stream A>Track info");
        // The cancel must leave no dialog showing, clear the task and the pending item, and turn
        // the showing flag off.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(radio.trackInfoTask);
        assertNull(radio.pendingTrackItem);
        assertFalse(radio.showingTrackInfo);
    }

    @Test
    public void theTimeBlinksWhilePausedAlsoAfterRotationAndShowsSteadilyWhilePlaying() throws Exception {
        // The pause comes at 1.5 s. The time view is invisible at +500 ms and visible at +1000 ms,
        // and still blinks after rotation. After play resumes, it stays visible.
        open("tap:Radio48497 Track 1", "wait:1500");
        assertEquals(View.VISIBLE, timeVisibility());
        app.perform("press:pause", "wait:500");
        assertEquals(View.INVISIBLE, timeVisibility());
        app.perform("wait:500");
        assertEquals(View.VISIBLE, timeVisibility());
        app.perform("rotate", "wait:500");
        assertEquals(View.INVISIBLE, timeVisibility());
        app.perform("wait:500", "press:play", "wait:1500");
        assertEquals(View.VISIBLE, timeVisibility());
    }

    private int timeVisibility() {
        return app.top().findViewById(R.id.time_current).getVisibility();
    }

    @Test
    public void comingBackToTheScreenReloadsTheSavedPlaylist() throws Exception {
        // The screen is started directly and first shows three built-in rows, with stream A on
        // top.
        ActivityController<Radio48497> screen = start(Radio48497.class);
        assertEquals("Radio48497 Stream A|3", firstRow(screen.get().getListView()));
        leave(screen);
        // The saved list is changed while the screen is away. On return it must show only the
        // saved stream and keep the playlist active.
        save(48497, "http://127.0.0.1:8315/Radio48497/b|Saved stream|live");
        comeBack(screen);
        assertEquals("Saved stream|1", firstRow(screen.get().getListView()));
        assertTrue(screen.get().isPlaylistActive());
    }
}
