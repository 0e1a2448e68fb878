package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.station.StationServer;

/** Track info (context menu of a row) on Radio48488, against the station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private App app;
    private Radio48488 radio;

    @Before
    public void open() throws Exception {
        app = App.launch().perform("tap:Radio 48488");
        radio = (Radio48488) app.top();
    }

    @After
    public void stopStation() {
        StationServer.stop();
    }

    @Test
    public void liveStreamShowsTheStationsSongAndListeners() throws Exception {
        app.perform("context:Radio48488 Stream A>Track info");
        assertEquals("Radio48488 Stream A\n\nCalibration Tone", shown(R.id.title_text));
        assertEquals("Station is online.\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps",
                shown(R.id.shoutcast_text));
        app.perform("press:android:button1");
        List<InputStream> listeners = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            listeners.add(new URL(radio.playlist.getItem(1).getUri()).openStream());
            listeners.get(i).read();
        }
        app.perform("context:Radio48488 Stream B>Track info");
        for (InputStream listener : listeners) {
            listener.close();
        }
        // Robolectric prepares a kept dialog only once, so the second answer is read from the screen's fields.
        assertEquals("Station is online.\nListeners: 2 (1 unique)\nPeak listeners: 2\nMaximum listeners: 32\nBitrate: 32 kbps",
                radio.trackInfoShoutcast);
    }

    @Test
    public void fileTrackShowsItsTags() throws Exception {
        app.perform("context:Radio48488 Track 1>Track info");
        assertEquals("Radio48488 Track 1", shown(R.id.title_text));
        assertEquals("Mivorio Test Signal", shown(R.id.artist_text));
        assertEquals("Station Samples", shown(R.id.album_text));
        assertEquals("2024", shown(R.id.year_text));
        assertNull(shown(R.id.shoutcast_text));
        assertEquals("Recorded track of station Radio48488", shown(R.id.description_text));
    }

    @Test
    public void stationDownShowsTheRowOnly() throws Exception {
        StationServer.stop();
        app.perform("context:Radio48488 Stream A>Track info");
        assertEquals("Radio48488 Stream A", shown(R.id.title_text));
        assertNull(shown(R.id.shoutcast_text));
        assertEquals("Live stream A of station Radio48488", shown(R.id.description_text));
    }

    @Test
    public void unreadableFileShowsTheRowOnly() throws Exception {
        try (AssetFileDescriptor afd = radio.getAssets().openFd(radio.playlist.getFolder() + "/track1.mp3")) {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength()), new IllegalArgumentException("unreadable"));
        }
        app.perform("context:Radio48488 Track 1>Track info");
        assertEquals("Radio48488 Track 1", shown(R.id.title_text));
        assertNull(shown(R.id.artist_text));
        assertNull(shown(R.id.year_text));
        assertEquals("Recorded track of station Radio48488", shown(R.id.description_text));
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        StationServer.stop();
        // A station that accepts and never answers; the user cancels dialog 3 while the task waits.
        ServerSocket silent = new ServerSocket(StationServer.DEFAULT_PORT, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                Socket waiting = silent.accept();
                new Handler(Looper.getMainLooper()).post(() -> {
                    ShadowDialog.getLatestDialog().cancel();
                    close(waiting);
                    close(silent);
                });
            } catch (IOException e) {
                close(silent);
            }
        }).start();
        app.perform("context:Radio48488 Stream A>Track info");
        assertTrue(silent.isClosed());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(radio.showingTrackInfo);
        assertNull(radio.trackInfoTask);
    }

    @Test
    public void icyTaskReadsStationNameAndATitleThatFillsItsBlocks() throws Exception {
        // "StreamTitle='Evening Broadcast';" is 32 bytes: two full 16-byte blocks.
        StationServer.start(StationServer.DEFAULT_PORT).setSongTitle("Evening Broadcast");
        String[] got = new String[2];
        new IcyMetadataTask((title, name) -> {
            got[0] = title;
            got[1] = name;
        }, 5000).execute(new String[] {radio.playlist.getItem(0).getUri()});
        Host.settle();
        assertEquals("Evening Broadcast", got[0]);
        assertEquals("Station stand-in /Radio48488/a", got[1]);
    }

    /** The text of a shown view of the showing dialog, or null. */
    private static String shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
