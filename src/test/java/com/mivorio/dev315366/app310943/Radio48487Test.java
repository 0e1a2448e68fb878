/*
 * Drives the Radio48487 station screen under Robolectric, starting each test from the app's launch
 * and a tap on the station entry. The screen is then checked through the shared Stations readers:
 * the controls line, the track info dialog, info() and the screen's track-info fields. The app
 * field holds the session that open or the test sets, and later perform calls and app.top() read
 * it. In the expected controls strings the time follows the simulated waits: two seconds of
 * waiting after a tap reads 0:02 beside pause. A paused or idle player reads play.
 */
package com.mivorio.dev315366.app310943;

import static com.mivorio.dev315366.app310943.Stations.blinks;
import static com.mivorio.dev315366.app310943.Stations.comeBack;
import static com.mivorio.dev315366.app310943.Stations.controls;
import static com.mivorio.dev315366.app310943.Stations.dialogText;
import static com.mivorio.dev315366.app310943.Stations.firstRow;
import static com.mivorio.dev315366.app310943.Stations.info;
import static com.mivorio.dev315366.app310943.Stations.leave;
import static com.mivorio.dev315366.app310943.Stations.save;
import static com.mivorio.dev315366.app310943.Stations.silentStation;
import static com.mivorio.dev315366.app310943.Stations.start;
import static com.mivorio.dev315366.app310943.Stations.unreadable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.station.StationServer;

/** Station screen Radio48487 from the app's start: its own helpers and connection, where its code differs. */
@RunWith(RobolectricTestRunner.class)
public class Radio48487Test {

    /**
     * Session of the running test; it must be set by open or by the test before any step or
     * app.top() call uses it.
     */
    private App app;

    /**
     * Runs after every test, pass or fail, so a station started by the test or by silentStation is
     * stopped before the next one.
     */
    @After
    public void stopStation() {
        Stations.stop();
    }

    /**
     * Launches the app, taps the Radio 48487 entry and then runs the given steps. The cast assumes
     * those steps leave Radio48487 on top; otherwise it throws ClassCastException.
     */
    private Radio48487 open(String... steps) throws Exception {
        app = App.launch().perform("tap:Radio 48487").perform(steps);
        return (Radio48487) app.top();
    }

    @Test
    public void opensPlaysARowAndReadsItsTrackInfo() throws Exception {
        open("tap:Radio48487 Stream A", "wait:2000");
        assertEquals("Radio48487 Stream A 0:02 pause", controls(app.top()));
        // For a live row the dialog's title field holds the row title, a blank line and the
        // stream's current title, while the station figures go to the shoutcast field.
        app.perform("context:Radio48487 Stream A>Track info");
        assertEquals("Radio48487 Stream A\n\nCalibration Tone", dialogText(R.id.title_text));
        assertEquals("Station is online.\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps",
                dialogText(R.id.shoutcast_text));
        assertEquals("Live stream A of station Radio48487", dialogText(R.id.description_text));
    }

    @Test
    public void fileTrackInfoShowsItsTagsAndEachErrorPathTheRowOnly() throws Exception {
        // Saves one live stream and two file rows before the screen opens, so these three rows
        // replace the defaults. Each later case expects info() to fall back to the title and
        // "kept" alone.
        save(48487, "http://127.0.0.1:8315/Radio48487/a|Live|live", "track1.mp3|Tagged|file", "gone.mp3|Gone|file");
        Radio48487 radio = open("context:Tagged>Track info");
        assertEquals("Tagged|Mivorio Test Signal|Station Samples|2024|null|kept", info());
        // button1 closes the open dialog before the next row's info is asked for.
        app.perform("press:android:button1", "context:Gone>Track info");
        assertEquals("Gone|null|null|null|null|kept", info());
        // With the stub server stopped, the live row's fetch is expected to yield only the row's
        // own title and description.
        StationServer.stop();
        app.perform("press:android:button1", "context:Live>Track info");
        assertEquals("Live|null|null|null|null|kept", info());
        // After unreadable(radio, 48487), the same Tagged row that showed tags above is expected
        // to show none.
        unreadable(radio, 48487);
        app.perform("press:android:button1", "context:Tagged>Track info");
        assertEquals("Tagged|null|null|null|null|kept", info());
        // Dialog 3 without an item (as restored after the fetch ended) only says so.
        radio.trackInfoItem = null;
        radio.showDialog(3);
        app.perform("wait:0");
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        Radio48487 radio = open();
        // silentStation runs after open, so only the track-info fetch, not the screen's start,
        // meets it.
        silentStation(); // the user cancels dialog 3 while the task waits
        app.perform("context:Radio48487 Stream A>Track info");
        // After the cancel the progress dialog is gone and the task, item and flag are all
        // cleared, so a later Track info request starts from nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(radio.trackInfoTask);
        assertNull(radio.trackInfoItem);
        assertFalse(radio.showTrackInfo);
    }

