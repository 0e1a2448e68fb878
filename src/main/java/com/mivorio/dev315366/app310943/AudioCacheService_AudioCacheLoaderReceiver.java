/*
 * Handles AudioCacheLoader's LOADED, CANCELLED and ERROR broadcasts for an AudioCacheService; each
 * is acted on only when its FILENAME equals the service's currentLoadFile, and each then clears
 * loading and currentLoadFile so the next load can start.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService_AudioCacheLoaderReceiver extends BroadcastReceiver {
  final AudioCacheService service;

  public AudioCacheService_AudioCacheLoaderReceiver(AudioCacheService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if("com.mivorio.dev315366.app310943.AudioCacheLoader.broadcast.LOADED".equals(action)) {
      String fileName = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FILENAME");
      // A reply for any other file, such as an earlier load, is ignored and leaves the loading
      // state alone.
      if(fileName != null && fileName.equals(this.service.currentLoadFile)) {
        AudioCacheService target = this.service;
        target.cacheFileName = fileName;
        String cacheKey = "com.mivorio.dev315366.app310943.extra.AUDIO_CACHE";
        // The loaded map replaces the service's cache, and a pending load of this same file is
        // dropped because it is now satisfied.
        target.cache = ((AudioCacheMap)intent.getParcelableExtra(cacheKey));
        String pending = this.service.pendingFileName;
        if(fileName.equals(pending)) {
          this.service.pendingFileName = "";
        }

        CacheStore cache = this.service.cache;
        ServiceCacheListener cacheListener = new ServiceCacheListener(this.service);
        // A new listener is attached because the parcelled map arrives without one.
        cache.addListener(cacheListener);
        this.service.broadcastLoaded(fileName);
        this.service.loading = false;
        this.service.currentLoadFile = "";
      }
    } else if("com.mivorio.dev315366.app310943.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
      String fileName = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FILENAME");
      if(fileName != null && fileName.equals(this.service.currentLoadFile)) {
        this.service.broadcastCancelled(fileName);
        this.service.loading = false;
        this.service.currentLoadFile = "";
      }
    } else if("com.mivorio.dev315366.app310943.AudioCacheLoader.broadcast.ERROR".equals(action)) {
      String fileName = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FILENAME");
      if(fileName != null && fileName.equals(this.service.currentLoadFile)) {
        this.service.broadcastError();
        this.service.loading = false;
        this.service.currentLoadFile = "";
      }
    }

  }
}
