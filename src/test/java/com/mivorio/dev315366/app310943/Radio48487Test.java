package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.station.StationServer;

/** Station screen Radio48487 from the app's start: its own helpers and connection, where its code differs. */
@RunWith(RobolectricTestRunner.class)
public class Radio48487Test {

    private static final String KEY = "Radio48487/radio_playlist_310943_315366_48487";

    private App app;
    private ServerSocket silent;

    @After
    public void stopStation() {
        StationServer.stop();
        close(silent);
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    private Radio48487 open(String... steps) throws Exception {
        app = App.launch().perform("tap:Radio 48487").perform(steps);
        return (Radio48487) app.top();
    }

    /** "title time play|pause" of the controls. */
    private String controls() {
        return controls(app.top());
    }

    private static String controls(Activity radio) {
        return ((TextView) radio.findViewById(R.id.track_title)).getText() + " "
                + ((TextView) radio.findViewById(R.id.time_current)).getText() + " "
                + (radio.findViewById(R.id.play).isShown() ? "play" : "") + (radio.findViewById(R.id.pause).isShown() ? "pause" : "");
    }

    /** The text of a shown view of the showing dialog, or null. */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    private static String firstRow(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText() + "|" + list.getCount();
    }

    @Test
    public void opensPlaysARowAndReadsItsTrackInfo() throws Exception {
        open("tap:Radio48487 Stream A", "wait:2000");
        assertEquals("Radio48487 Stream A 0:02 pause", controls());
        app.perform("context:Radio48487 Stream A>Track info");
        assertEquals("Radio48487 Stream A\n\nCalibration Tone", dialogText(R.id.title_text));
        assertEquals("Station is online.\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps",
                dialogText(R.id.shoutcast_text));
        assertEquals("Live stream A of station Radio48487", dialogText(R.id.description_text));
    }

    @Test
    public void fileTrackInfoShowsItsTagsAndEachErrorPathTheRowOnly() throws Exception {
        String[] files = {"http://127.0.0.1:8315/Radio48487/a", "track1.mp3", "gone.mp3"};
        new PlaylistFile(new PlaylistExpander(KEY, KEY).expand(files, new String[] {"Live", "Tagged", "Gone"},
                new String[] {"kept", "kept", "kept"}, new String[] {"live", "file", "file"}).build())
                .save(RuntimeEnvironment.getApplication(), "Radio48487_playlist.json");
        Radio48487 radio = open("context:Tagged>Track info");
        assertEquals("Tagged|Mivorio Test Signal|Station Samples|2024|null|kept", shown());
        app.perform("press:android:button1", "context:Gone>Track info");
        assertEquals("Gone|null|null|null|null|kept", shown());
        StationServer.stop();
        app.perform("press:android:button1", "context:Live>Track info");
        assertEquals("Live|null|null|null|null|kept", shown());
        try (AssetFileDescriptor afd = radio.getAssets().openFd(KEY + "/track1.mp3")) {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength()), new IllegalArgumentException("unreadable"));
        }
        app.perform("press:android:button1", "context:Tagged>Track info");
        assertEquals("Tagged|null|null|null|null|kept", shown());
        // Dialog 3 without an item (as restored after the fetch ended) only says so.
        radio.trackInfoItem = null;
        radio.showDialog(3);
        app.perform("wait:0");
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
    }

    /** title|artist|album|year|station|description of the showing track info dialog. */
    private static String shown() {
        return dialogText(R.id.title_text) + "|" + dialogText(R.id.artist_text) + "|" + dialogText(R.id.album_text) + "|"
                + dialogText(R.id.year_text) + "|" + dialogText(R.id.shoutcast_text) + "|" + dialogText(R.id.description_text);
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        Radio48487 radio = open();
        StationServer.stop();
        // A station that accepts and never answers; the user cancels dialog 3 while the task waits.
        silent = new ServerSocket(StationServer.DEFAULT_PORT, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                Socket waiting = silent.accept();
                new Handler(Looper.getMainLooper()).post(() -> {
                    ShadowDialog.getLatestDialog().cancel();
                    close(waiting);
                });
            } catch (IOException ignored) {
                // closed by stopStation
            }
        }).start();
        app.perform("context:Radio48487 Stream A>Track info");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(radio.trackInfoTask);
        assertNull(radio.trackInfoItem);
        assertFalse(radio.showTrackInfo);
    }

    @Test
    public void theTimeRunsWhilePlayingAndBlinksWhilePaused() throws Exception {
        Radio48487 radio = open("tap:Radio48487 Track 1", "wait:1500");
        View time = radio.findViewById(R.id.time_current);
        assertEquals(View.VISIBLE, time.getVisibility());
        app.perform("press:pause", "wait:500");
        assertEquals(View.INVISIBLE, time.getVisibility());
        app.perform("wait:500");
        assertEquals(View.VISIBLE, time.getVisibility());
        app.perform("wait:500", "press:play", "wait:1500");
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("Radio48487 Track 1 0:02 pause", controls());
    }

    @Test
    public void anotherStationsPlaybackIsLeftAloneAndItsOwnIsShownOnReturn() throws Exception {
        app = App.launch().perform("tap:Radio 48489", "tap:Radio48489 Stream A", "back", "tap:Radio 48487");
        Radio48487 radio = (Radio48487) app.top();
        assertEquals("Radio48487 Stream A|3", firstRow(radio.getListView()));
        assertEquals(" 0:00 play", controls());
        AudioService service = Host.service(AudioService.class);
        assertEquals("Radio48489 Stream A " + PlayerState.Playing, service.getCurrentItem().getTitle() + " " + service.getState());
        app.perform("tap:Radio48487 Stream B", "back", "tap:Radio 48487", "wait:1000");
        radio = (Radio48487) app.top();
        assertEquals("Radio48487 Stream B 0:01 pause", controls());
        assertSame(service.getPlaylist(), radio.playlist);
    }

    @Test
    public void rotationKeepsThePlayerAndTheTrackInfoDialog() throws Exception {
        open("tap:Radio48487 Stream B", "wait:1000", "context:Radio48487 Track 1>Track info", "rotate");
        assertEquals("Radio48487 Track 1|Mivorio Test Signal|Station Samples|2024|null|Recorded track of station Radio48487", shown());
        app.perform("press:android:button1", "wait:1000");
        assertEquals("Radio48487 Stream B 0:02 pause", controls());
    }

    @Test
    public void leavingTheAppAndComingBackKeepsAPausedTrackPausedAndBlinking() throws Exception {
        Host.start();
        ActivityController<Radio48487> screen = Robolectric.buildActivity(Radio48487.class).setup();
        Host.settle();
        Radio48487 radio = screen.get();
        radio.getListView().performItemClick(null, 1, 1);
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        radio.findViewById(R.id.pause).performClick();
        Host.settle();
        screen.pause().stop();
        Host.settle();
        screen.restart().start().resume();
        Host.settle();
        assertEquals("Radio48487 Stream B 0:01 play", controls(radio));
        assertSame(PlayerState.Paused, Host.service(AudioService.class).getState());
        View time = radio.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        int blink = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertNotEquals(blink, time.getVisibility());
    }
}
