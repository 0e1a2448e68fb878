package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48495_CacheServiceConnection implements ServiceConnection {

    final Radio48495 radio;

    Radio48495_CacheServiceConnection(Radio48495 v) {
        radio = v;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        radio.cacheServiceBound = true;
        // Each connection switches the service to this activity's own cache file.
        radio.audioCacheService.switchCache("Radio48495_cache.dat");
        Radio48495.defaultRepeatMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // On disconnect the bound flag is cleared and the service state reset, so later code
        // treats the cache service as gone.
        radio.cacheServiceBound = false;
        Radio48495.clearFileInfoTask(radio);
        Radio48495.defaultRepeatMode();
    }
}
