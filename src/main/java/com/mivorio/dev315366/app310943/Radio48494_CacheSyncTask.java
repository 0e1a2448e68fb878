/*
 * Runs a background pass that brings the cache record of each playlist item in line with storage
 * and playback. It clears cached flags when external storage is unavailable or radio.isCached no
 * longer reports the item. With a playback service present, it also stops stale PLAYING or
 * STREAMING states, starts queued downloads while storage is writable, and writes the current
 * item's playing, streaming or paused state. The list adapter is refreshed only when some record
 * changed.
 */
package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio48494_CacheSyncTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * Must be assigned before execute, because doInBackground reads it with no null check.
     */
    Radio48494 radio;

    @Override
    protected Boolean doInBackground(Object... args) {
        // Without a playlist or a cache service there is nothing to reconcile, and false keeps the
        // adapter untouched.
        if (radio.playlist == null || radio.cacheService == null) {
            return Boolean.valueOf(false);
        }
        final boolean isExternalStorageAvailable = FileUtils.isExternalStorageAvailable();
        final boolean isExternalStorageWritable = FileUtils.isExternalStorageWritable();
        boolean changed = false;
        if (radio.audioService != null) {
            final boolean playlistActive = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            // When another playlist is active, playingItem is AudioItem.empty() instead of the
            // service's current item.
            final AudioItem playingItem = playlistActive ? radio.audioService.getCurrentItem()
                    : AudioItem.empty();
            // isCancelled is checked on each pass, so a cancel stops the loop between items.
            for (int i = 0, n = radio.playlist.size(); i < n && !isCancelled(); i++) {
                final AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    final String audioItemId = item.getUri();
                    final boolean isPlayingItem = item.isSameAs(playingItem);
                    if (radio.cacheService.hasItem(
                            audioItemId)) {
                        final CacheItem cacheInfo = radio.cacheService.getItem(audioItemId);
                        if (cacheInfo.isCached() &&
                                (!isExternalStorageAvailable || !radio.isCached(audioItemId))) {
                            radio.cacheService.putBoolean(audioItemId, false);
                            changed = true;
                        }
                        final CacheState state = cacheInfo.getState();
                        // A QUEUED record with writable storage goes to the download branch. Any
                        // other state, or unwritable storage, only checks for a PLAYING or
                        // STREAMING record, which becomes STOPPED unless it is the item now
                        // playing from this playlist.
                        if (!isExternalStorageWritable || state != CacheState.QUEUED) {
                            if (state == CacheState.PLAYING ||
                                    state == CacheState.STREAMING) {
                                if (!playlistActive || !isPlayingItem) {
                                    radio.cacheService.putItem(audioItemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        } else if (item.isCacheable() && !item.getType().isLiveStream()) {
                            radio.cacheService.download(item.getUri(), false, false);
                        }
                    }
                    // This runs even when the item had no cache record, so the current item gets
                    // PLAYING, STREAMING or PAUSED while the service is playing or paused.
                    if (playlistActive && isPlayingItem) {
                        if (radio.audioService.isPlaying()) {
                            if (!radio.audioService.isStreaming()) {
                                radio.cacheService.putItem(audioItemId, CacheState.PLAYING);
                            } else {
                                radio.cacheService.putItem(audioItemId, CacheState.STREAMING);
                            }
                            changed = true;
                        } else if (radio.audioService.isPaused()) {
                            radio.cacheService.putItem(audioItemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without a playback service, only stale cached flags are cleared and playback states
            // are left alone.
            for (int i = 0, n = radio.playlist.size(); i < n && !isCancelled(); i++) {
                final AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    final String audioItemId = item.getUri();
                    if (radio.cacheService.hasItem(
                            audioItemId) && radio.cacheService.getItem(audioItemId).isCached() &&
                            (!isExternalStorageAvailable || !radio.isCached(audioItemId))) {
                        radio.cacheService.putBoolean(audioItemId, false);
                        changed = true;
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
