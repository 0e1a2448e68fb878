/*
 * Handles the track info request when metadata could not be read. It removes dialog 3, drops the
 * pending track info task and item, and fills the track info fields from the item's title and
 * description alone. It then sets showingTrackInfo, shows dialog 2 and records an analytics event
 * for this error path.
 */
package com.mivorio.dev315366.app310943;

final class ErrorTrackInfoRunnable implements Runnable {

    final Radio48494 radio;
    final AudioItem item;

    ErrorTrackInfoRunnable(Radio48494 ctx, AudioItem ai) {
        radio = ctx;
        item = ai;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio48494.clearTrackInfoTask(radio);
        Radio48494.clearPendingTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // The fields with no data become empty strings, not null.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio48494.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info",
                "Error (AssetFileDescriptor)");
    }
}
