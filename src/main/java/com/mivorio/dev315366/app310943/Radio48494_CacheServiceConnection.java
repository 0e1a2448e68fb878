/*
 * Connects Radio48494 to the audio cache service. On connect it stores the service, sets the bound
 * flag and switches the service to the Radio48494_cache.dat cache. On disconnect it clears the
 * bound flag and the pending job.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48494_CacheServiceConnection implements ServiceConnection {

    final Radio48494 radio;

    Radio48494_CacheServiceConnection(Radio48494 v) {
        radio = v;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This is the same LocalBinder cast as the playback connection, so other binder types
        // throw.
        radio.cacheService = (AudioCacheService) ((LocalBinder) service).getService();
        radio.cacheBound = true;
        radio.cacheService.switchCache("Radio48494_cache.dat");
        Radio48494.defaultRepeatMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The bound flag and pendingJob are cleared, so later code sees no cache
        // service.
        radio.cacheBound = false;
        Radio48494.clearPendingJob(radio);
        Radio48494.defaultRepeatMode();
    }

}
