package com.mivorio.dev315366.app310943;

/** Receives a station's status line on the UI thread; StreamMetadata.empty() when it could not be read. */
interface StreamMetadataListener {
    void onMetadataReceived(StreamMetadata metadata);
}