    @Test
    public void theTimeRunsWhilePlayingAndBlinksWhilePaused() throws Exception {
        // Plays for 1.5 s, then after pause expects the time view hidden at +500 ms and shown
        // again at +1000 ms. After play it stays visible, so the blinking is tied to the paused
        // state.
        Radio48487 radio = open("tap:Radio48487 Track 1", "wait:1500");
        View time = radio.findViewById(R.id.time_current);
        assertEquals(View.VISIBLE, time.getVisibility());
        app.perform("press:pause", "wait:500");
        assertEquals(View.INVISIBLE, time.getVisibility());
        app.perform("wait:500");
        assertEquals(View.VISIBLE, time.getVisibility());
        app.perform("wait:500", "press:play", "wait:1500");
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("Radio48487 Track 1 0:02 pause", controls(app.top()));
    }

    @Test
    public void anotherStationsPlaybackIsLeftAloneAndItsOwnIsShownOnReturn() throws Exception {
        // A Radio48489 stream is started first and left with back, so this screen opens while
        // another station plays.
        app = App.launch().perform("tap:Radio 48489", "tap:Radio48489 Stream A", "back", "tap:Radio 48487");
        Radio48487 radio = (Radio48487) app.top();
        assertEquals("Radio48487 Stream A|3", firstRow(radio.getListView()));
        // This screen's controls stay idle while the service keeps playing the other station's
        // row.
        assertEquals(" 0:00 play", controls(app.top()));
        AudioService service = Host.service(AudioService.class);
        assertEquals("Radio48489 Stream A " + PlayerState.Playing, service.getCurrentItem().getTitle() + " " + service.getState());
        // Once this screen plays its own row, one second after reopening reads 0:01. The service's
        // playlist is then the very object the screen holds.
        app.perform("tap:Radio48487 Stream B", "back", "tap:Radio 48487", "wait:1000");
        radio = (Radio48487) app.top();
        assertEquals("Radio48487 Stream B 0:01 pause", controls(app.top()));
        assertSame(service.getPlaylist(), radio.playlist);
    }

    @Test
    public void rotationKeepsThePlayerAndTheTrackInfoDialog() throws Exception {
        // Rotates while the track info dialog is open; the recreated screen still shows Track 1's
        // tags. Stream B runs on: one second before and one after the dialog give 0:02.
        open("tap:Radio48487 Stream B", "wait:1000", "context:Radio48487 Track 1>Track info", "rotate");
        assertEquals("Radio48487 Track 1|Mivorio Test Signal|Station Samples|2024|null|Recorded track of station Radio48487", info());
        app.perform("press:android:button1", "wait:1000");
        assertEquals("Radio48487 Stream B 0:02 pause", controls(app.top()));
    }

    @Test
    public void leavingTheAppAndComingBackKeepsAPausedTrackPausedAndBlinking() throws Exception {
        // An ActivityController lets the test move the screen through leave and comeBack itself.
        // Host.settle and the looper idle do the waiting that App steps otherwise do.
        ActivityController<Radio48487> screen = start(Radio48487.class);
        Radio48487 radio = screen.get();
        // Position 1 is the second row, Stream B, as the final assertion shows.
        radio.getListView().performItemClick(null, 1, 1);
        Host.settle();
        // One second of main-looper time is the 0:01 that the paused player keeps.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        radio.findViewById(R.id.pause).performClick();
        Host.settle();
        leave(screen);
        comeBack(screen);
        // After coming back, the paused time still reads 0:01 and the control offers play.
        assertEquals("Radio48487 Stream B 0:01 play", controls(radio));
        assertSame(PlayerState.Paused, Host.service(AudioService.class).getState());
        assertTrue(blinks(radio));
    }
}
