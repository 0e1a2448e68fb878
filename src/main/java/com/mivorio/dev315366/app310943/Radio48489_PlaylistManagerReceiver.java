package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48489_PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio48489 activity;
     // Activity this receiver belongs to.

    public Radio48489_PlaylistManagerReceiver(Radio48489 activity) {
       this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();

       if ("com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
          // Hand the new playlist to the audio service only if it is playing the same playlist.

          boolean syncAudio = (activity.audioService != null && (activity.audioService.getPlaylist() == null ||
             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

          // syncAudio is computed before activity.playlist is replaced, so it compares the service
          // with the old playlist, and a service with no playlist counts as a match. Repeat mode
          // is reset to OFF on every load, while the playlist mode carries over.
          RepeatMode repeatMode = RepeatMode.OFF;

          PlaylistMode playlistMode = activity.getPlaylistMode();
          Playlist p = Radio48489_PlaylistManager.getCurrentPlaylist();

          if (p != null) {
             activity.playlist = p;
             activity.playlist.setRepeatMode(repeatMode);
             activity.playlist.setPlaylistMode(playlistMode);

             // Sync the audio playlist before updating the list.

             activity.syncPlaylist(activity.playlist);

             // The sync runs before the list refresh, so refreshList sees the service's current
             // track already mapped.
             activity.refreshList(activity.getListView());
             // Writes the loaded playlist back to the file.
             activity.savePlaylist();

             if (syncAudio) {
                // Transfer the new playlist to the audio service.

                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
             }

             activity.refreshPlaybackUi();

             // Check if paused.

             if (activity.audioService != null && activity.isCurrentPlaylistPlaying() &&
                activity.audioService.getState() == PlayerState.Paused) {

                // Blinks the time when the service is paused on this playlist.
                activity.startBlinking();
             }
          }
       }
       else if ("com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
          // The playlist couldn't be loaded, so expand it.

          activity.expandPlaylist();
       }
       else if ("com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
       }
       else if ("com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
          // Hand the new playlist to the audio service only if it is playing the same playlist.

          boolean syncAudio = (activity.audioService != null && (activity.audioService.getPlaylist() == null ||
             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
          // Same handling as PLAYLIST_LOADED but with no save, because the expand request asked
          // the manager to save. The spinner is hidden even when no playlist came back.
          RepeatMode repeatMode = RepeatMode.OFF;

          PlaylistMode playlistMode = activity.getPlaylistMode();
          Playlist p = Radio48489_PlaylistManager.getCurrentPlaylist();

          if (p != null) {
             activity.playlist = p;
             activity.playlist.setRepeatMode(repeatMode);
             activity.playlist.setPlaylistMode(playlistMode);

             activity.syncPlaylist(activity.playlist);

             activity.refreshList(activity.getListView());

             if (syncAudio) {
                // Transfer the new playlist to the audio service.

                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
             }
          }

          activity.hideRefreshProgress();
       }
       else if ("com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.ERROR".equals(action)) {
          String playlistStatus = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");

          if (playlistStatus != null) {
             // The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING changes
             // anything, and it hides the spinner.
             PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);

             switch (status) {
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
