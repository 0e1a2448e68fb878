/*
 * Mirrors FileDownloader broadcasts into the service cache: each of DOWNLOADING, DOWNLOADED,
 * CANCELLED and ERROR sets the matching CacheState on the FROM_URI record, and DOWNLOADING,
 * DOWNLOADED and ERROR are also passed on through the service's own broadcasts. Replies for urls
 * with no record are ignored, so they do not add records to the cache.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService_FileDownloaderReceiver extends BroadcastReceiver {
  final AudioCacheService service;

  public AudioCacheService_FileDownloaderReceiver(AudioCacheService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    String downloadingAction = "com.mivorio.dev315366.app310943.FileDownloader.broadcast.DOWNLOADING";
    boolean known;
    // The DOWNLOADING test stands alone and the other actions go through the if-else chain below;
    // at most one branch matches, since an intent carries one action.
    if(downloadingAction.equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FROM_URI");
      if(fromUri != null && fromUri.length() > 0) {
        // hasItem is checked first because putItem would otherwise create a record for an unknown
        // url.
        known = this.service.cache.hasItem(fromUri);
        if(known) {
          String toPath = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.TO_PATH");
          CacheStore cache = this.service.cache;
          CacheState state = CacheState.DOWNLOADING;
          cache.putItem(fromUri, state);
          this.service.broadcastDownloading(fromUri, toPath);
        }
      }
    }

    String downloadedAction = "com.mivorio.dev315366.app310943.FileDownloader.broadcast.DOWNLOADED";
    if(downloadedAction.equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FROM_URI");
      if(fromUri != null && fromUri.length() > 0) {
        boolean cached = this.service.cache.hasItem(fromUri);
        if(cached) {
          String toPath = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.TO_PATH");
          // The cached flag is set before the state, so the listener, fired by putItem, already
          // sees the file as cached.
          this.service.cache.putBoolean(fromUri, true);
          CacheStore cache = this.service.cache;
          CacheState state = CacheState.DOWNLOADED;
          cache.putItem(fromUri, state);
          // AUTOPLAY defaults to false and is passed through to the receivers of the downloaded
          // broadcast.
          boolean autoplay = intent.getBooleanExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
          this.service.broadcastDownloaded(fromUri, toPath, autoplay);
        }
      }
    } else {
      String cancelledAction = "com.mivorio.dev315366.app310943.FileDownloader.broadcast.CANCELLED";
      if(cancelledAction.equals(action)) {
        String fromUri = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FROM_URI");
        if(fromUri != null && fromUri.length() > 0) {
          known = this.service.cache.hasItem(fromUri);
          if(known) {
            CacheStore cache = this.service.cache;
            CacheState state = CacheState.CANCELLED;
            // A cancel only updates the state; nothing is broadcast.
            cache.putItem(fromUri, state);
          }
        }
      } else {
        String errorAction = "com.mivorio.dev315366.app310943.FileDownloader.broadcast.ERROR";
        if(errorAction.equals(action)) {
          String fromUri = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.FROM_URI");
          if(fromUri != null && fromUri.length() > 0) {
            known = this.service.cache.hasItem(fromUri);
            if(known) {
              CacheStore cache = this.service.cache;
              CacheState state = CacheState.ERROR;
              cache.putItem(fromUri, state);
              String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");
              // A non-empty ERROR_MESSAGE goes out with broadcastErrorFile; otherwise the generic
              // broadcastError is sent.
              if(errorMessage != null && errorMessage.length() > 0) {
                this.service.broadcastErrorFile(errorMessage);
              } else {
                this.service.broadcastError();
              }
            }
          }
        }
      }
    }

  }
}
