/*
 * Runs on a background thread to bring the cache service's records for each playlist item in line
 * with storage and the player, then asks the list adapter to redraw if any record changed. When
 * the player service is bound, it also starts queued downloads, downgrades stale PLAYING or
 * STREAMING records to STOPPED and writes the current item's STREAMING, PLAYING or PAUSED state.
 * When it is not bound, only the cached flags are checked.
 */
package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio48488_CacheSyncTask extends AsyncTask {
    /**
     * The creator must assign this before execute(). There is no constructor, and doInBackground
     * reads it unguarded.
     */
    Radio48488 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true on any record write; download() calls do not set it.
        boolean updated = false;

        // Without a playlist or a cache service, the result is simply false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean canCache = FileUtils.isExternalStorageAvailable();
            boolean canDownload = FileUtils.isExternalStorageWritable();

            if (radio.audioService != null) {
                // If the player holds a different playlist, activeItem is AudioItem.empty() and no
                // item of this list is treated as current.
                boolean hasActivePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem activeItem = hasActivePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = radio.playlist.size();
                // The cancel check between items lets a cancelled sync stop part way through.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isActiveItem = item.isSameAs(activeItem);
                        if (radio.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // Update save state for protected items
                            if (cacheItem.isCached() && (!canCache || !radio.isCached(url))) {
                                // Clears the cached flag when external storage is unavailable or
                                // the screen no longer counts the URL as cached.
                                radio.audioCacheService.putBoolean(url, false);
                                updated = true;
                            }

                            // Update download state
                            CacheState cacheState = cacheItem.getState();
                            // A queued item starts downloading only if storage is writable and the
                            // item is cacheable and not a live stream.
                            if (canDownload && cacheState == CacheState.QUEUED) {
                                // Live streams and non-cacheable items are left queued and are not
                                // downloaded here.
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // Worked case: a record still says STREAMING but the player is on
                                // another list. hasActivePlaylist is false, so the record becomes
                                // STOPPED.
                                if (!hasActivePlaylist || !isActiveItem) {
                                    radio.audioCacheService.putItem(url, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // Written whether or not a record existed. A current item that is neither
                        // playing nor paused keeps its record as it is.
                        if (hasActivePlaylist && isActiveItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putItem(url, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    radio.audioCacheService.putItem(url, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putItem(url, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // No player is bound, so only the cached-flag check from above is repeated.
                int playlistSize = radio.playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isCached() && (!canCache || !radio.isCached(url))) {
                                radio.audioCacheService.putBoolean(url, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean update = (Boolean)result;
        // The redraw happens only if the task was not cancelled and reported a change.
        if (!isCancelled() && update) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
