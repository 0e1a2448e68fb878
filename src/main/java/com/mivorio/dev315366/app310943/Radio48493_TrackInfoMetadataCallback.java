/*
 * Receives stream metadata for an item and opens track info dialog 2 from it, after removing
 * dialog 3 and clearing the current task. With real metadata the title gains the song title and a
 * status block is built; otherwise only the item's title is shown. Artist, album and year are
 * always blank.
 */
package com.mivorio.dev315366.app310943;

final class Radio48493_TrackInfoMetadataCallback implements StreamMetadataListener
{
	final Radio48493 radio;
	final AudioItem item;

	Radio48493_TrackInfoMetadataCallback(Radio48493 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
    @Override
    public final void onMetadataReceived(StreamMetadata meta)
    {
	    radio.removeDialog(3);
	    
	    Radio48493.clearCurrentTask(radio);
	    // The second test compares references with the result of StreamMetadata.empty().
	    if (meta != null && meta != StreamMetadata.empty()) {
		    String s = System.getProperty("line.separator");
		    if (meta.getSongTitle().length() > 0) {
		        // For example, item title Station A and song title Song B give Station A, a blank
		        // line, then Song B.
		        radio.trackInfoTitle = item.getTitle() + s + s + meta.getSongTitle();
		    } else {
			    radio.trackInfoTitle = item.getTitle();
		    }
		    // Five lines joined by the system line separator: online or offline from a nonzero
		    // status, then current and unique listeners, peak listeners, max listeners and
		    // bitrate.
		    radio.trackInfoShoutcast =
		    	(meta.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + s +
		    	radio.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(),  meta.getUniqueListeners()) + s +
                radio.getString(R.string.metadata_peak_listeners, meta.getPeakListeners()) + s +
                radio.getString(R.string.metadata_max_listeners, meta.getMaxListeners()) + s +
                radio.getString(R.string.metadata_bitrate, meta.getBitrate());
	    } else {
	    	radio.trackInfoTitle = item.getTitle();
	    	radio.trackInfoShoutcast = "";
	    }
	    radio.trackInfoArtist = "";
	    radio.trackInfoAlbum = "";
	    radio.trackInfoYear = "";
	    radio.trackInfoDescription = item.getDescription();
	    
	    Radio48493.resetTrackInfoScroll(radio);
	    
	    radio.showingTrackInfo = true;
	    
	    Radio48493.clearTrackInfoItem(radio);
	    radio.showDialog(2);
	    
	    Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}

// Radio48493_TrackInfoMetadataCallback
