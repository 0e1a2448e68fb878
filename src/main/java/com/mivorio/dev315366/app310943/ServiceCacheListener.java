/*
 * Forwards each cached-item event to AudioCacheService: it first broadcasts the status change,
 * then passes the event to the service's own listener if one is set.
 */
package com.mivorio.dev315366.app310943;

final class ServiceCacheListener implements CacheListener {

    ServiceCacheListener(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public final void onItemCached(String fileName, CacheState audioFile) {
        service.broadcastStatusChange(fileName, audioFile);
        if (service.listener != null) {
            service.listener.onItemCached(fileName, audioFile);
        }
    }

    final AudioCacheService service;
}
