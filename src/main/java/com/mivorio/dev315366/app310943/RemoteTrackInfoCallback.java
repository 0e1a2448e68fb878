/*
 * Converts a status fetch result into the track-info fields of Radio48487 and opens dialog 2,
 * writing the fields and flags directly on the activity.
 */
package com.mivorio.dev315366.app310943;

/**
 * Fills the track info fields from the station's stream metadata, then closes dialog 3 and shows
 * dialog 2.
 */
final class RemoteTrackInfoCallback implements StreamMetadataListener {
	final Radio48487 radio;
	final AudioItem item;

	RemoteTrackInfoCallback(Radio48487 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(StreamMetadata metadata) {
		radio.removeDialog(3);
		// Clearing trackInfoTask here marks the fetch as finished before the fields are built.
		radio.trackInfoTask = null;
		// Only the shared StreamMetadata.empty() instance counts as no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String endl = System.getProperty("line.separator");
			String songTitle = metadata.getSongTitle();
			// A null or empty song title leaves only the item title, so metadata without a title
			// is handled too.
			if (songTitle != null && songTitle.length() > 0) {
				radio.trackInfoTitle = item.getTitle() + endl + endl + songTitle;
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Status 0 shows offline and any other value online; the listener, peak, maximum and
			// bitrate lines follow, one per line.
			radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + endl
					+ radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + endl
					+ radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + endl
					+ radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + endl
					+ radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// trackInfoScrollY, showTrackInfo and trackInfoItem are all set before showDialog(2) is
		// called.
		radio.trackInfoScrollY = 0;
		radio.showTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
}
