/*
 * Holds the audio cache service binding for Radio48493. On connect it stores the service, sets
 * cacheFlag and switches the service to this screen's own cache file. On disconnect it clears
 * cacheFlag and calls Radio48493.clearCacheStore. Both paths also call
 * Radio48493.defaultRepeatMode and discard its result.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48493_CacheServiceConnection implements ServiceConnection
{
	final Radio48493 radio;
	
	Radio48493_CacheServiceConnection(Radio48493 radio)
	{
		this.radio = radio;
	}
	
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
    	radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
    	radio.cacheFlag = true;
    	
    	radio.audioCacheService.switchCache("Radio48493_cache.dat");
    	Radio48493.defaultRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
    	radio.cacheFlag = false;
    	Radio48493.clearCacheStore(radio);
    	Radio48493.defaultRepeatMode();
    }
}

// Radio48493_CacheServiceConnection
