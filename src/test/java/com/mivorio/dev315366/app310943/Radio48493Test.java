package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.station.StationServer;

/** Station screen Radio48493 from the app's start: its jobs where its code differs from the other screens. */
@RunWith(RobolectricTestRunner.class)
public class Radio48493Test {

    private static final String KEY = "Radio48493/radio_playlist_310943_315366_48493";

    private App app;

    @After
    public void stopStation() {
        StationServer.stop();
    }

    private Radio48493 open(String... steps) throws Exception {
        app = App.launch().perform("tap:Radio 48493").perform(steps);
        return (Radio48493) app.top();
    }

    /** Saves the station's playlist file with rows "file|title|type", each described "kept". */
    private static void save(String... rows) throws IOException {
        String[][] columns = new String[4][rows.length];
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i].split("\\|");
            columns[0][i] = row[0];
            columns[1][i] = row[1];
            columns[2][i] = "kept";
            columns[3][i] = row[2];
        }
        new PlaylistFile(new PlaylistExpander(KEY, KEY).expand(columns[0], columns[1], columns[2], columns[3]).build())
                .save(RuntimeEnvironment.getApplication(), "Radio48493_playlist.json");
    }

    /** "title time play|pause" of the controls; a hidden view reads null. */
    private String controls() {
        return shown(app.top().findViewById(R.id.track_title)) + " " + shown(app.top().findViewById(R.id.time_current)) + " "
                + (app.top().findViewById(R.id.play).isShown() ? "play" : "pause");
    }

    /** The text of a shown view of the showing dialog, or null. */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? shown(dialog.findViewById(id)) : null;
    }

    private static String shown(View view) {
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /** "title|artist|album|year|station|description" of the track info dialog; a hidden section reads null. */
    private static String info() {
        return dialogText(R.id.title_text) + "|" + dialogText(R.id.artist_text) + "|" + dialogText(R.id.album_text) + "|"
                + dialogText(R.id.year_text) + "|" + dialogText(R.id.shoutcast_text) + "|" + dialogText(R.id.description_text);
    }

    @Test
    public void opensPlaysARowAndReadsItsTrackInfo() throws Exception {
        open("tap:Radio48493 Stream A", "wait:2000");
        assertEquals("Radio48493 Stream A 0:02 pause", controls());
        app.perform("context:Radio48493 Stream A>Track info");
        assertEquals("Radio48493 Stream A\n\nCalibration Tone|null|null|null|Station is online.\nListeners: 0 (0 unique)\n"
                + "Peak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps|Live stream A of station Radio48493", info());
    }

    @Test
    public void aSavedPlaylistLoadsAndItsFileTrackInfoShowsTagsOrOnErrorTheRowOnly() throws Exception {
        save("http://127.0.0.1:8315/Radio48493/a|Live|live", "track1.mp3|Tagged|file", "gone.mp3|Gone|file",
                "http://127.0.0.1:8315/Radio48493/c|Remote|file");
        open("context:Tagged>Track info", "rotate");
        assertEquals("Tagged|Mivorio Test Signal|Station Samples|2024|null|kept", info());
        app.perform("press:android:button1", "context:Gone>Track info");
        assertEquals("Gone|null|null|null|null|kept", info());
        app.perform("press:android:button1", "context:Remote>Track info");
        assertEquals("Remote|null|null|null|null|kept", info());
        StationServer.stop();
        app.perform("press:android:button1", "context:Live>Track info");
        assertEquals("Live|null|null|null|null|kept", info());
        Radio48493 radio = (Radio48493) app.top();
        try (AssetFileDescriptor afd = radio.getAssets().openFd(KEY + "/track1.mp3")) {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength()), new IllegalArgumentException("unreadable"));
        }
        app.perform("press:android:button1", "context:Tagged>Track info");
        assertEquals("Tagged|null|null|null|null|kept", info());
        app.perform("press:android:button1");
        assertFalse(radio.showingTrackInfo);
        // Dialog 3 without an item (as restored after the fetch ended) only says so.
        radio.trackInfoItem = null;
        radio.showDialog(3);
        app.perform("wait:0");
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        Radio48493 radio = open();
        StationServer.stop();
        // A station that accepts and never answers; the user cancels dialog 3 while the task waits.
        ServerSocket silent = new ServerSocket(StationServer.DEFAULT_PORT, 1, InetAddress.getLoopbackAddress());
        Thread station = new Thread(() -> {
            try (ServerSocket server = silent; Socket waiting = server.accept()) {
                new Handler(Looper.getMainLooper()).post(() -> ShadowDialog.getLatestDialog().cancel());
                Thread.sleep(200);
            } catch (IOException | InterruptedException ignored) {
                // closed
            }
        });
        station.start();
        app.perform("context:Radio48493 Stream A>Track info");
        station.join(20000);
        app.perform("wait:0");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(radio.currentTask);
        assertNull(radio.trackInfoItem);
        assertFalse(radio.showingTrackInfo);
    }

    @Test
    public void theTimeBlinksWhilePausedAlsoAfterRotationAndShowsSteadilyWhilePlaying() throws Exception {
        open("tap:Radio48493 Track 1", "wait:1500", "press:pause", "wait:500");
        assertEquals("Radio48493 Track 1 null play", controls());
        app.perform("wait:500");
        assertEquals("Radio48493 Track 1 0:01 play", controls());
        app.perform("rotate", "wait:500");
        assertEquals("Radio48493 Track 1 null play", controls());
        app.perform("wait:500", "press:play", "wait:1000");
        assertEquals("Radio48493 Track 1 0:02 pause", controls());
        app.perform("wait:1000");
        assertEquals("Radio48493 Track 1 0:03 pause", controls());
    }
}
