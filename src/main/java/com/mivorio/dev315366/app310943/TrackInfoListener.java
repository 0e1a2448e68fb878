/*
 * Receives file metadata for an item. It removes dialog 3, drops the pending task and item, and
 * fills the title and description from the item. Artist, album and year come from the metadata. It
 * then shows dialog 2 with showingTrackInfo set and logs an analytics event.
 */
package com.mivorio.dev315366.app310943;

final class TrackInfoListener implements MetadataCallback {

    final Radio48494 radio;
    final AudioItem item;

    TrackInfoListener(Radio48494 ctx, AudioItem ai) {
        radio = ctx;
        item = ai;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata info) {
        radio.removeDialog(3);
        Radio48494.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio48494.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio48494.clearPendingTrackInfoItem(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info",
                "MediaMetadata");
    }
}
