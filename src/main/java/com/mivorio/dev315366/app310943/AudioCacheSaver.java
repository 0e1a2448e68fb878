/*
 * IntentService job that turns the AUDIO_CACHE map into JSON, writes it through AtomicFile under
 * FILENAME in the app's files directory, and broadcasts SAVED on success or ERROR otherwise,
 * echoing the file name so the service can match the reply.
 */
package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map as JSON to the file FILENAME in the app's files directory (whole or
 * not at all) and broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev315366.app310943.extra.AUDIO_CACHE");
        String action = "com.mivorio.dev315366.app310943.AudioCacheSaver.broadcast.ERROR";
        // A missing map, or a null or empty name, skips the write and reports ERROR.
        if (map != null && fileName != null && fileName.length() > 0) {
            AtomicFile file = new AtomicFile(new File(getFilesDir(), fileName));
            FileOutputStream out = null;
            try {
                // The JSON is built before startWrite, so a JSONException leaves out null and the
                // existing file untouched.
                byte[] data = map.toJson().getBytes("UTF-8");
                out = file.startWrite();
                out.write(data);
                file.finishWrite(out);
                action = "com.mivorio.dev315366.app310943.AudioCacheSaver.broadcast.SAVED";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                if (out != null) {
                    // failWrite discards the partial write and keeps the previous file.
                    file.failWrite(out);
                }
            }
        }
        Intent result = new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName());
        result.putExtra("com.mivorio.dev315366.app310943.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
