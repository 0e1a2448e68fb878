/*
 * Drives the Radio48492 station screen from a fresh app launch with step strings (tap, wait,
 * context menu, press, menu, back) passed to App.perform, then reads its views and fields to check
 * playback, the track-info dialog, cancelling a fetch, the saved playlist and the time display.
 * Each test gets its own App and screen through open. The Stations helpers read dialog texts and
 * control summaries, write and read saved playlists, and start a station that never answers.
 * Stations.stop is called after every test.
 */
package com.mivorio.dev315366.app310943;

import static com.mivorio.dev315366.app310943.Stations.controls;
import static com.mivorio.dev315366.app310943.Stations.dialogText;
import static com.mivorio.dev315366.app310943.Stations.save;
import static com.mivorio.dev315366.app310943.Stations.saved;
import static com.mivorio.dev315366.app310943.Stations.silentStation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Radio48492 run from the app's start: its job, and the paths its own helpers take. */
@RunWith(RobolectricTestRunner.class)
public class Radio48492Test {

    private App app;

    /**
     * JUnit runs this after every test, including a failed one, so whatever Stations set up in one
     * test is stopped before the next one starts.
     */
    @After
    public void stopStation() {
        Stations.stop();
    }

    /**
     * Launches the app anew on every call, taps the station's entry, runs the given steps in order
     * and casts the top screen. With no steps it only opens the screen.
     */
    private Radio48492 open(String... steps) throws Exception {
        app = App.launch().perform("tap:Radio 48492").perform(steps);
        return (Radio48492) app.top();
    }

    @Test
    public void playsAStreamAndShowsItsStationInfo() throws Exception {
        // After two seconds of play, the info request for the stream A row opens the dialog. Its
        // title line joins the row title and the current song with a blank line between them.
        open("tap:Radio48492 Stream A", "wait:2000", "context:Radio48492 Stream A>Track info");
        assertEquals("Radio48492 Stream A\n\nCalibration Tone", dialogText(R.id.title_text));
        assertEquals("Station is online.\nListeners: 0 (0 unique)\nPeak listeners: 0\nMaximum listeners: 32\nBitrate: 32 kbps",
                dialogText(R.id.shoutcast_text));
        assertEquals("Live stream A of station Radio48492", dialogText(R.id.description_text));
        // Closing the dialog with the positive button must leave playback running, so the controls
        // still show the row, 0:02 and a pause button.
        app.perform("press:android:button1");
        assertEquals("Radio48492 Stream A 0:02 pause", controls(app.top()));
    }

    @Test
    public void fileTrackShowsItsTagsAndAMissingFileTheRowOnly() throws Exception {
        open("context:Radio48492 Track 1>Track info");
        assertEquals("Radio48492 Track 1", dialogText(R.id.title_text));
        assertEquals("Mivorio Test Signal|Station Samples|2024", dialogText(R.id.artist_text) + "|" + dialogText(R.id.album_text)
                + "|" + dialogText(R.id.year_text));
        assertEquals("Recorded track of station Radio48492", dialogText(R.id.description_text));
        app.perform("press:android:button1", "back");
        // Entries are written as path|title|type, with an optional description after them. This
        // one names a file that does not exist. The screen is left and reopened so that it reads
        // the new saved list.
        save(48492, "gone.mp3|Gone|file|No such asset");
        app.perform("tap:Radio 48492", "context:Gone>Track info");
        assertEquals("Gone", dialogText(R.id.title_text));
        // The missing file gives no tags, so the artist view stays empty while the title and the
        // saved description still show.
        assertNull(dialogText(R.id.artist_text));
        assertEquals("No such asset", dialogText(R.id.description_text));
        // Once the dialog is up, the screen no longer holds the item it was fetching for.
        assertNull(((Radio48492) app.top()).trackInfoItem);
    }

    @Test
    public void cancellingTheFetchShowsNothingAndAStationDownShowsTheRowOnly() throws Exception {
        Radio48492 radio = open();
        ServerSocket silent = silentStation(); // the user cancels dialog 3 while the task waits
        app.perform("context:Radio48492 Stream A>Track info");
        // The cancel must close the silent station's socket, leave no dialog showing and clear
        // both the showing flag and the task.
        assertTrue(silent.isClosed());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(radio.showingTrackInfo);
        assertNull(radio.infoTask);
        // Stream B gets no station status, so only the row's title and description are filled and
        // the status view stays empty.
        app.perform("context:Radio48492 Stream B>Track info");
        assertEquals("Radio48492 Stream B", dialogText(R.id.title_text));
        assertNull(dialogText(R.id.shoutcast_text));
        assertEquals("Live stream B of station Radio48492", dialogText(R.id.description_text));
    }

    @Test
    public void aStartLoadsTheSavedPlaylistAndRefreshKeepsThePlayingTrack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The saved list holds a single live entry whose path is the first bundled track file, so
        // the screen must open this list instead of its built-in rows.
        save(48492, context.getResources().getStringArray(R.array.Radio48492_track_files)[0] + "|Saved stream|live");
        Radio48492 radio = open("tap:Saved stream", "wait:1000", "menu:Refresh", "wait:1000");
        // Refreshing during playback leaves three rows while the controls still name the saved
        // stream at 0:02. The stored playlist then equals the shown one, with Radio48492 Track 1
        // third.
        assertEquals(3, radio.getListView().getCount());
        assertEquals("Saved stream 0:02 pause", controls(app.top()));
        Playlist saved = saved(48492);
        assertEquals(radio.playlist.getTracks(), saved.getTracks());
        assertEquals("Radio48492 Track 1", saved.getItem(2).getTitle());
    }

    @Test
    public void theTimeBlinksWhilePausedAndStaysOnWhilePlaying() throws Exception {
        open("tap:Radio48492 Stream A");
        // While playing, the time shows at both checks. After pause, the checks at 750 ms and 1250
        // ms read hidden and then shown, so the blink has switched it off and back on. Play keeps
        // it shown again.
        assertEquals("0:00 shown shown", times());
        app.perform("press:pause");
        assertEquals("0:01 hidden shown", times());
        app.perform("press:play");
        assertEquals("0:01 shown shown", times());
    }

    /** The time now, then whether it shows 750 ms and 1250 ms later. */
    private String times() throws Exception {
        String times = ((TextView) app.top().findViewById(R.id.time_current)).getText().toString();
        for (String step : new String[] {"wait:750", "wait:500"}) {
            app.perform(step);
            // isShown is false if the view or any of its parents is not visible, so a hidden
            // container also counts as hidden.
            times += app.top().findViewById(R.id.time_current).isShown() ? " shown" : " hidden";
        }
        return times;
    }
}
