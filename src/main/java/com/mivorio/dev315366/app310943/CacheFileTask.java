package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file off the main thread, then tells its callback. */
final class CacheFileTask extends AsyncTask<String, Void, Boolean> {

    private final CacheFileCallback callback;

    CacheFileTask(CacheFileCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
