/*
 * Keeps the cache service's records for each playlist URI in line with storage and playback. The
 * work runs in the background, and the list adapter is refreshed on the UI thread only when
 * something was written. Records that claim cached but fail radio.isCached are reset with
 * putBoolean(uri, false), and queued asset items are sent to download. PLAYING or STREAMING on a
 * non-current item becomes STOPPED, and the service's current item takes its live state. The
 * caller sets radio before execute(), and doInBackground's Boolean result drives onPostExecute.
 */
package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio48491_PlaylistCacheSyncTask extends AsyncTask
{
     
    /**
     * Not assigned by the constructor. It must be set before execute(), or both task methods fail
     * on dereference.
     */
    Radio48491 radio;

    Radio48491_PlaylistCacheSyncTask()
    {
    }

    @Override
    protected final Object doInBackground( Object params[] )
    {
        // Returns false at once if the playlist or cache service is missing, so onPostExecute does
        // nothing.
        if( radio.playlist != null && radio.audioCacheService != null )
        {
            boolean changed = false;
            // Both storage checks are taken once per run, and the loop uses those snapshots
            // throughout.
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if( radio.audioService != null )
            {
                // When the service's playlist does not match this one, ownPlaylist is false, and
                // no item here can receive a STREAMING, PLAYING or PAUSED write.
                boolean ownPlaylist = radio.playlist.matches( radio.audioService.getPlaylist() );
                AudioItem currentItem;
                if( ownPlaylist )
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                // Cancellation is honoured between items only. Writes made before cancel() are
                // kept.
                for( int i = 0; !isCancelled() && i < count; i++ )
                {
                    AudioItem audioItem = radio.playlist.getItem( i );
                    if( audioItem != null )
                    {
                        String s1 = audioItem.getUri();
                        boolean isCurrent = audioItem.isSameAs( currentItem );
                        if( radio.audioCacheService.hasItem( s1 ) )
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem( s1 );
                            if( cacheitem.isCached() )
                            {
                                boolean inUse;
                                // Unavailable storage counts as not cached, so every record marked
                                // cached is reset.
                                if( storageAvailable )
                                    inUse = radio.isCached( s1 );
                                else
                                    inUse = false;
                                if( !inUse )
                                {
                                    radio.audioCacheService.putBoolean( s1, false );
                                    changed = true;
                                }
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued items are only acted on when storage is writable, and only
                            // asset items not yet cached are downloaded.
                            if( storageWritable && cachestate == CacheState.QUEUED )
                            {
                                if( audioItem.isAsset() && !cacheitem.isCached() )
                                    radio.audioCacheService.download( audioItem.getUri(), false, false );
                            } else
                            if( ( cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING ) && !( ownPlaylist && isCurrent ) )
                            {
                                // Reached for PLAYING or STREAMING records when the item is not
                                // the service's current one in this playlist. A QUEUED record with
                                // storage not writable matches neither branch and is left alone.
                                radio.audioCacheService.putItem( s1, CacheState.STOPPED );
                                changed = true;
                            }
                        }
                        // Without braces, the else below binds to the isPlaying test, so PAUSED is
                        // considered only for the current item of the service's own playlist. This
                        // block also runs when the cache has no record for the URI.
                        if( ownPlaylist && isCurrent )
                            if( radio.audioService.isPlaying() )
                            {
                                // A stream that is playing is recorded as STREAMING rather than
                                // PLAYING. A paused stream falls to the PAUSED branch.
                                if( radio.audioService.isStreaming() )
                                {
                                    radio.audioCacheService.putItem( s1, CacheState.STREAMING );
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.putItem( s1, CacheState.PLAYING );
                                    changed = true;
                                }
                            } else
                            if( radio.audioService.isPaused() )
                            {
                                radio.audioCacheService.putItem( s1, CacheState.PAUSED );
                                changed = true;
                            }
                    }
                }
            } else
            {
                // No audio service means no current item, so this loop only clears cached flags
                // that storage no longer backs.
                final int j = radio.playlist.size();
                for( int i = 0; !isCancelled() && i < j; i++ )
                {
                    AudioItem audioItem = radio.playlist.getItem( i );
                    if( audioItem != null )
                    {
                        String s = audioItem.getUri();
                        if( radio.audioCacheService.hasItem( s ) && radio.audioCacheService.getItem( s ).isCached() )
                        {
                            boolean inUse;
                            if( storageAvailable )
                                inUse = radio.isCached( s );
                            else
                                inUse = false;
                            if( !inUse )
                            {
                                radio.audioCacheService.putBoolean( s, false );
                                changed = true;
                            }
                        }
                    }
                }

            }
            // Requesting a download does not set changed, so only putBoolean and putItem calls
            // cause a list refresh.
            return new Boolean( changed );
        } else
        {
            return new Boolean( false );
        }
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute( Object result )
    {
        Boolean changed = (Boolean)result;
        // On the UI thread, a non-cancelled run that wrote something redraws the list. A null
        // adapter is skipped.
        if( !isCancelled() && changed.booleanValue() )
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if( baseadapter != null )
                baseadapter.notifyDataSetChanged();
        }
    }
}
