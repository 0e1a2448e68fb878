/*
 * AsyncTask that reads title, artist, album, year, duration and genre from an AssetFileDescriptor
 * with MediaMetadataRetriever on a background thread. The result is passed to the callback on the
 * UI thread unless the task was cancelled. An empty TrackMetadata is produced when no descriptor
 * is given or extraction throws.
 */
package com.mivorio.dev315366.app310943;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements TrackInfoLoader {

    private MetadataCallback callback;

    public MetadataLoadTask(MetadataCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the first descriptor is read; the retriever is released on every path, and the
     * descriptor is closed whenever one was given.
     */
    private static TrackMetadata loadMetadata(AssetFileDescriptor... descriptors) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        if (descriptors[0] != null) {
            try {
                AssetFileDescriptor afd = descriptors[0];
                metadataRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The artist falls back to the album artist when the artist key yields null.
                return new TrackMetadataBuilder()
                        .setTitle(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                // IllegalArgumentException is caught first only to print it; either catch falls
                // through to the empty result.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The retriever is released, and the descriptor closed, on both success and
                // failure once a data source was attempted.
                try {
                    metadataRetriever.release();
                    descriptors[0].close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the descriptor was null or extraction threw.
        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The first parameter must be an AssetFileDescriptor or null; a null is passed as a
        // one-element array and takes the empty-result branch.
        return loadMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the callback means a cancelled task delivers nothing and no longer refers to
        // the caller.
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackMetadata metadata = (TrackMetadata) result;
        // Both guards are kept, so a cancellation before delivery suppresses the callback.
        if (!this.isCancelled() && this.callback != null) {
            this.callback.onMetadataLoaded(metadata);
        }
    }
}
