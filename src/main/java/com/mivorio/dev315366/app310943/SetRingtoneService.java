/*
 * Each request is handled on the IntentService worker thread. onHandleIntent reads the item,
 * folder and type extras and calls setRingtone. setRingtone maps the type to a public directory,
 * opens the source stream, inserts a media-store row, copies the bytes into it, then sets that row
 * as the default sound. A false result and a caught IOException or RuntimeException end the same
 * way, so callers learn the outcome only through the RINGTONE_SET or ERROR broadcast.
 */
package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track (an asset of the playlist folder, or a download) to the public Ringtones,
 * Notifications or Alarms folder, records it in the media store and makes it the default sound of
 * that type. Broadcasts RINGTONE_SET, or ERROR on any failure.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Prefix shared by the extra keys and the broadcast actions; for example, PREFIX + "ERROR" is
     * the failure action.
     */
    private static final String PREFIX = "com.mivorio.dev315366.app310943.SetRingtoneService.";

    public SetRingtoneService() {
        // IntentService uses this name for the worker thread that runs onHandleIntent.
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Starts false, so an exception thrown before setRingtone returns still leads to the ERROR
        // broadcast.
        boolean set = false;
        try {
            // A missing type extra gives -1, which matches no RingtoneManager type, so setRingtone
            // returns false.
            set = setRingtone((AudioItem)intent.getParcelableExtra(PREFIX + "AUDIO_ITEM"),
                    intent.getStringExtra(PREFIX + "AUDIO_FOLDER"), intent.getIntExtra(PREFIX + "RINGTONE_TYPE", -1));
        } catch (IOException | RuntimeException e) {
            // reported as ERROR below
        }
        sendBroadcast(new Intent(PREFIX + (set ? "RINGTONE_SET" : "ERROR")).addCategory(Intent.CATEGORY_DEFAULT));
    }

    private boolean setRingtone(AudioItem item, String folder, int type) throws IOException {
        // Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM map to a directory; any other value
        // leaves null.
        String dirName = type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : null;
        // A null item, an unmapped type or a live stream is refused before any stream is opened.
        if (item == null || dirName == null || item.getType().isLiveStream()) return false;
        // The last path segment becomes the display name, so a URI ending in tones/bell.mp3 gives
        // bell.mp3; a URI with no path segment gives null and fails.
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        if (name == null) return false;
        InputStream in;
        // Asset URIs are relative to the folder given in the extra, so the folder is joined in
        // front.
        if (item.isAsset()) {
            in = getAssets().open(folder + "/" + item.getUri());
        } else {
            URLConnection connection = new URL(item.getUri()).openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 30 s per read, so a stalled
            // download ends in an IOException and the ERROR broadcast.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            in = connection.getInputStream();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
        // Falls back to the file name when the item has no title.
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle() != null ? item.getTitle() : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, item.getArtist());
        // Exactly one of the three IS_ flags is true, matching the chosen type.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // The media store files the copy under the shared Ringtones, Notifications or Alarms folder.
        Uri uri;
        // Until the try-with-resources below takes it over, the open input stream must be closed
        // on each exit; a failed insert closes it and rethrows.
        try {
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            in.close();
            throw e;
        }
        // A null URI means no row was inserted; the stream is closed and false becomes the ERROR
        // broadcast.
        if (uri == null) {
            in.close();
            return false;
        }
        // From here the try-with-resources owns both streams and closes them even if the copy
        // throws.
        try (InputStream input = in; OutputStream out = getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        // The row is made the default for the type only after all bytes are written.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        return true;
    }
}
