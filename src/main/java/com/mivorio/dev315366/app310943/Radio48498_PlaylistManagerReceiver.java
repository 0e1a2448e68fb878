package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * PlaylistManagerReceiver - Handle broadcast requests from PlaylistManager
 * component.
 */
public class Radio48498_PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio48498 radio;

	public Radio48498_PlaylistManagerReceiver(Radio48498 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		boolean isActive = false;

		// isActive is computed before radio.playlist is replaced, so it is measured against the
		// old list.
		if ("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service gets the new playlist if it has none or plays the listed one
			isActive = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist()
					.isSamePlaylist(radio.playlist)));

			// Retrieve the playlist and apply the chosen modes.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode newMode = radio.getPlaylistMode();

			Playlist playlist = Radio48498_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(newMode);

				radio.applyPlaylistToService(radio.playlist);
				radio.refreshList(radio.getListView());

				// Always re-save the new playlist
				radio.savePlaylist();

				// When active, the service is given the new playlist even if
				// applyPlaylistToService returned early.
				if (isActive) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}

				radio.updatePlaybackUi();

				// If the service is paused on this list, the time blinks.
				if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlayerState.Paused) {
					if (radio.timeBlinker != null) {
						radio.timeBlinker.start();
					}
				}
			}

		} else if ("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expand the playlist from resources and save it
			radio.expandPlaylist();

		} else if ("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// See if we should apply the expanded playlist to the service
			isActive = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist()
					.isSamePlaylist(radio.playlist)));

			// Retrieve the playlist and apply the chosen modes.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode newMode = radio.getPlaylistMode();

			Playlist playlist = Radio48498_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(newMode);

				radio.applyPlaylistToService(radio.playlist);
				radio.refreshList(radio.getListView());

				if (isActive) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}

			// The spinner is hidden whether or not the manager returned a playlist.
			radio.hideRefreshProgress();

		} else if ("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.ERROR".equals(action)) {
			String name = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");
			if (name != null) {
				// Only ERROR_EXPANDING hides the spinner. Any other status leaves it showing.
				switch (PlaylistStatus.valueOf(name)) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;

				default:
					break;
				}
			}

		}
	}
}
