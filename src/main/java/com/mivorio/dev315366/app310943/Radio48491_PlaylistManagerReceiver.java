/*
 * Applies the playlist manager's replies to the activity. A loaded or expanded playlist becomes
 * the activity's playlist with repeat OFF and the current shuffle mode, is synced with the audio
 * service and shown. A failed load starts an expansion, and an expand error hides the refresh
 * spinner.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48491_PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio48491 activity;

    public Radio48491_PlaylistManagerReceiver(final Radio48491 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if ("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before the playlist is replaced: true when the service has no playlist or
            // holds one matching the current list, and then the service is handed the new playlist
            // too.
            final boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Repeat mode is set to OFF on every load, whatever was set before.
            final RepeatMode oldRepeatMode = RepeatMode.OFF;
            final PlaylistMode oldPlaylistMode = activity.getPlaylistMode();

            final Playlist newPlaylist = Radio48491_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlaylistMode(oldPlaylistMode);

                // Order matters: syncing first copies the service's current track and state into
                // the new playlist before the list is drawn and before the playlist is saved back
                // to disk.
                activity.syncWithAudioService(activity.playlist);

                activity.refreshList(activity.getListView());

                activity.savePlaylist();

                if (wasPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.updateNowPlaying();

                // A paused service restarts the clock blinking, since updateNowPlaying doesn't do
                // that.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                {
                    activity.startTimeBlinking();
                }
            }
        }
        else if ("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // The resulting EXPANDED or ERROR broadcast comes back to this receiver.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            final boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = activity.getPlaylistMode();

            final Playlist newPlaylist = Radio48491_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncWithAudioService(activity.playlist);

                activity.refreshList(activity.getListView());

                // As after a load, the service is handed the new playlist when it was idle or on
                // the same list.
                if (wasPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // The spinner is hidden even when the manager had no playlist to hand over.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to update once the playlist is saved.
        }
        else if ("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.broadcast.ERROR".equals(action))
        {
            final String statusString = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");

            if (statusString != null)
            {
                // valueOf throws for a status string that names no PlaylistStatus constant; only
                // ERROR_EXPANDING changes the screen.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                switch (status)
                {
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
