/*
 * Receives the tag result for the Radio48487 screen and hands it to dialog 2; a null result leaves
 * artist, album and year blank.
 */
package com.mivorio.dev315366.app310943;

/**
 * Fills track info from the track's own tags, then closes dialog 3 and shows dialog 2.
 */
final class TrackInfoResultCallback implements MetadataCallback {
	final Radio48487 radio;
	final AudioItem item;

	TrackInfoResultCallback(Radio48487 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		radio.removeDialog(3);
		// The fetch has finished, so its reference is dropped before the fields are filled.
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Tags of a track carry no stream status, so the stream text is always empty here.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showTrackInfo = true;
		// trackInfoItem is cleared only after every field is set, just before dialog 2 opens.
		radio.trackInfoItem = null;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
