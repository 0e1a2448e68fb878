/*
 * Shows track info from the item alone when metadata can't be read. It closes dialog 3, clears the
 * pending task and item, keeps the title and description, blanks the other fields, then opens
 * dialog 2.
 */
package com.mivorio.dev315366.app310943;

final class Radio48490_ShowTrackInfoFallback implements Runnable
{
    final Radio48490 radio;
    final AudioItem item;

    Radio48490_ShowTrackInfoFallback(Radio48490 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.clearPendingTrackInfoItem();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();

        // Resetting the scroll makes the new dialog open at its top, not at a previous item's
        // offset.
        radio.resetTrackInfoScroll();

        radio.showingTrackInfo = true;

        radio.showDialog(2);

        // The event label records that this path was used instead of metadata.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }//run
}//Radio48490_ShowTrackInfoFallback
