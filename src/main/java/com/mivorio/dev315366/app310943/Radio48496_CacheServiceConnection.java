/*
 * cacheReady tracks the binding. It is set true once the service reference is stored, and set
 * false again on disconnect, when clearLoadingTask is also called on the activity.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound AudioCacheService and selects this activity's cache file.
 */
final class Radio48496_CacheServiceConnection implements ServiceConnection
{
  final Radio48496 radio;
  
  Radio48496_CacheServiceConnection(Radio48496 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    LocalBinder binder = (LocalBinder)service;
    this.radio.cacheService = ((AudioCacheService)binder.getService());
    this.radio.cacheReady = true;
    // The cache is switched on every connection, so a rebind selects Radio48496_cache.dat again.
    this.radio.cacheService.switchCache("Radio48496_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.cacheReady = false;
    Radio48496.clearLoadingTask(this.radio);
  }
}
