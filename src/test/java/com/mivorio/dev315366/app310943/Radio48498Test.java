package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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

/** Station screen Radio48498 from the app's start: its jobs where its code differs from the other screens. */
@RunWith(RobolectricTestRunner.class)
public class Radio48498Test {

    private static final String KEY = "Radio48498/radio_playlist_310943_315366_48498";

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
            // closed already
        }
    }

    private Radio48498 open(String... steps) throws Exception {
        app = App.launch();
        app.perform("tap:Radio 48498").perform(steps);
        return (Radio48498) app.top();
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
                .save(RuntimeEnvironment.getApplication(), "Radio48498_playlist.json");
    }

    private static String firstRow(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText() + "|" + list.getCount();
    }

    private String shown(int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** The text of a shown view of the showing dialog, or null. */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void opensPlaysARowAndReadsItsTrackInfoAcrossRotations() throws Exception {
        open("tap:Radio48498 Stream A", "wait:2000", "rotate");
        assertEquals("Radio48498 Stream A 0:02", shown(R.id.track_title) + " " + shown(R.id.time_current));
        app.perform("context:Radio48498 Stream A>Track info", "rotate");
        assertEquals("Radio48498 Stream A\n\nCalibration Tone", dialogText(R.id.title_text));
        assertEquals("Station is online.\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps",
                dialogText(R.id.shoutcast_text));
        assertEquals("Live stream A of station Radio48498", dialogText(R.id.description_text));
    }

    @Test
    public void fileTrackInfoShowsItsTagsAndEachErrorPathTheRowOnly() throws Exception {
        save("http://127.0.0.1:8315/Radio48498/a|Live|live", "track1.mp3|Tagged|file", "gone.mp3|Gone|file",
                "http://127.0.0.1:8315/Radio48498/c|Remote|file");
        Radio48498 radio = open("context:Tagged>Track info");
        assertEquals("Tagged", dialogText(R.id.title_text));
        assertEquals("Mivorio Test Signal Station Samples 2024 kept", dialogText(R.id.artist_text) + " "
                + dialogText(R.id.album_text) + " " + dialogText(R.id.year_text) + " " + dialogText(R.id.description_text));
        // Robolectric prepares a kept dialog only once, so the later answers are read from the screen's fields.
        app.perform("press:android:button1", "context:Gone>Track info");
        assertEquals("Gone|||||kept", fields(radio));
        ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8315/Radio48498/c", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Far");
        app.perform("press:android:button1", "context:Remote>Track info");
        assertEquals("Remote|Far||||kept", fields(radio));
        StationServer.stop();
        app.perform("press:android:button1", "context:Live>Track info");
        assertEquals("Live|||||kept", fields(radio));
        try (AssetFileDescriptor afd = radio.getAssets().openFd(KEY + "/track1.mp3")) {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength()), new IllegalArgumentException("unreadable"));
        }
        app.perform("press:android:button1", "context:Tagged>Track info");
        assertEquals("Tagged|||||kept", fields(radio));
        // Dialog 3 without an item (as restored after the fetch ended) only says so.
        radio.trackInfoItem = null;
        radio.showDialog(3);
        app.perform("wait:0");
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
    }

    private static String fields(Radio48498 radio) {
        return String.join("|", radio.trackInfoTitle, radio.trackInfoArtist, radio.trackInfoAlbum, radio.trackInfoYear, radio.trackInfoShoutcast,
                radio.trackInfoDescription);
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        Radio48498 radio = open();
        StationServer.stop();
        // A station that accepts and never answers; the user cancels dialog 3 while the task waits.
        silent = new ServerSocket(StationServer.DEFAULT_PORT, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                Socket waiting = silent.accept();
                new Handler(Looper.getMainLooper()).post(() -> {
                    ShadowDialog.getLatestDialog().cancel();
                    close(waiting);
                    close(silent);
                });
            } catch (IOException ignored) {
                // closed by stopStation
            }
        }).start();
        app.perform("context:Radio48498 Stream A>Track info");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(radio.trackInfoTask);
        assertNull(radio.trackInfoItem);
        assertFalse(radio.showingTrackInfo);
    }

    @Test
    public void theTimeBlinksWhilePausedAlsoAfterRotationAndShowsSteadilyWhilePlaying() throws Exception {
        open("tap:Radio48498 Track 1", "wait:1500");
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
        Host.start();
        ActivityController<Radio48498> screen = Robolectric.buildActivity(Radio48498.class).setup();
        Host.settle();
        assertEquals("Radio48498 Stream A|3", firstRow(screen.get().getListView()));
        screen.pause().stop();
        Host.settle();
        save("http://127.0.0.1:8315/Radio48498/b|Saved stream|live");
        screen.restart().start().resume();
        Host.settle();
        assertEquals("Saved stream|1", firstRow(screen.get().getListView()));
        assertTrue(screen.get().isPlaylistActive());
    }
}
