/*
 * Writes the Radio48487 screen's track info fields directly, shows dialog 2 and logs one analytics
 * event labelled as an error.
 */
package com.mivorio.dev315366.app310943;

/**
 * Shows only the title and description in dialog 2 after closing dialog 3.
 */
final class TrackInfoFailureRunnable implements Runnable {
	final Radio48487 radio;
	final AudioItem item;

	TrackInfoFailureRunnable(Radio48487 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// An offset of 0 makes TrackInfoScrollPosition restore the top of the text.
		radio.trackInfoScrollY = 0;
		// Set before showDialog(2); the dialog's OK and cancel listeners clear it again.
		radio.showTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
