/*
 * Checks the Radio48494 station screen from a fresh app launch: a played row and its track info,
 * file tags or the bare row when a fetch fails, cancelling a fetch, and the blinking time across a
 * rotation. Tests send step strings through App.perform and read outcomes through the Stations
 * helpers. info returns the dialog's six fields joined by bars, and Stations.stop runs after every
 * test. The pending item and the task are read as the fields pendingTrackInfoItem and
 * trackInfoTask.
 */
package com.mivorio.dev315366.app310943;

import static com.mivorio.dev315366.app310943.Stations.controls;
import static com.mivorio.dev315366.app310943.Stations.info;
import static com.mivorio.dev315366.app310943.Stations.save;
import static com.mivorio.dev315366.app310943.Stations.silentStation;
import static com.mivorio.dev315366.app310943.Stations.unreadable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.station.StationServer;

/** Station screen Radio48494 from the app's start: its jobs where its code differs from the other screens. */
@RunWith(RobolectricTestRunner.class)
public class Radio48494Test {

    private App app;

    @After
    public void stopStation() {
        Stations.stop();
    }

    /**
     * Each call launches the app and opens the station before running the given steps, so no state
     * carries over from an earlier test.
     */
    private Radio48494 open(String... steps) throws Exception {
        app = App.launch().perform("tap:Radio 48494").perform(steps);
        return (Radio48494) app.top();
    }

    @Test
    public void opensPlaysARowAndReadsItsTrackInfo() throws Exception {
        // Two seconds of play give 0:02. The info for that row then joins the song title to the
        // row title and adds the station status and the row description.
        open("tap:Radio48494 Stream A", "wait:2000");
        assertEquals("Radio48494 Stream A 0:02 pause", controls(app.top()));
        app.perform("context:Radio48494 Stream A>Track info");
        assertEquals("Radio48494 Stream A\n\nCalibration Tone|null|null|null|Station is online.\nListeners: 0 (0 unique)\n"
                + "Peak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps|Live stream A of station Radio48494", info());
    }

    @Test
    public void aSavedPlaylistLoadsAndItsFileTrackInfoShowsTagsOrOnErrorTheRowOnly() throws Exception {
        // The saved list mixes a live stream, the bundled tagged file, a missing file and a remote
        // file URL, one entry for each path the fetch can take.
        save(48494, "http://127.0.0.1:8315/Radio48494/a|Live|live", "track1.mp3|Tagged|file", "gone.mp3|Gone|file",
                "http://127.0.0.1:8315/Radio48494/c|Remote|file");
        // The dialog is rotated while open, and the tag text must survive the rotation.
        open("context:Tagged>Track info", "rotate");
        assertEquals("Tagged|Mivorio Test Signal|Station Samples|2024|null|kept", info());
        app.perform("press:android:button1", "context:Gone>Track info");
        assertEquals("Gone|null|null|null|null|kept", info());
        app.perform("press:android:button1", "context:Remote>Track info");
        assertEquals("Remote|null|null|null|null|kept", info());
        // Stopping the server makes the live row's status fetch fail, so only its row text is
        // shown.
        StationServer.stop();
        app.perform("press:android:button1", "context:Live>Track info");
        assertEquals("Live|null|null|null|null|kept", info());
        Radio48494 radio = (Radio48494) app.top();
        // After unreadable, reading the tags of the tagged file fails too, and the dialog falls
        // back to the row.
        unreadable(radio, 48494);
        app.perform("press:android:button1", "context:Tagged>Track info");
        assertEquals("Tagged|null|null|null|null|kept", info());
        app.perform("press:android:button1");
        assertFalse(radio.showingTrackInfo);
        // Dialog 3 without an item (as restored after the fetch ended) only says so.
        radio.pendingTrackInfoItem = null;
        radio.showDialog(3);
        // wait:0 runs the queued work. A missing item then gives a toast and no open dialog.
        app.perform("wait:0");
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        Radio48494 radio = open();
        silentStation(); // the user cancels dialog 3 while the task waits
        app.perform("context:Radio48494 Stream A>Track info");
        // Cancelling the fetch leaves no dialog showing, clears the task and the pending item, and
        // turns the showing flag off.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(radio.trackInfoTask);
        assertNull(radio.pendingTrackInfoItem);
        assertFalse(radio.showingTrackInfo);
    }

    @Test
    public void theTimeBlinksWhilePausedAlsoAfterRotationAndShowsSteadilyWhilePlaying() throws Exception {
        // The pause comes at 1.5 s. At +500 ms the time slot reads null and at +1000 ms it reads
        // 0:01, because the blink alternates every half second.
        open("tap:Radio48494 Track 1", "wait:1500", "press:pause", "wait:500");
        assertEquals("Radio48494 Track 1 null play", controls(app.top()));
        app.perform("wait:500");
        assertEquals("Radio48494 Track 1 0:01 play", controls(app.top()));
        // The same half-second blink goes on after rotation. After play resumes, the time climbs
        // to 0:02 and then 0:03.
        app.perform("rotate", "wait:500");
        assertEquals("Radio48494 Track 1 null play", controls(app.top()));
        app.perform("wait:500", "press:play", "wait:1000");
        assertEquals("Radio48494 Track 1 0:02 pause", controls(app.top()));
        app.perform("wait:1000");
        assertEquals("Radio48494 Track 1 0:03 pause", controls(app.top()));
    }
}
