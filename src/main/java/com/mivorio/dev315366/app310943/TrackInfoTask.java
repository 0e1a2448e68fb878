package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles each playlist item's cache entry with storage availability and
 * with what the audio service is playing. It returns whether anything changed, so the list is
 * redrawn only when needed.
 */
final class TrackInfoTask2 extends AsyncTask<Object, Void, Boolean> {

    Radio48493 radio;

    @Override
    protected Boolean doInBackground(Object... args) {
        // Without a playlist or cache service there is nothing to reconcile, and false skips the
        // adapter refresh.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return Boolean.valueOf(false);
        }
        // Storage flags are read once per pass, so every item is judged against the same snapshot.
        final boolean isExternalStorageAvailable = FileUtils.isExternalStorageAvailable();
        final boolean isExternalStorageWritable = FileUtils.isExternalStorageWritable();
        boolean changed = false;
        if (radio.audioService != null) {
            final boolean playlistActive = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            final AudioItem playingItem = playlistActive ? radio.audioService.getCurrentItem()
                    : AudioItem.empty();
            // Checking isCancelled on each iteration stops a cancelled pass between items; items
            // already updated keep their new state.
            for (int i = 0, n = radio.playlist.size(); i < n && !isCancelled(); i++) {
                final AudioItem item = radio.playlist.get(i);
                if (item != null) {
                    final String audioItemId = item.getId();
                    final boolean isPlayingItem = item.matches(playingItem);
                    if (radio.audioCacheService.contains(
                            audioItemId)) {
                        final CacheItem cacheInfo = radio.audioCacheService.get(
                                audioItemId);
                        // A cached flag is cleared when storage is unavailable or when the item is
                        // not protected.
                        if (cacheInfo.isCached() &&
                                (!isExternalStorageAvailable || !Radio48493.isItemProtected(radio, audioItemId))) {
                            radio.audioCacheService.setCached(audioItemId, false);
                            changed = true;
                        }
                        final CacheState state = cacheInfo.getState();
                        // A QUEUED entry starts downloading only when storage is writable.
                        // Otherwise a PLAYING or STREAMING state is reset to STOPPED unless the
                        // item is the current one in the active playlist.
                        if (!isExternalStorageWritable || state != CacheState.QUEUED) {
                            if (state == CacheState.PLAYING ||
                                    state == CacheState.STREAMING) {
                                if (!playlistActive || !isPlayingItem) {
                                    radio.audioCacheService.setState(audioItemId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        } else if (item.isDownloadable() && !item.getSource().isLocal()) {
                            radio.audioCacheService.startDownload(item.getId(), false, false);
                        }
                    }
                    // This sits outside the cache entry check, so the current item's state always
                    // follows the service: PLAYING or STREAMING while playing, PAUSED while
                    // paused, and unchanged otherwise.
                    if (playlistActive && isPlayingItem) {
                        if (radio.audioService.isPlaying()) {
                            if (!radio.audioService.isStreaming()) {
                                radio.audioCacheService.setState(audioItemId, CacheState.PLAYING);
                            } else {
                                radio.audioCacheService.setState(audioItemId, CacheState.STREAMING);
                            }
                            changed = true;
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setState(audioItemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service bound, only cached flags are reconciled and playback states
            // are left alone.
            for (int i = 0, n = radio.playlist.size(); i < n && !isCancelled(); i++) {
                final AudioItem item = radio.playlist.get(i);
                if (item != null) {
                    final String audioItemId = item.getId();
                    if (radio.audioCacheService.contains(
                            audioItemId) && radio.audioCacheService.get(audioItemId).isCached() &&
                            (!isExternalStorageAvailable || !Radio48493.isItemProtected(radio, audioItemId))) {
                        radio.audioCacheService.setCached(audioItemId, false);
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
        // onPostExecute runs on the UI thread, so the adapter can be notified here, but only for
        // an uncancelled pass that changed something.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
