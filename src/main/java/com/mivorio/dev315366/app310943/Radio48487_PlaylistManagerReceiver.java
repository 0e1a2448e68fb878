/*
 * Reacts to the screen's playlist manager broadcasts. A loaded or expanded playlist replaces the
 * activity's playlist and is pushed to the service when the service was using the old one. A
 * not-loaded report starts expansion, and an expansion error hides the refresh spinner. The new
 * playlist comes from Radio48487_PlaylistManager.getPlaylist, not from the intent. A load also
 * saves the playlist and refreshes the playback controls, which an expansion does not.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48487_PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio48487 activity;

	public Radio48487_PlaylistManagerReceiver(Radio48487 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Each action is compared against the full manager broadcast name; PLAYLIST_SAVED passes
		// through every branch without effect.
		if ("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean serviceUsesThisPlaylist;
			AudioService service = activity.audioService;
			if (service != null) {
				// Computed before activity.playlist is replaced, so it compares against the old
				// playlist. A service with no playlist counts as using it.
				Playlist svc_list = service.getPlaylist();
				serviceUsesThisPlaylist = (svc_list == null || svc_list.isSamePlaylist(activity.playlist));
			} else {
				// Without a service nothing is pushed to it.
				serviceUsesThisPlaylist = false;
			}
			RepeatMode playlistRepeatMode = RepeatMode.OFF;
			// Read from the activity before the swap, so the screen's current order carries over
			// to the new playlist.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio48487_PlaylistManager.getPlaylist();
			// A null result leaves the activity's playlist and the service untouched.
			if (playlist != null) {
				activity.playlist = playlist;
				// The loaded playlist gets repeat OFF and the activity's playlist mode, replacing
				// the stored modes.
				activity.playlist.setRepeatMode(playlistRepeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.savePlaylist();
				if (serviceUsesThisPlaylist) {
					// Reached only when a service was present at the start of this branch.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updatePlaybackUi();
				// Blinking restarts only for a paused service that is playing this screen's list,
				// matching the paused look.
				if (activity.audioService != null && activity.isPlayingHere() &&
					activity.audioService.getState() == PlayerState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist, one is built by expanding the resources.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceUsesThisPlaylist;
			AudioService service = activity.audioService;
			if (service != null) {
				Playlist svc_list = service.getPlaylist();
				// Same test as for PLAYLIST_LOADED, again against the playlist before it is
				// replaced.
				serviceUsesThisPlaylist = (svc_list == null || svc_list.isSamePlaylist(activity.playlist));
			} else {
				serviceUsesThisPlaylist = false;
			}
			RepeatMode playlistRepeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio48487_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(playlistRepeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (serviceUsesThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing STATUS extra skips the status check.
			String playlistStatusStr = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");
			if (playlistStatusStr != null) {
				// A STATUS that is not a PlaylistStatus name makes valueOf throw
				// IllegalArgumentException.
				PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusStr);
				switch (status) {
				// Only an expansion error stops the spinner; other statuses are ignored.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
