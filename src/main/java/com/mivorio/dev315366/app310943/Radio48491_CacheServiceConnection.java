package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48491_CacheServiceConnection
    implements ServiceConnection
{

    Radio48491_CacheServiceConnection( Radio48491 radio48491 )
    {
        radio = radio48491;
    }

    @Override
    public final void onServiceConnected( ComponentName componentname, IBinder ibinder )
    {
        radio.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
        radio.cacheServiceConnected = true;
        // Each activity switches the shared cache service to its own file, so the two keep
        // separate cache data.
        radio.audioCacheService.switchCache( "Radio48491_cache.dat" );
        Radio48491.defaultPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected( ComponentName componentname )
    {
        radio.cacheServiceConnected = false;
        // Cached state is reset once the cache service is gone.
        Radio48491.clearPendingTask( radio );
        Radio48491.defaultPlaylistMode();
    }

    final Radio48491 radio;
}
