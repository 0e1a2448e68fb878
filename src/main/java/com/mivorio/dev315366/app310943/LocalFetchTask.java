/*
 * Runs off the main thread: a fresh MediaMetadataRetriever reads artist, album and year and builds
 * a TrackMetadata. onPostExecute passes it to the callback unless the task was cancelled, in which
 * case onCancelled has already dropped the callback.
 */
package com.mivorio.dev315366.app310943;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track by its URL or path. Any failure delivers TrackMetadata.empty(); a
 * cancelled task delivers nothing.
 */
final class LocalFetchTask extends AsyncTask<String, Void, TrackMetadata> implements TrackInfoLoader {

    private MetadataCallback callback;

    LocalFetchTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The headers map is empty; the overload with headers is what allows network URLs as
            // well as paths.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // When the artist tag is missing, the album-artist tag is used instead.
            return new TrackMetadataBuilder()
                    .setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .build();
        } catch (RuntimeException e) {
            // setDataSource reports an unreadable source as IllegalArgumentException or
            // RuntimeException, and either one ends up here.
            return TrackMetadata.empty();
        } finally {
            try {
                // release is wrapped because on some API levels it is declared to throw
                // IOException; a failure there does not change the result.
                retriever.release();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the callback lets it be garbage-collected; onPostExecute also checks
        // isCancelled.
        callback = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && callback != null) {
            callback.onMetadataLoaded(metadata);
        }
    }
}
