/*
 * Connects a Radio48497 to the audio cache service. On connect it stores the service, sets
 * cacheEnabled and switches the service to this screen's cache file. On disconnect it clears the
 * flag and the pending task. Both paths then call getPlaylistFileName.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48497_CacheServiceConnection implements ServiceConnection
{
  final Radio48497 radio;
  
  Radio48497_CacheServiceConnection(Radio48497 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    LocalBinder binder = (LocalBinder)service;
    this.radio.cacheService = ((AudioCacheService)binder.getService());
    this.radio.cacheEnabled = true;
    // switchCache goes through the field assigned just above, so the assignment must come first.
    // The file name is specific to Radio48497.
    this.radio.cacheService.switchCache("Radio48497_cache.dat");
    Radio48497.getPlaylistFileName();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // From here on, cacheEnabled reads false and the activity's pendingTask is cleared.
    this.radio.cacheEnabled = false;
    Radio48497.clearPendingTask(this.radio);
    Radio48497.getPlaylistFileName();
  }
}
