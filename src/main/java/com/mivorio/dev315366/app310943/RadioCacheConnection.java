/*
 * Connects a Radio48489 screen to the audio cache service. On connect it keeps the service, sets
 * audioCacheBound and switches the service to this screen's own cache file; on disconnect it
 * clears the flag and the screen's background task.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {
    final Radio48489 radio;

    RadioCacheConnection(Radio48489 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
        radio.audioCacheBound = true;
        radio.audioCacheService.switchCache("Radio48489_cache.dat");

        Radio48489.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.audioCacheBound = false;
        Radio48489.clearBackgroundTask(radio);

        Radio48489.defaultRepeatMode();
    }

}
