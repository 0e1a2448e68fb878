package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;

import org.json.JSONException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache file (JSON in the app's files directory) named by FILENAME and broadcasts LOADED
 * with the map as AUDIO_CACHE, or ERROR. A file not written yet loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FILENAME");
        Intent result = new Intent("com.mivorio.dev315366.app310943.AudioCacheLoader.broadcast.ERROR");
        try {
            AudioCacheMap map;
            try {
                map = AudioCacheMap.fromJson(new String(
                        new AtomicFile(new File(getFilesDir(), fileName)).readFully(), "UTF-8"));
            } catch (FileNotFoundException e) {
                map = new AudioCacheMap();
            }
            map.setCacheDirectory(this);
            result.setAction("com.mivorio.dev315366.app310943.AudioCacheLoader.broadcast.LOADED");
            result.putExtra("com.mivorio.dev315366.app310943.extra.AUDIO_CACHE", map);
        } catch (IOException | JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        result.addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName());
        result.putExtra("com.mivorio.dev315366.app310943.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
