package com.mivorio.dev315366.app310943;

import static com.mivorio.dev315366.app310943.Stations.dialogText;
import static com.mivorio.dev315366.app310943.Stations.silentStation;
import static com.mivorio.dev315366.app310943.Stations.unreadable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        Stations.stop();
    }

    @Test
    public void liveStreamShowsTheStationsSongAndListeners() throws Exception {
        app.perform("context:Radio48488 Stream A>Track info");
        assertEquals("Radio48488 Stream A\n\nCalibration Tone", dialogText(R.id.title_text));
        assertEquals("Station is online.\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps",
                dialogText(R.id.shoutcast_text));
        app.perform("press:android:button1");
        List<InputStream> listeners = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            listeners.add(new URL(radio.playlist.getItem(1).getUri()).openStream());
            listeners.get(i).read();
        }
        // The streams are closed only after this fetch, so its status line still counts them.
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
        assertEquals("Radio48488 Track 1", dialogText(R.id.title_text));
        assertEquals("Mivorio Test Signal", dialogText(R.id.artist_text));
        assertEquals("Station Samples", dialogText(R.id.album_text));
        assertEquals("2024", dialogText(R.id.year_text));
        // A file row has no station section; the section is hidden, so dialogText reads null.
        assertNull(dialogText(R.id.shoutcast_text));
        assertEquals("Recorded track of station Radio48488", dialogText(R.id.description_text));
    }

    @Test
    public void stationDownShowsTheRowOnly() throws Exception {
        StationServer.stop();
        app.perform("context:Radio48488 Stream A>Track info");
        assertEquals("Radio48488 Stream A", dialogText(R.id.title_text));
        assertNull(dialogText(R.id.shoutcast_text));
        assertEquals("Live stream A of station Radio48488", dialogText(R.id.description_text));
    }

    @Test
    public void unreadableFileShowsTheRowOnly() throws Exception {
        // The row's title and description still show, but the tag sections stay hidden.
        unreadable(radio, 48488);
        app.perform("context:Radio48488 Track 1>Track info");
        assertEquals("Radio48488 Track 1", dialogText(R.id.title_text));
        assertNull(dialogText(R.id.artist_text));
        assertNull(dialogText(R.id.year_text));
        assertEquals("Recorded track of station Radio48488", dialogText(R.id.description_text));
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
        ServerSocket silent = silentStation(); // the user cancels dialog 3 while the task waits
        app.perform("context:Radio48488 Stream A>Track info");
        // The silent listener closes only after accepting a connection (then posting the cancel)
        // or after an accept error, so a closed listener here shows that the fetch did connect.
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
        // The callback must have run by the time the host settles, or got would still hold nulls.
        Host.settle();
        assertEquals("Evening Broadcast", got[0]);
        assertEquals("Station stand-in /Radio48488/a", got[1]);
    }
}
