package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * This task refreshes the cache states of the playlist items on a background thread so we don't block the UI thread.
 */
final class CacheRefreshTask extends AsyncTask
{
    /**
     * Must be assigned before execute(). It is not set by a constructor, and every callback
     * dereferences it.
     */
    Radio48489 radio;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Set true whenever any cache entry is written, even if the value written equals the old
        // one. onPostExecute refreshes the list only when it is true.
        boolean changesMade = false;
        if (radio.playlist != null && radio.audioCacheService != null)
        {
            //ask if external storage is available here--it might have been unmounted (unplugged, corrupted, etc)
            final boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            // Both storage checks are taken once for the whole pass, not per item.
            final boolean storageWritable = FileUtils.isExternalStorageWritable();

            if (radio.audioService != null)
            {
                final boolean playlistLoaded = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // The current item counts only when the activity's playlist is the same one the
                // service holds; otherwise an empty item is compared instead.
                final AudioItem currentItem = playlistLoaded ? radio.audioService.getCurrentItem() : AudioItem.empty();

                final int listSize = radio.playlist.size();
                String filepath;
                AudioItem item;
                // Cancellation is checked before each item, so a cancelled pass stops early and
                // keeps the updates already made.
                for (int i = 0; i < listSize && !isCancelled(); ++i)
                {
                    item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        filepath = item.getUri();

                        final boolean isCurrentItem = item.isSameAs(currentItem);

                        //if can be cached
                        if (radio.audioCacheService.hasItem(filepath))
                        {
                            //has it been cached?
                            final CacheItem cacheItem = radio.audioCacheService.getItem(filepath);
                            final boolean itemCached = cacheItem.isCached();
                            // The cached flag is cleared both when storage is gone and when
                            // isCachedLocally rejects the path.
                            if (itemCached && (!storageAvailable || !radio.isCachedLocally(filepath)))
                            {
                                //it's been removed (or was never there in the first place) so update that fact
                                radio.audioCacheService.putBoolean(filepath, false);
                                changesMade = true;
                            }

                            final CacheState state = cacheItem.getState();
                            // A queued download is requested again only when storage is writable
                            // and the item is cacheable but not cached yet.
                            if (storageWritable && state == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !itemCached)
                                {
                                    //queue it because it's not cached, it could be cached, and it's already queued up for caching
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistLoaded || !isCurrentItem))
                            {
                                //it's marked as playing or streaming but it's not the current item,
                                //so change it to stopped so it appears in the list correctly
                                radio.audioCacheService.putItem(filepath, CacheState.STOPPED);
                                changesMade = true;
                            }
                        }

                        //if it is the current item, set the state to playing, streaming or paused
                        if (playlistLoaded && isCurrentItem)
                        {
                            // This runs even for paths that hasItem rejects, so a current item
                            // always shows its playback state. Streaming is checked before plain
                            // playing; any other state writes nothing.
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.putItem(filepath, CacheState.STREAMING);
                                    changesMade = true;
                                }
                                else
                                {
                                    radio.audioCacheService.putItem(filepath, CacheState.PLAYING);
                                    changesMade = true;
                                }
                            }
                            else if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.putItem(filepath, CacheState.PAUSED);
                                changesMade = true;
                            }
                        }
                    }
                }
            }
            else
            {
                //same as above but only checks whether cached items are still there

                final int listSize = radio.playlist.size();
                AudioItem item;
                String filepath;
                for (int i = 0; i < listSize && !isCancelled(); ++i)
                {
                    item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        filepath = item.getUri();

                        if (radio.audioCacheService.hasItem(filepath))
                        {
                            final boolean itemCached = radio.audioCacheService.getItem(filepath).isCached();
                            if (itemCached && (!storageAvailable || !radio.isCachedLocally(filepath)))
                            {
                                radio.audioCacheService.putBoolean(filepath, false);
                                changesMade = true;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            if (radio.playlist != null)
            {
                final AudioCacheService cacheService = radio.audioCacheService;
            }
        }

        return changesMade;
    }//doInBackground

    @Override
    protected final void onPostExecute(Object result)
    {
        // Unboxing relies on doInBackground always returning a Boolean.
        final Boolean changesMade = (Boolean) result;
        // A cancelled task, or a pass that wrote nothing, leaves the adapter untouched.
        if (!isCancelled() && changesMade)
        {
            final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On cancel the list is not refreshed.
     */
    @Override
    protected final void onCancelled()
    {
    }
}//CacheRefreshTask
