package com.mivorio.dev315366.app310943;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.station.StationServer;

/** What the station screens' tests share: their files, what their screens and dialogs show, a silent station. */
final class Stations {

    private static ServerSocket silent;

    private Stations() {
    }

    /** The playlist key (id, name and asset folder) of station 48487 ... 48498. */
    private static String key(int station) {
        return "Radio" + station + "/radio_playlist_310943_315366_" + station;
    }

    /** Saves the station's playlist file with rows "file|title|type", described "kept" or by a fourth part. */
    static File save(int station, String... rows) throws IOException {
        String[][] columns = new String[4][rows.length];
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i].split("\\|");
            columns[0][i] = row[0];
            columns[1][i] = row[1];
            columns[2][i] = row.length > 3 ? row[3] : "kept";
            columns[3][i] = row[2];
        }
        String file = "Radio" + station + "_playlist.json";
        new PlaylistFile(new PlaylistExpander(key(station), key(station)).expand(columns[0], columns[1], columns[2], columns[3])
                .build()).save(RuntimeEnvironment.getApplication(), file);
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), file);
    }

    /** The playlist the station's file holds. */
    static Playlist saved(int station) throws IOException {
        PlaylistFile file = new PlaylistFile();
        file.load(RuntimeEnvironment.getApplication(), "Radio" + station + "_playlist.json");
        return file.toPlaylist(RuntimeEnvironment.getApplication());
    }

    /** Makes the tags of the station's track1.mp3 asset unreadable. */
    static void unreadable(Context context, int station) throws IOException {
        try (AssetFileDescriptor afd = context.getAssets().openFd(key(station) + "/track1.mp3")) {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength()), new IllegalArgumentException("unreadable"));
        }
    }

    /** The screen built directly (no launcher), with the host running. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        Host.start();
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        Host.settle();
        return controller;
    }

    /** The user leaves the screen (another app comes in front). */
    static void leave(ActivityController<?> screen) {
        screen.pause().stop();
        Host.settle();
    }

    /** The user comes back to the screen. */
    static void comeBack(ActivityController<?> screen) {
        screen.restart().start().resume();
        Host.settle();
    }

    /** Whether the time's visibility changes between 500 ms and 1000 ms from now. */
    static boolean blinks(Activity radio) {
        View time = radio.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        int blink = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        return blink != time.getVisibility();
    }

    /** The view's text, or null while it is not shown. */
    private static String shown(View view) {
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /** "title time play|pause" of the controls; a hidden title or time reads null. */
    static String controls(Activity radio) {
        return shown(radio.findViewById(R.id.track_title)) + " " + shown(radio.findViewById(R.id.time_current)) + " "
                + (radio.findViewById(R.id.play).isShown() ? "play" : "") + (radio.findViewById(R.id.pause).isShown() ? "pause" : "");
    }

    /** The text of a shown view of the showing dialog, or null. */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? shown(dialog.findViewById(id)) : null;
    }

    /** "title|artist|album|year|station|description" of the track info dialog; a hidden section reads null. */
    static String info() {
        return dialogText(R.id.title_text) + "|" + dialogText(R.id.artist_text) + "|" + dialogText(R.id.album_text) + "|"
                + dialogText(R.id.year_text) + "|" + dialogText(R.id.shoutcast_text) + "|" + dialogText(R.id.description_text);
    }

    /** "title|count" of the list's first row. */
    static String firstRow(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText() + "|" + list.getCount();
    }

    /**
     * Stops the station stand-in and listens in its place without answering: when a fetch connects, the user
     * cancels dialog 3, then the connection and the listener close.
     */
    static ServerSocket silentStation() throws IOException {
        StationServer.stop();
        ServerSocket server = new ServerSocket(StationServer.DEFAULT_PORT, 1, InetAddress.getLoopbackAddress());
        silent = server;
        new Thread(() -> {
            try {
                Socket waiting = server.accept();
                new Handler(Looper.getMainLooper()).post(() -> {
                    ShadowDialog.getLatestDialog().cancel();
                    close(waiting);
                    close(server);
                });
            } catch (IOException e) {
                close(server);
            }
        }).start();
        return server;
    }

    /** Stops the station stand-in and a silent station. */
    static void stop() {
        StationServer.stop();
        if (silent != null) {
            close(silent);
            silent = null;
        }
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // closed already
        }
    }
}
