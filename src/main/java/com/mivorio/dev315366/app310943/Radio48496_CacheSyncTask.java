/*
 * Runs in the background over a Radio48496 playlist and reconciles each item's cache-service entry
 * with external storage and with the audio service's current item. If any entry changed, it asks
 * the list adapter to redraw. Both the playlist and the cache service are required. Without the
 * audio service, only the cached flags are checked. Both callbacks read radio without a null
 * check, so it must be assigned before the task runs.
 */
package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio48496_CacheSyncTask extends AsyncTask
{
  /**
   * Set from outside the task. Both doInBackground and onPostExecute dereference it.
   */
  Radio48496 radio;
  
  // Brings the cached items' flags and states in line with the playlist and the player; returns whether anything changed.
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.radio.playlist != null) && (this.radio.cacheService != null))
    {
      boolean storageAvailable = FileUtils.isExternalStorageAvailable();
      boolean storageWritable = FileUtils.isExternalStorageWritable();
      if (this.radio.audioService != null)
      {
        // When the audio service holds a different playlist, AudioItem.empty() is compared instead
        // of the service's current item. As a result, no item here counts as current.
        boolean isCurrentPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
        AudioItem currentItem = isCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.radio.playlist.size();
        changed = false;
        // isCancelled is checked before each item, so a cancel stops the loop between items and
        // the changes made so far are returned.
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.radio.playlist.getItem(index);
          if (item != null)
          {
            String key = item.getUri();
            boolean isCurrentItem = item.isSameAs(currentItem);
            if (this.radio.cacheService.hasItem(key))
            {
              CacheItem cacheItem = this.radio.cacheService.getItem(key);
              // A downloaded entry gets its boolean reset to false when external storage is
              // unavailable or isCachedOnDisk is false for its key.
              if ((cacheItem.isCached()) && ((!storageAvailable) || (!Radio48496.isCachedOnDisk(this.radio, key))))
              {
                this.radio.cacheService.putBoolean(key, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // Queued entries start downloading only while storage is writable. Non-cacheable or
              // live-stream items stay queued. Starting a download does not mark the list as
              // changed.
              if ((storageWritable) && (state == CacheState.QUEUED))
              {
                if ((item.isCacheable()) && (!item.getType().isLiveStream())) {
                  this.radio.cacheService.download(item.getUri(), false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem)))
              {
                // A PLAYING or STREAMING entry that is not the current item of the current
                // playlist becomes STOPPED. Because of the else-if, a QUEUED entry while storage
                // is writable never reaches this branch.
                this.radio.cacheService.putItem(key, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's state is written on every run while playing or paused, even when
            // the cache has no entry for its key. changed is set even if the state was already the
            // same, so the adapter redraws after each run during playback.
            if ((isCurrentPlaylist) && (isCurrentItem))
            {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.cacheService.putItem(key, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.radio.cacheService.putItem(key, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.cacheService.putItem(key, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        int count = this.radio.playlist.size();
        changed = false;
        for (int index = 0; (index < count) && (!isCancelled()); index++)
        {
          AudioItem item = this.radio.playlist.getItem(index);
          if (item != null)
          {
            String key = item.getUri();
            if ((this.radio.cacheService.hasItem(key)) && (this.radio.cacheService.getItem(key).isCached()) && ((!storageAvailable) || (!Radio48496.isCachedOnDisk(this.radio, key))))
            {
              this.radio.cacheService.putBoolean(key, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    // The Boolean goes to onPostExecute on the main thread.
    return new Boolean(changed);
  }
  
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Object value)
  {
    Boolean result = (Boolean)value;
    // Cancelled runs and runs without changes skip the redraw. A missing adapter is tolerated.
    if ((!isCancelled()) && (result.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
