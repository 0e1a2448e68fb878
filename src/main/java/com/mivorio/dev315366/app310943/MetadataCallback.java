package com.mivorio.dev315366.app310943;

/** Receives a track's tags on the UI thread; TrackMetadata.empty() when they could not be read. */
interface MetadataCallback {
    void onMetadataLoaded(TrackMetadata metadata);
}
