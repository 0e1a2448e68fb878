/*
 * Keeps the screen's link to the audio cache service. Connecting stores the service from the local
 * binder and marks it bound; disconnecting clears that flag and the playlist loader. Both then
 * reset the playlist mode.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48492_CacheServiceConnection
    implements ServiceConnection
{

    Radio48492_CacheServiceConnection( Radio48492 radio48492 )
    {
        radio = radio48492;
    }

    @Override
    public final void onServiceConnected( ComponentName componentname, IBinder ibinder )
    {
        radio.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        // Selects this screen's cache file by name before the playlist mode is reset.
        radio.audioCacheService.switchCache( "Radio48492_cache.dat" );
        Radio48492.defaultPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected( ComponentName componentname )
    {
        radio.cacheServiceBound = false;
        Radio48492.clearPlaylistLoader( radio );
        Radio48492.defaultPlaylistMode();
    }

    final Radio48492 radio;
}
