package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound AudioService and makes this activity and the service agree on one playlist.
 */
final class RadioAudioServiceConnection implements ServiceConnection
{
  final Radio48498 radio;
  
  RadioAudioServiceConnection(Radio48498 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    // The cast requires the service to return a LocalBinder. Any other binder throws
    // ClassCastException.
    this.radio.audioService = ((AudioService)((LocalBinder)service).getService());
    this.radio.serviceConnected = true;
    Radio48498.syncPlaybackState();
    this.radio.updatePlaybackUi();
    // The time blinks for a pause only when this screen's playlist is the active one.
    if ((this.radio.audioService != null) && (this.radio.isPlaylistActive()) && (this.radio.audioService.getState() == PlayerState.Paused)) {
      Radio48498.startBlinking(this.radio);
    }
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist servicePlaylist = this.radio.audioService.getPlaylist();
      // A null or empty service playlist gets ours pushed to it instead, in the else branch.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // The service already holds a playlist; adopt it when it holds the same list as ours
        if (this.radio.playlist.isSamePlaylist(servicePlaylist))
        {
          // Our reference is replaced and the adapter is repointed, so the list shows the same
          // object the service plays.
          this.radio.playlist = servicePlaylist;
          this.radio.audioService.refreshPlaylist();
          Radio48498.getPlaylistFileName();
          PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
      }
      Radio48498.getPlaylistFileName();
      // Track 0 is played and pendingPlaylistRestore cleared only after the service has a playlist.
      if (this.radio.pendingPlaylistRestore)
      {
        Radio48498.playFirstTrack(this.radio);
        Radio48498.clearPendingPlaylistRestore(this.radio);
      }
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    // Only the flag is cleared. The audioService field keeps its reference.
    this.radio.serviceConnected = false;
  }
}
