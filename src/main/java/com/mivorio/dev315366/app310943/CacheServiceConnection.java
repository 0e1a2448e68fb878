/*
 * Connects a Radio48488 screen to the audio cache service. On connect it stores the bound service,
 * sets audioCacheBound and switches the service to this screen's own cache file; on disconnect it
 * clears the flag and the screen's active task.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Radio48488 radio;

    CacheServiceConnection(Radio48488 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
        radio.audioCacheBound = true;
        radio.audioCacheService.switchCache("Radio48488_cache.dat");

        Radio48488.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.audioCacheBound = false;
        Radio48488.clearActiveTask(radio);

        Radio48488.defaultRepeatMode();
    }

}
