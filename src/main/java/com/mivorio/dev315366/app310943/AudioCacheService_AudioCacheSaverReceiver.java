/*
 * Handles AudioCacheSaver's SAVED, CANCELLED and ERROR broadcasts for an AudioCacheService. A
 * reply counts only when its FILENAME equals currentSaveFile; the service then announces the
 * outcome, clears saving and currentSaveFile, and starts any load queued in pendingFileName, so a
 * load asked for during a save runs once the save ends, whatever its result.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService_AudioCacheSaverReceiver extends BroadcastReceiver {
  final AudioCacheService service;

  public AudioCacheService_AudioCacheSaverReceiver(AudioCacheService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if("com.mivorio.dev315366.app310943.AudioCacheSaver.broadcast.SAVED".equals(action)) {
      String fileName = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FILENAME");
      // Replies for other files are ignored.
      if(fileName != null && fileName.equals(this.service.currentSaveFile)) {
        this.service.broadcastSaved(fileName);
        this.service.saving = false;
        this.service.currentSaveFile = "";
        // Example: a load of b.json asked for while a.json saves is queued; this SAVED for a.json
        // then calls loadCache("b.json") and empties the queue.
        if(this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
          AudioCacheService target = this.service;
          String pending = this.service.pendingFileName;
          target.loadCache(pending);
          this.service.pendingFileName = "";
        }
      }
    } else if("com.mivorio.dev315366.app310943.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
      String fileName = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FILENAME");
      if(fileName != null && fileName.equals(this.service.currentSaveFile)) {
        // Cancellation is reported through the service's shared broadcastCancelled, with the
        // save's file name.
        this.service.broadcastCancelled(fileName);
        this.service.saving = false;
        this.service.currentSaveFile = "";
        if(this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
          AudioCacheService target = this.service;
          String pending = this.service.pendingFileName;
          target.loadCache(pending);
          this.service.pendingFileName = "";
        }
      }
    } else if("com.mivorio.dev315366.app310943.AudioCacheSaver.broadcast.ERROR".equals(action)) {
      String fileName = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FILENAME");
      if(fileName != null && fileName.equals(this.service.currentSaveFile)) {
        // An error still runs the queued load, so a failed save does not block loading.
        this.service.broadcastError();
        this.service.saving = false;
        this.service.currentSaveFile = "";
        if(this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
          AudioCacheService target = this.service;
          String pending = this.service.pendingFileName;
          target.loadCache(pending);
          this.service.pendingFileName = "";
        }
      }
    }

  }
}
