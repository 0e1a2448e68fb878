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

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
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

/** Station screen Radio48489 from the app's start: its helpers, connection and manager, where their code differs. */
@RunWith(RobolectricTestRunner.class)
public class Radio48489Test {

    private static final String KEY = "Radio48489/radio_playlist_310943_315366_48489";
    private static final String FILE = "Radio48489_playlist.json";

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

    private Radio48489 open(String... steps) throws Exception {
        app = App.launch().perform("tap:Radio 48489").perform(steps);
        return (Radio48489) app.top();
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

    /** Saves the station's playlist file with rows "file|title|type", each described "kept". */
    private static File save(String... rows) throws IOException {
        String[][] columns = new String[4][rows.length];
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i].split("\\|");
            columns[0][i] = row[0];
            columns[1][i] = row[1];
            columns[2][i] = "kept";
            columns[3][i] = row[2];
        }
        new PlaylistFile(new PlaylistExpander(KEY, KEY).expand(columns[0], columns[1], columns[2], columns[3]).build())
                .save(RuntimeEnvironment.getApplication(), FILE);
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), FILE);
    }

    private static String firstRow(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText() + "|" + list.getCount();
    }

    @Test
    public void opensPlaysARowAndReadsItsTrackInfo() throws Exception {
        open();
        assertEquals(" 0:00 play", controls()); // binding plays nothing
        app.perform("tap:Radio48489 Stream A", "wait:2000");
        assertEquals("Radio48489 Stream A 0:02 pause", controls());
        app.perform("context:Radio48489 Stream A>Track info");
        assertEquals("Radio48489 Stream A\n\nCalibration Tone", dialogText(R.id.title_text));
        assertEquals("Station is online.\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps",
                dialogText(R.id.shoutcast_text));
        assertEquals("Live stream A of station Radio48489", dialogText(R.id.description_text));
    }

    @Test
    public void fileTrackInfoShowsItsTagsAndEachErrorPathTheRowOnly() throws Exception {
        save("http://127.0.0.1:8315/Radio48489/a|Live|live", "track1.mp3|Tagged|file", "gone.mp3|Gone|file");
        Radio48489 radio = open("context:Tagged>Track info");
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
        radio.pendingTrackItem = null;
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
        Radio48489 radio = open();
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
        app.perform("context:Radio48489 Stream A>Track info");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(radio.trackInfoLoader);
        assertNull(radio.pendingTrackItem);
        assertFalse(radio.showingTrackInfo);
    }

    @Test
    public void theTimeRunsWhilePlayingAndBlinksWhilePaused() throws Exception {
        Radio48489 radio = open("tap:Radio48489 Track 1", "wait:1500");
        View time = radio.findViewById(R.id.time_current);
        assertEquals(View.VISIBLE, time.getVisibility());
        app.perform("press:pause", "wait:500");
        assertEquals(View.INVISIBLE, time.getVisibility());
        app.perform("wait:500");
        assertEquals(View.VISIBLE, time.getVisibility());
        app.perform("wait:500", "press:play", "wait:1500");
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("Radio48489 Track 1 0:02 pause", controls());
    }

    @Test
    public void anotherStationsPlaybackIsLeftAloneAndItsOwnIsShownOnReturn() throws Exception {
        app = App.launch().perform("tap:Radio 48487", "tap:Radio48487 Stream A", "back", "tap:Radio 48489");
        Radio48489 radio = (Radio48489) app.top();
        assertEquals("Radio48489 Stream A|3", firstRow(radio.getListView()));
        assertEquals(" 0:00 play", controls());
        AudioService service = Host.service(AudioService.class);
        assertEquals("Radio48487 Stream A " + PlayerState.Playing, service.getCurrentItem().getTitle() + " " + service.getState());
        app.perform("tap:Radio48489 Stream B", "back", "tap:Radio 48489", "wait:1000");
        radio = (Radio48489) app.top();
        assertEquals("Radio48489 Stream B 0:01 pause", controls());
        assertSame(service.getPlaylist(), radio.playlist);
    }

    @Test
    public void rotationKeepsThePlayerAndTheTrackInfoDialog() throws Exception {
        open("tap:Radio48489 Stream B", "wait:1000", "context:Radio48489 Track 1>Track info", "rotate");
        assertEquals("Radio48489 Track 1|Mivorio Test Signal|Station Samples|2024|null|Recorded track of station Radio48489", shown());
        app.perform("press:android:button1", "wait:1000");
        assertEquals("Radio48489 Stream B 0:02 pause", controls());
    }

    @Test
    public void aStalePlaylistIsExpandedAFreshOneLoadsAndRefreshSavesTheExpansion() throws Exception {
        Path stale = save("http://127.0.0.1:8315/Radio48489/b|Old stream|live").toPath();
        Files.writeString(stale, Files.readString(stale).replaceFirst("\"timestamp\":\\d+", "\"timestamp\":1"));
        Radio48489 radio = open();
        assertEquals("Radio48489 Stream A|3", firstRow(radio.getListView()));
        app.perform("back");
        save("http://127.0.0.1:8315/Radio48489/b|Saved stream|live");
        radio = (Radio48489) app.perform("tap:Radio 48489").top();
        assertEquals("Saved stream|1", firstRow(radio.getListView()));
        app.perform("menu:Refresh");
        assertEquals("Radio48489 Stream A|3", firstRow(radio.getListView()));
        assertEquals(PlaylistStatus.SAVED, Radio48489_PlaylistManager.readStatus(radio));
        PlaylistFile file = new PlaylistFile();
        file.load(radio, FILE);
        assertEquals(radio.playlist.getTracks(), file.toPlaylist(radio).getTracks());
    }

    @Test
    public void leavingTheAppAndComingBackKeepsAPausedTrackPausedAndBlinking() throws Exception {
        Host.start();
        ActivityController<Radio48489> screen = Robolectric.buildActivity(Radio48489.class).setup();
        Host.settle();
        Radio48489 radio = screen.get();
        radio.getListView().performItemClick(null, 1, 1);
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        radio.findViewById(R.id.pause).performClick();
        Host.settle();
        screen.pause().stop();
        Host.settle();
        screen.restart().start().resume();
        Host.settle();
        assertEquals("Radio48489 Stream B 0:01 play", controls(radio));
        assertSame(PlayerState.Paused, Host.service(AudioService.class).getState());
        View time = radio.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        int blink = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertNotEquals(blink, time.getVisibility());
    }
}
