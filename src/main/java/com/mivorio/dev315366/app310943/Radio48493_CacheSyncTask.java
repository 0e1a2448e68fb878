/*
 * Reconciles the cache service's per-item records with the playlist, the storage state and the
 * player on a background thread. With a player service it clears cached flags whose file is gone,
 * turns stale PLAYING or STREAMING marks to STOPPED, starts queued downloads and stamps the
 * current item's live state. Without one it only clears missing-file flags. The result tells
 * onPostExecute whether to refresh the list.
 */
package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio48493_CacheSyncTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * There is no constructor, so this is assigned directly and must be set before execute,
     * because doInBackground dereferences it at once.
     */
    Radio48493 radio;

    @Override
    protected Boolean doInBackground(Object... args) {
        // There is nothing to reconcile without a playlist or a cache service, and false means the
        // list is not redrawn.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return Boolean.valueOf(false);
        }
        final boolean isExternalStorageAvailable = FileUtils.isExternalStorageAvailable();
        final boolean isExternalStorageWritable = FileUtils.isExternalStorageWritable();
        boolean changed = false;
        if (radio.audioService != null) {
            // playingItem only matters when the service plays this very playlist. Every later use
            // of isPlayingItem is paired with playlistActive, so the empty item is never acted on.
            final boolean playlistActive = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            final AudioItem playingItem = playlistActive ? radio.audioService.getCurrentItem()
                    : AudioItem.empty();
            for (int i = 0, n = radio.playlist.size(); i < n && !isCancelled(); i++) {
                final AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    final String audioItemId = item.getUri();
                    final boolean isPlayingItem = item.isSameAs(playingItem);
                    if (radio.audioCacheService.hasItem(
                            audioItemId)) {
                        final CacheItem cacheInfo = radio.audioCacheService.getItem(
                                audioItemId);
                        // A record that claims the file is cached is reset to not cached when
                        // storage is unavailable or the file is missing.
                        if (cacheInfo.isCached() &&
                                (!isExternalStorageAvailable || !Radio48493.isFileCached(radio, audioItemId))) {
                            radio.audioCacheService.putBoolean(audioItemId, false);
                            changed = true;
                        }
                        final CacheState state = cacheInfo.getState();
                        // Example: writable storage and state QUEUED go to the download branch.
                        // Any other state, or unwritable storage, only turns a stale PLAYING or
                        // STREAMING mark into STOPPED.
                        if (!isExternalStorageWritable || state != CacheState.QUEUED) {
                            if (state == CacheState.PLAYING ||
                                    state == CacheState.STREAMING) {
                                if (!playlistActive || !isPlayingItem) {
                                    radio.audioCacheService.putItem(audioItemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        } else if (item.isCacheable() && !item.getType().isLiveStream()) {
                            radio.audioCacheService.download(item.getUri(), false, false);
                        }
                    }
                    // This runs whether or not the cache service had a record, and writes the
                    // player's live state for the current item. A player that is neither playing
                    // nor paused writes nothing.
                    if (playlistActive && isPlayingItem) {
                        if (radio.audioService.isPlaying()) {
                            if (!radio.audioService.isStreaming()) {
                                radio.audioCacheService.putItem(audioItemId, CacheState.PLAYING);
                            } else {
                                radio.audioCacheService.putItem(audioItemId, CacheState.STREAMING);
                            }
                            changed = true;
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.putItem(audioItemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            for (int i = 0, n = radio.playlist.size(); i < n && !isCancelled(); i++) {
                final AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    final String audioItemId = item.getUri();
                    if (radio.audioCacheService.hasItem(
                            audioItemId) && radio.audioCacheService.getItem(audioItemId).isCached() &&
                            (!isExternalStorageAvailable || !Radio48493.isFileCached(radio, audioItemId))) {
                        radio.audioCacheService.putBoolean(audioItemId, false);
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
        // A cancelled task leaves the list alone even if records were changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
