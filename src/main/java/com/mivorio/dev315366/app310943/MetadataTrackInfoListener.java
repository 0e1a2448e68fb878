/*
 * Turns stream metadata received for one item into the track info text on the shared Radio48494,
 * then shows dialog 2. The title joins the item's title with the stream's song title. A second
 * block lists online status, listener counts and bitrate. With no metadata, only the item title is
 * kept and that block is left blank. The pending task and item are cleared along the way, and an
 * analytics event is recorded at the end.
 */
package com.mivorio.dev315366.app310943;

final class MetadataTrackInfoListener implements StreamMetadataListener {

    final Radio48494 radio;
    final AudioItem item;

    MetadataTrackInfoListener(Radio48494 ctx, AudioItem ai) {
        radio = ctx;
        item = ai;
    }

    @Override
    public void onMetadataReceived(StreamMetadata info) {
        radio.removeDialog(3);
        Radio48494.clearTrackInfoTask(radio);
        // This is an identity check against StreamMetadata.empty(), so both null and that exact
        // shared value count as no metadata.
        if (info == null || info == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            // The platform line separator goes between every line of both texts.
            final String newline = System.getProperty("line.separator");
            StringBuilder builder = new StringBuilder();
            // Example: item title "Station" and song "Song" give "Station", a blank line, then
            // "Song". An empty song title leaves just "Station".
            if (info.getSongTitle().length() > 0) {
                builder.append(item.getTitle());
                builder.append(newline);
                builder.append(newline);
                builder.append(info.getSongTitle());
            } else {
                builder.append(item.getTitle());
            }
            radio.trackInfoTitle = builder.toString();
            builder = new StringBuilder();
            // Any non-zero status reads as online and zero as offline. Each later line is a
            // formatted string resource filled with the matching count.
            builder.append(info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline));
            builder.append(newline);
            builder.append(radio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())));
            builder.append(newline);
            builder.append(radio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners())));
            builder.append(newline);
            builder.append(radio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners())));
            builder.append(newline);
            builder.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())));
            radio.trackInfoShoutcast = builder.toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // All fields are set before the scroll is reset and the dialog is shown, so the dialog
        // opens with the new text.
        Radio48494.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio48494.clearPendingTrackInfoItem(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info",
                "7.html");
    }
}
