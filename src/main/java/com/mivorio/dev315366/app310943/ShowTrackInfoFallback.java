/*
 * Shows track info from the item alone when metadata can't be read. It closes dialog 3, clears
 * task and pending item through static helpers, keeps the title and description, blanks the other
 * fields, then opens dialog 2.
 */
package com.mivorio.dev315366.app310943;

final class ShowTrackInfoFallback implements Runnable
{
    final Radio48489 radio;
    final AudioItem item;

    ShowTrackInfoFallback(Radio48489 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio48489.clearTrackInfoTask(radio);
        Radio48489.clearPendingTrackItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();

        // Resetting the scroll makes the dialog open at its top, not at an earlier item's offset.
        Radio48489.resetTrackInfoScroll(radio);

        radio.showingTrackInfo = true;

        radio.showDialog(2);

        // The event label records that this path replaced metadata.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }//run
}//ShowTrackInfoFallback
