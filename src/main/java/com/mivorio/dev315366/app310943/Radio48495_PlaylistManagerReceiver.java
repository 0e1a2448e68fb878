/*
 * Handles playlist manager broadcasts for Radio48495. A loaded or expanded playlist replaces
 * radio.playlist, gets the default repeat mode and the activity's playlist mode, is merged and
 * reloaded into the list, and is handed to the audio service when that service held no playlist or
 * the same one. PLAYLIST_NOT_LOADED calls expandPlaylist instead, and an ERROR broadcast with
 * status ERROR_EXPANDING hides the refreshing spinner. Only the loaded path saves the playlist
 * file and refreshes the now-playing views.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48495_PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio48495 radio;

    public Radio48495_PlaylistManagerReceiver(Radio48495 radio) {
       super();
       this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       boolean syncService;
       String action = intent.getAction();
       if ("com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Evaluated before radio.playlist is replaced, so it compares the service's playlist with
        // the old one.
        syncService = radio.audioService != null &&
          (radio.audioService.getPlaylist() == null ||
            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
         // Both modes are read before the swap and set on the new playlist object, so it does not
         // keep whatever modes the manager's copy carried.
         RepeatMode repeatMode = Radio48495.defaultRepeatMode();
         PlaylistMode mode = radio.getPlaylistMode();
         Playlist loaded = Radio48495_PlaylistManager.getCurrentPlaylist();
         // A null playlist from the manager leaves the activity, the list and the service
         // untouched.
         if (loaded != null) {
           radio.playlist = loaded;
           radio.playlist.setRepeatMode(repeatMode);
           radio.playlist.setPlaylistMode(mode);
           // Merging comes before the list reload, so the reload's initial sync sees the service
           // already on the new playlist.
           Radio48495.mergePlaylist(radio, radio.playlist);
           Radio48495.reloadListView(radio, radio.getListView());
           // Writes the loaded playlist straight back through the manager.
           radio.savePlaylistFile();
           // If syncService is false, because there is no service or it holds a different
           // playlist, the service keeps the playlist it already has.
           if (syncService) {
              radio.audioService.setPlaylist(radio.playlist);
              radio.audioService.refreshPlaylist();
           }
           Radio48495.hasSeekBar();
           Radio48495.showsElapsedTime();
           radio.updateNowPlaying();
           // Restarts the elapsed-time blink when the service is paused on this playlist.
           if (radio.audioService != null && radio.isPlayingPlaylist() &&
                 radio.audioService.getState() == PlayerState.Paused) {
            Radio48495.startBlinking(radio);
           }
           Radio48495.usesAudioCache();
         }
      } else if ("com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
       radio.expandPlaylist();
      } else if ("com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
       // Taken before radio.playlist is replaced, just as in the loaded branch.
       syncService = radio.audioService != null &&
          (radio.audioService.getPlaylist() == null ||
            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
         RepeatMode repeatMode = Radio48495.defaultRepeatMode();
         PlaylistMode mode = radio.getPlaylistMode();
         Playlist expanded = Radio48495_PlaylistManager.getCurrentPlaylist();
         if (expanded != null) {
           radio.playlist = expanded;
           radio.playlist.setRepeatMode(repeatMode);
           radio.playlist.setPlaylistMode(mode);
           Radio48495.mergePlaylist(radio, radio.playlist);
           Radio48495.reloadListView(radio, radio.getListView());
           if (syncService) {
              radio.audioService.setPlaylist(radio.playlist);
              radio.audioService.refreshPlaylist();
           }
           Radio48495.usesAudioCache();
         }
      // The spinner is hidden even when no expanded playlist is available.
      radio.hideRefreshing();
      } else if (!"com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.broadcast.ERROR".equals(action)) {
       // A missing STATUS extra is ignored, while a value naming no PlaylistStatus makes valueOf
       // throw.
       String s = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");
       if (s != null) {
        PlaylistStatus status = PlaylistStatus.valueOf(s);
        switch (status) {
        // Any other status changes nothing.
        case ERROR_EXPANDING:
         radio.hideRefreshing();
         break;
        default:
         break;
        }
       }
      }
    }
 }
