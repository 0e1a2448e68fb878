/*
 * Handles stream metadata for a Radio48488 track-info request. It removes dialog 3, clears the
 * task, sets the title and a stream summary, blanks artist, album and year, and keeps the item
 * description. It then flags the dialog as showing, opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app310943;

final class TrackInfoCallback implements StreamMetadataListener {
    final Radio48488 radio;
    final AudioItem item;

    TrackInfoCallback(Radio48488 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        radio.removeDialog(3);
        Radio48488.clearTrackInfoTask(radio);
        // Only the shared StreamMetadata.empty() instance counts as no metadata, because the check
        // is by identity. getSongTitle() is assumed non-null.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // The system line separator splits the title from the song and separates each summary
            // line.
            String endl = System.getProperty("line.separator");

            // Set the title; if we have a stream song title, add that to the title
            if (metadata.getSongTitle().length() > 0) {
                // Example: an item titled Morning Show with song title News gives Morning Show, an
                // empty line, then News. An empty song title leaves just the item title.
                radio.trackInfoTitle = item.getTitle() + endl + endl + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Build metadata
            StringBuilder builder = new StringBuilder();
            // Status 0 gives the offline string and any other value gives online. The listener,
            // peak, max and bitrate lines follow, with no separator after the last.
            builder.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(endl);
            builder.append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(endl);
            builder.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(endl);
            builder.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(endl);
            builder.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())));
            radio.trackInfoShoutcast = builder.toString();
        } else {
            // With no usable metadata, only the item title is shown and the stream summary is
            // empty.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // No local metadata available
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        // Now show stuff
        Radio48488.resetTrackInfoScroll(radio);
        // showingTrackInfo goes true here and is set back to false by the cancel and click reset
        // listeners.
        radio.showingTrackInfo = true;
        Radio48488.clearPendingTrackItem(radio);
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
