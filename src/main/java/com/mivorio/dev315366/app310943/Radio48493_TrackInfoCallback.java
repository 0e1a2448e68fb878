package com.mivorio.dev315366.app310943;

/**
 * Fills the track info fields from item metadata and shows dialog 2.
 */
final class Radio48493_TrackInfoCallback implements MetadataCallback
{
	final Radio48493 radio;
	final AudioItem item;

	Radio48493_TrackInfoCallback(Radio48493 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata meta)
	{
	    // Dialog 3 is removed before dialog 2 is shown.
	    radio.removeDialog(3);
	    
	    Radio48493.clearCurrentTask(radio);
	    radio.trackInfoTitle = item.getTitle();
	    // A null result still opens the dialog, with title and description but empty artist, album and
	    // year.
	    if (meta != null) {
	    	radio.trackInfoArtist = meta.getArtist();
	    	radio.trackInfoAlbum = meta.getAlbum();
	    	radio.trackInfoYear = meta.getYear();
	    } else {
	    	radio.trackInfoArtist = "";
	    	radio.trackInfoAlbum = "";
	    	radio.trackInfoYear = "";
	    }
	    radio.trackInfoShoutcast = "";
	    radio.trackInfoDescription = item.getDescription();
	    
	    // The scroll is reset before showingTrackInfo is set and the dialog is shown.
	    Radio48493.resetTrackInfoScroll(radio);
	     	    
	    radio.showingTrackInfo = true;
	    
	    Radio48493.clearTrackInfoItem(radio);
	    radio.showDialog(2);
	    
	    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}

// Radio48493_TrackInfoCallback
