/*
 * ServiceConnection for Radio48487: on connect it stores the AudioService from the LocalBinder,
 * refreshes the playback UI and restarts blinking when this screen's track is paused. It then
 * reconciles the playlists, pushing the screen's playlist to the service when the service has
 * none, and finally plays the first track if a play was requested before binding.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the player service for Radio48487 and reconciles the playlists once connected.
 */
final class AudioConnection implements ServiceConnection {
	final Radio48487 radio;

	AudioConnection(Radio48487 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioService = (AudioService)((LocalBinder)service).getService();
		radio.serviceBound = true;
		radio.updatePlaybackUi();
		if (radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlayerState.Paused) {
			radio.startBlinking();
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// A non-empty service playlist of the same list replaces the local one.
				if (radio.playlist.isSamePlaylist(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();
					// Repeat is switched off in both branches, after the playlist is adopted or
					// set.
					radio.audioService.setRepeatMode(RepeatMode.OFF);
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			// The play request is served with the first track and then cleared, so it runs once.
			if (radio.playWhenLoaded) {
				radio.playTrack(0);
				radio.playWhenLoaded = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
