package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service.
 */
final class Radio48490_CacheServiceConnection implements ServiceConnection
{
    final Radio48490 radio;

    Radio48490_CacheServiceConnection(Radio48490 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        LocalBinder binder = (LocalBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();

        radio.cacheServiceBound = true;
        // Points the cache service at this activity's own cache file.
        radio.audioCacheService.switchCache("Radio48490_cache.dat");

        Radio48490.getMetadataCallback();
    }//onServiceConnected

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // Losing the cache service clears the bound flag and drops the background task.
        radio.cacheServiceBound = false;

        radio.clearBackgroundTask();

        Radio48490.getMetadataCallback();
    }
}//Radio48490_CacheServiceConnection
