/*
 * Connects a Radio48498 to the audio cache service. On connect it stores the service, sets
 * cacheBound and switches the service to this screen's cache file. On disconnect it clears the
 * flag and trackInfoCallback. Both paths then call getPlaylistFileName.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection
{
  final Radio48498 radio;
  
  RadioCacheServiceConnection(Radio48498 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    LocalBinder binder = (LocalBinder)service;
    this.radio.audioCacheService = ((AudioCacheService)binder.getService());
    this.radio.cacheBound = true;
    // switchCache goes through the field assigned just above, so the assignment must come first.
    // The file name is specific to Radio48498.
    this.radio.audioCacheService.switchCache("Radio48498_cache.dat");
    Radio48498.getPlaylistFileName();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // From here on, cacheBound reads false and the activity's trackInfoCallback is cleared.
    this.radio.cacheBound = false;
    Radio48498.clearTrackInfoCallback(this.radio);
    Radio48498.getPlaylistFileName();
  }
}
