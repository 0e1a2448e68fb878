/*
 * Handles Radio48496_PlaylistManager broadcasts. A loaded or expanded playlist replaces the
 * activity's playlist, gets the default repeat mode and the current playlist mode, is synced into
 * the audio service and shown in the list. A missing saved playlist triggers expansion. A finished
 * expansion or an expansion error hides the refresh indicator.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48496_PlaylistManagerReceiver extends BroadcastReceiver
{
final Radio48496 activity;

public Radio48496_PlaylistManagerReceiver(Radio48496 activity)
{
	this.activity = activity;
}

@Override
public void onReceive(Context context, Intent intent)
{
	// Get the type
	String action = intent.getAction();
	if ("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
	{
		// Are we playing playlist?
		boolean serviceOnPlaylist = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

		// The service check, repeat mode and playlist mode are read before the playlist is
		// replaced. The current mode carries over, and serviceOnPlaylist compares against the old
		// playlist, counting a service with no playlist as on it.
		RepeatMode repeatMode = Radio48496.defaultRepeatMode();
		PlaylistMode playlistMode = activity.getPlaylistMode();

		// The loaded playlist is read from the manager's static field, not from the intent. A null
		// result leaves the activity unchanged.
		Playlist loaded = com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.getCurrentPlaylist();
		if (loaded != null)
		{
			// Update playlist
			activity.playlist = loaded;

			// Configure the playlist for advancing to the next song
			activity.playlist.setRepeatMode(repeatMode);
			activity.playlist.setPlaylistMode(playlistMode);
			// Syncing sets the new playlist's current index from the service's track before the
			// list is redrawn.
			Radio48496.syncServicePlaylist(activity, activity.playlist);

			Radio48496.refreshListView(activity, activity.getListView());
			// The loaded playlist is handed back to the manager for saving right away.
			activity.savePlaylist();

			// Configure service if needed
			if (serviceOnPlaylist)
			{
				// A service that was on the old playlist, or had none, gets the new one again
				// after the sync.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
			}

			// Refresh the view
			Radio48496.hasSeekBar();
			Radio48496.isRadio();
			// After the refresh, a paused service restarts the blinking time, because
			// updateNowPlaying does not start it.
			activity.updateNowPlaying();

			// Refresh progress
			if ((activity.audioService != null) && activity.isServiceOnPlaylist()
				&& (activity.audioService.getState() == PlayerState.Paused))
			{
				// Blink the time while paused
				Radio48496.startBlinking(activity);
			}
			Radio48496.usesAudioCache();
		}
	}
	else if ("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
	{
		// With no usable saved playlist, the activity asks for an expansion, which shows the
		// refresh indicator.
		activity.expandPlaylist();
	}
	else if ("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
	{
		// Are we playing playlist?
		boolean serviceOnPlaylist = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

		// Get fields to copy
		RepeatMode repeatMode = Radio48496.defaultRepeatMode();
		// As for a loaded playlist, the modes are read before replacement. The expanded playlist
		// is not saved again here, because the expand intent already asks the manager to save.
		PlaylistMode playlistMode = activity.getPlaylistMode();

		Playlist expanded = com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.getCurrentPlaylist();
		if (expanded != null)
		{
			// Update playlist
			activity.playlist = expanded;

			// Configure the playlist for advancing to the next song
			activity.playlist.setRepeatMode(repeatMode);
			activity.playlist.setPlaylistMode(playlistMode);
			Radio48496.syncServicePlaylist(activity, activity.playlist);

			Radio48496.refreshListView(activity, activity.getListView());

			// Configure service if needed
			if (serviceOnPlaylist)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
			}
			Radio48496.usesAudioCache();
		}

		// The indicator is hidden even when the manager's playlist is null.
		activity.hideRefreshIndicator();
	}
	else if ("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
	{
		// Ignore
	}
	else if ("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.ERROR".equals(action))
	{
		String status = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");
		if (status != null)
		{
			// The status extra is parsed with valueOf, which throws on an unknown name. Only
			// ERROR_EXPANDING changes the UI.
			PlaylistStatus st = PlaylistStatus.valueOf(status);
			switch (st)
			{
				case ERROR_EXPANDING:
					activity.hideRefreshIndicator();
					break;

				default:
					break;
			}
		}
	}
}
}
