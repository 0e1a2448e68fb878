/*
 * Starts SetRingtoneService with one row of Radio48488's asset playlist and a ringtone type, then
 * checks which of its two broadcasts comes back. For a file row, the service must make the track
 * the default sound of that type, with the same bytes as the asset. A live stream row, or a type
 * that is not a ringtone type, must produce only the error broadcast.
 */
package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Prefix shared by the service's broadcast actions and extra names.
     */
    private static final String PREFIX = "com.mivorio.dev315366.app310943.SetRingtoneService.";

    /** Starts the service for one row of Radio48488's playlist; returns the broadcast actions. */
    private static List<String> set(int row, int type) {
        Context context = RuntimeEnvironment.getApplication();
        // The host is started before the service and settled after it, and the returned list is
        // read only after that settle.
        Host.start();
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        // RECEIVER_NOT_EXPORTED limits the runtime receiver to broadcasts from the app itself,
        // which newer API levels require receivers to declare.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // Built from the same key and resource arrays as Radio48488, so the row numbers match that
        // screen: row 0 is a live stream and row 2 is track1.mp3.
        Playlist playlist = new PlaylistExpander(context).setKey("Radio48488/radio_playlist_310943_315366_48488")
                .setResources(context, R.array.Radio48488_track_files, R.array.Radio48488_track_titles,
                        R.array.Radio48488_track_descriptions, R.array.Radio48488_track_types).build();
        context.startService(new Intent(context, SetRingtoneService.class)
                .putExtra(PREFIX + "AUDIO_ITEM", playlist.getItem(row))
                .putExtra(PREFIX + "AUDIO_FOLDER", playlist.getFolder())
                .putExtra(PREFIX + "RINGTONE_TYPE", type));
        Host.settle();
        return heard;
    }

    @Test
    public void aFileTrackIsCopiedAndBecomesTheDefaultSoundOfItsType() throws Exception {
        assertEquals(List.of(PREFIX + "RINGTONE_SET"), set(2, RingtoneManager.TYPE_ALARM));
        Context context = RuntimeEnvironment.getApplication();
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        try (InputStream copy = context.getContentResolver().openInputStream(sound);
                InputStream track = context.getAssets().open("Radio48488/radio_playlist_310943_315366_48488/track1.mp3")) {
            // The default alarm URI must open to a byte-for-byte copy of the asset.
            assertArrayEquals(track.readAllBytes(), copy.readAllBytes());
        }
    }

    @Test
    public void aLiveStreamOrAnUnknownTypeIsRefused() {
        assertEquals(List.of(PREFIX + "ERROR"), set(0, RingtoneManager.TYPE_RINGTONE));
        // 3 matches none of TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) or TYPE_ALARM (4), so a file
        // row is refused as well.
        assertEquals(List.of(PREFIX + "ERROR"), set(2, 3));
    }
}
