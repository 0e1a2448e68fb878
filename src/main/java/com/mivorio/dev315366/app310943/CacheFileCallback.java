package com.mivorio.dev315366.app310943;

/** Ends a delete: a deleted file takes its cache record with it; a file that stays is marked ERROR. */
final class CacheFileCallback {

    private final AudioCacheService service;
    private final String fromUrl;
    private final String filePath;

    CacheFileCallback(AudioCacheService service, String fromUrl, String filePath) {
        this.service = service;
        this.fromUrl = fromUrl;
        this.filePath = filePath;
    }

    final void onDeleted(boolean deleted) {
        if (service.cache == null) {
            return;
        }
        if (deleted) {
            service.broadcastDeleted(fromUrl, filePath);
            ((AudioCacheMap) service.cache).removeItem(fromUrl);
        } else {
            service.putItem(fromUrl, CacheState.ERROR);
        }
    }
}
