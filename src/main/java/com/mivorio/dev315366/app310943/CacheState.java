package com.mivorio.dev315366.app310943;

/** Cache record state of a track; name() is sent as the cache service's STATUS extra. */
public enum CacheState
{
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
