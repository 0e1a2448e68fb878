package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.Closeable;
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

import stubs.station.StationServer;

/** Radio48491 run from the app's start: its job, and the paths its own helpers take. */
@RunWith(RobolectricTestRunner.class)
public class Radio48491Test {

    private App app;

    @After
    public void stopStation() {
        StationServer.stop();
    }

    private Radio48491 open(String... steps) throws Exception {
        app = App.launch().perform("tap:Radio 48491").perform(steps);
        return (Radio48491) app.top();
    }

    /** Saves a playlist of the screen's key with these rows (file, title, description, type). */
    private static void save(String... row) throws Exception {
        new PlaylistFile(new PlaylistExpander("Radio48491/radio_playlist_310943_315366_48491", "saved").expand(
                new String[] {row[0]}, new String[] {row[1]}, new String[] {row[2]}, new String[] {row[3]}).build())
                .save(RuntimeEnvironment.getApplication(), "Radio48491_playlist.json");
    }

    /** "title time play|pause" of the controls. */
    private String controls() {
        View title = app.top().findViewById(R.id.track_title);
        return (title.isShown() ? ((TextView) title).getText() : "null") + " "
                + ((TextView) app.top().findViewById(R.id.time_current)).getText() + " "
                + (app.top().findViewById(R.id.pause).isShown() ? "pause" : "play");
    }

    /** The text of a shown view of the showing dialog, or null. */
    private static String dialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Test
    public void playsAStreamAndShowsItsStationInfo() throws Exception {
        open("tap:Radio48491 Stream A", "wait:2000", "context:Radio48491 Stream A>Track info");
        assertEquals("Radio48491 Stream A\n\nCalibration Tone", dialog(R.id.title_text));
        assertEquals("Station is online.\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps",
                dialog(R.id.shoutcast_text));
        assertEquals("Live stream A of station Radio48491", dialog(R.id.description_text));
        // Unlike the other screens, OK copies the info's title into the status line.
        app.perform("press:android:button1");
        assertEquals("Radio48491 Stream A\n\nCalibration Tone 0:02 pause", controls());
    }

    @Test
    public void fileTrackShowsItsTagsAndAMissingFileTheRowOnly() throws Exception {
        open("context:Radio48491 Track 1>Track info");
        assertEquals("Radio48491 Track 1", dialog(R.id.title_text));
        assertEquals("Mivorio Test Signal|Station Samples|2024", dialog(R.id.artist_text) + "|" + dialog(R.id.album_text)
                + "|" + dialog(R.id.year_text));
        assertEquals("Recorded track of station Radio48491", dialog(R.id.description_text));
        app.perform("press:android:button1", "back");
        save("gone.mp3", "Gone", "No such asset", "file");
        app.perform("tap:Radio 48491", "context:Gone>Track info");
        assertEquals("Gone", dialog(R.id.title_text));
        assertNull(dialog(R.id.artist_text));
        assertEquals("No such asset", dialog(R.id.description_text));
        assertNull(((Radio48491) app.top()).pendingTrackInfoItem);
    }

    @Test
    public void cancellingTheFetchShowsNothingAndAStationDownShowsTheRowOnly() throws Exception {
        Radio48491 radio = open();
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
        app.perform("context:Radio48491 Stream A>Track info");
        assertTrue(silent.isClosed());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(radio.showingTrackInfo);
        assertNull(radio.trackInfoLoadTask);
        app.perform("context:Radio48491 Stream B>Track info");
        assertEquals("Radio48491 Stream B", dialog(R.id.title_text));
        assertNull(dialog(R.id.shoutcast_text));
        assertEquals("Live stream B of station Radio48491", dialog(R.id.description_text));
    }

    @Test
    public void aStartLoadsTheSavedPlaylistAndRefreshKeepsThePlayingTrack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        save(context.getResources().getStringArray(R.array.Radio48491_track_files)[0], "Saved stream", "kept", "live");
        Radio48491 radio = open("tap:Saved stream", "wait:1000", "menu:Refresh", "wait:1000");
        assertEquals(3, radio.getListView().getCount());
        assertEquals("Saved stream 0:02 pause", controls());
        PlaylistFile file = new PlaylistFile();
        file.load(context, "Radio48491_playlist.json");
        Playlist saved = file.toPlaylist(context);
        assertEquals(radio.playlist.getTracks(), saved.getTracks());
        assertEquals("Radio48491 Track 1", saved.getItem(2).getTitle());
    }
}
