/*
 * Background pass that checks the cache service's stored entry for each playlist item against
 * storage and playback, then redraws the list on the UI thread if anything was written. With the
 * audio service bound, stale playing or streaming states become stopped, queued items start
 * downloading, and the service's current item gets its live state. Without the service, only the
 * cached flags are checked. doInBackground returns whether any write happened and onPostExecute
 * reads it.
 */
package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio48492_CacheSyncTask extends AsyncTask
{
	/**
	 * Set after construction and before execute; both callbacks dereference it without a null
	 * check.
	 */
	Radio48492 radio;

	@Override
	protected final Object doInBackground(final Object[] params)
	{
    	boolean changed = false;

    	if ((radio.playlist != null) && (radio.audioCacheService != null)) {
    		final boolean isExternalStorageAvailable = FileUtils.isExternalStorageAvailable();
    		final boolean isExternalStorageWritable = FileUtils.isExternalStorageWritable();

    		if (radio.audioService != null) {
	        	// When the service plays another playlist, no entry counts as current, so every
	        	// stored playing or streaming state here is reset to stopped.
	        	final boolean servicePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
	   
	        	final AudioItem currentItem;
	    		if (servicePlaylist) {
	    			currentItem = radio.audioService.getCurrentItem();
	    		} else {
	    			currentItem = AudioItem.empty();
	    		}
	    		final int count = radio.playlist.size();
	    		
		        for (int i = 0; i < count; ++i) {
		            // Checked once per item; a cancelled pass returns the flag gathered so far.
		            if (this.isCancelled()) {
		            	break;
		            }
		            
		            final AudioItem item = radio.playlist.getItem(i);
		    		if (item != null) {
		    			final String key = item.getUri();
		    			final boolean presentationItem = item.isSameAs(currentItem);
			    		if (radio.audioCacheService.hasItem(key)) {
			    			final CacheItem storedItem = radio.audioCacheService.getItem(key);
			    			if (storedItem.isCached()) {
			    				// A cached entry keeps its flag only if external storage is
			    				// available and radio.isCached confirms it. With storage
			    				// unavailable, every cached flag is written false.
			    				final boolean isPending = isExternalStorageAvailable && radio.isCached(key);
			    				if (!isPending) {
					    			radio.audioCacheService.putBoolean(key, false);
	       							changed = true;
			    				}
			    			}
			    			final CacheState state = storedItem.getState();
		    				// Queued items are started as downloads only when storage is writable
		    				// and the item is cacheable and not a live stream.
		    				if (isExternalStorageWritable && (state == CacheState.QUEUED)) {
		    					if (item.isCacheable()) {
		    						if (!item.getType().isLiveStream()) {
										radio.audioCacheService.download(item.getUri(), false, false);
		    						}
		    					}
		    				} else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
			    				if (!servicePlaylist || !presentationItem) {
								    radio.audioCacheService.putItem(key, CacheState.STOPPED);
									changed = true;
				    			}
		    				}
			    		}
			    		// This sits outside the hasItem check, so putItem runs for the current
			    		// item even when it had no entry. If the service is neither playing nor
			    		// paused, nothing is written.
			    		if (servicePlaylist && presentationItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.putItem(key, CacheState.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService.putItem(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.putItem(key, CacheState.PAUSED);
								changed = true;
							}
			    		}
		    		}
		        }
    		} else {
    	    	int count = radio.playlist.size();
	    		for (int i = 0; i < count; ++i) {
		            if (this.isCancelled()) {
		            	break;
		            }
		            
		            final AudioItem item = radio.playlist.getItem(i);
		    		if (item != null) {
		    			final String key = item.getUri();
		    			if (radio.audioCacheService.hasItem(key)) {
			    			final CacheItem storedItem = radio.audioCacheService.getItem(key);
			    			if (storedItem.isCached()) {
			    				final boolean isPending = isExternalStorageAvailable && radio.isCached(key);
			    				if (!isPending) {
					    			radio.audioCacheService.putBoolean(key, false);
	       							changed = true;
			    				}
			    			}
			    		}
		    		}
	    		}
    		}
    	}
        
        // Boxed for the raw AsyncTask signature; onPostExecute casts it back.
        return new Boolean(changed);
	}

	@Override
    protected final void onPostExecute(final Object result)
	{
		final Boolean changed = (Boolean)result;
        // The adapter redraws only when the pass finished uncancelled and wrote something.
        if (!isCancelled() && changed) {
	        final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	        if (adapter != null) {
	        	adapter.notifyDataSetChanged();
	        }
        }
	}

	@Override
    protected final void onCancelled()
	{
    }
}

// Radio48492_CacheSyncTask
