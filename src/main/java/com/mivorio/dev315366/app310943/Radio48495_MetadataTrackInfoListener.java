/*
 * Builds the track info texts of Radio48495 from stream metadata for one item, then shows dialog 2
 * with showingTrackInfo set. The title is the item's title, followed by the stream's song title
 * when there is one. A status text lists online state, listener counts and bitrate. Missing
 * metadata leaves only the item title and an empty status text. The info task and info item are
 * cleared, and an analytics event is recorded.
 */
package com.mivorio.dev315366.app310943;

final class Radio48495_MetadataTrackInfoListener implements StreamMetadataListener {

    final Radio48495 radio;
    final AudioItem item;

    Radio48495_MetadataTrackInfoListener(Radio48495 ctx, AudioItem ai) {
        radio = ctx;
        item = ai;
    }

    @Override
    public void onMetadataReceived(StreamMetadata info) {
        radio.removeDialog(3);
        Radio48495.clearInfoTask(radio);
        // null and the shared StreamMetadata.empty() instance are both treated as no metadata.
        // This is a reference comparison, not equals.
        if (info == null || info == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcastText = "";
        } else {
            final String newline = System.getProperty("line.separator");
            StringBuilder builder = new StringBuilder();
            // Example: item "Station" with song "Song" yields "Station", an empty line, "Song". A
            // zero-length song title yields just "Station".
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
            // Status 0 maps to the offline string and any other value to online. Each following
            // line formats its counts into a string resource.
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
            radio.trackInfoShoutcastText = builder.toString();
        }
        radio.trackInfoArtistText = "";
        radio.trackInfoAlbumText = "";
        radio.trackInfoYearText = "";
        radio.trackInfoDescriptionText = item.getDescription();
        // All text fields are filled before the scroll reset and showDialog, so the dialog reads
        // the new values.
        Radio48495.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio48495.clearInfoItem(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info",
                "7.html");
    }
}
