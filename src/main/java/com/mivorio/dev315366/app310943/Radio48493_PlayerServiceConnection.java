/*
 * Holds the playback service binding for Radio48493. On connect it stores the service, refreshes
 * playback state and UI, and starts the time blinking if the service is paused on this playlist.
 * It then aligns playlists: a matching non-empty service playlist replaces the screen's own, while
 * a missing or empty one receives the screen's playlist. A pending refresh then plays the first
 * track. Disconnect clears only serviceBound, and audioService keeps its reference.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48493_PlayerServiceConnection implements ServiceConnection
{
	final Radio48493 radio;
	
	Radio48493_PlayerServiceConnection(Radio48493 radio)
	{
		this.radio = radio;
	}

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
    	radio.audioService = (AudioService) ((LocalBinder) service).getService();
    	radio.serviceBound = true;
    	
		Radio48493.refreshPlaybackState();
		radio.updatePlaybackUi();

		// If the service is paused on this playlist, the time blinks.
		if ((radio.audioService != null) && radio.isServicePlayingPlaylist()) {
        	if (radio.audioService.getState() == PlayerState.Paused) {
        		Radio48493.startBlinking(radio);
		   	}
		}

		if ((radio.playlist != null) && (radio.audioService != null)) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
    		if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
	    		if (radio.playlist.isSamePlaylist(servicePlaylist)) {
	    			// The service's instance is adopted so the screen, service and adapter all
	    			// share one Playlist object.
	    			radio.playlist = servicePlaylist;

	    			radio.audioService.refreshPlaylist();

	    			radio.audioService.setRepeatMode(Radio48493.defaultRepeatMode());
	    			Radio48493.defaultRepeatMode();
	    			
	    			final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
	    	        if (adapter != null) {
	    	        	adapter.setPlaylist(servicePlaylist);
	    	        }
	    		}
    		} else {
	    		// If the service playlist is missing or empty, the radio's playlist is handed over
	    		// and the service re-syncs.
	    		radio.audioService.setPlaylist(radio.playlist);
	    		
				radio.audioService.refreshPlaylist();
				
    			radio.audioService.setRepeatMode(Radio48493.defaultRepeatMode());
    		}
    		Radio48493.defaultRepeatMode();
	    	// needsRefresh is cleared right after playFirstTrack, so a later reconnect does not
	    	// restart from the first track.
	    	if (radio.needsRefresh) {
	    		Radio48493.playFirstTrack(radio);
	    		Radio48493.clearNeedsRefresh(radio);
	    	}
		}
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
    	radio.serviceBound = false;
    }
}

// Radio48493_PlayerServiceConnection
