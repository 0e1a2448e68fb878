package com.mivorio.dev315366.app310943;

/**
 * Failure path: dialog 2 still opens, showing only the item's title and description.
 */
final class Radio48493_TrackInfoErrorTask implements Runnable
{
	final Radio48493 radio;
	final AudioItem item;

	Radio48493_TrackInfoErrorTask(Radio48493 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
	    radio.removeDialog(3);

	    Radio48493.clearCurrentTask(radio);
	    // Here clearTrackInfoItem runs before the fields are set, not after resetTrackInfoScroll.
	    Radio48493.clearTrackInfoItem(radio);
	    
	    radio.trackInfoTitle = item.getTitle();
	    radio.trackInfoArtist = "";
	    radio.trackInfoAlbum = "";
	    radio.trackInfoYear = "";
	    radio.trackInfoShoutcast = "";
	    radio.trackInfoDescription = item.getDescription();

        Radio48493.resetTrackInfoScroll(radio);
	    
	    radio.showingTrackInfo = true;
	    radio.showDialog(2);
	    
	    Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

// Radio48493_TrackInfoErrorTask
