/*
 * Holds the link to the AudioCacheService for Radio48487. On connect it stores the service on the
 * activity, raises cacheServiceBound and selects this activity's cache file. On disconnect it
 * clears the flag and drops loadTask.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
	final Radio48487 radio;

	CacheConnection(Radio48487 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder is expected to be a LocalBinder wrapping an AudioCacheService; any other
		// binder throws ClassCastException.
		radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
		radio.cacheServiceBound = true;
		// Each activity class keeps its own cache records.
		radio.audioCacheService.switchCache("Radio48487_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.cacheServiceBound = false;
		// The pending load task reference is dropped along with the service.
		radio.loadTask = null;
	}
}
