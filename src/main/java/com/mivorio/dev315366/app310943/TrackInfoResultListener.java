/*
 * Fills the track-info fields from loaded tags and the chosen item. It then replaces progress
 * dialog 3 with info dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app310943;

final class TrackInfoResultListener implements MetadataCallback {

    final Radio48495 radio;
    final AudioItem item;

    TrackInfoResultListener(Radio48495 ctx, AudioItem ai) {
        radio = ctx;
        item = ai;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata info) {
        radio.removeDialog(3);
        Radio48495.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // Null tags leave artist, album and year blank, and the status text is always blank for a
        // file.
        radio.trackInfoArtistText = info != null ? info.getArtist() : "";
        radio.trackInfoAlbumText = info != null ? info.getAlbum() : "";
        radio.trackInfoYearText = info != null ? info.getYear() : "";
        radio.trackInfoShoutcastText = "";
        radio.trackInfoDescriptionText = item.getDescription();
        Radio48495.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio48495.clearInfoItem(radio);
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
