package com.mivorio.dev315366.app310943;

/** Listener of a freshly loaded cache map: it does what the service's own listener does. */
final class LoadedCacheListener implements CacheListener {

    private final CacheListener delegate;

    LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        delegate = new ServiceCacheListener(receiver.service);
    }

    @Override
    public final void onItemCached(String fileName, CacheState state) {
        delegate.onItemCached(fileName, state);
    }
}
