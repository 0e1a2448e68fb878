/*
 * Hooks the screen up to the audio player service. On connect it stores the service, refreshes the
 * now-playing display and restarts the blink when the service is paused on this screen's playlist.
 * It then reconciles the two playlists before an optional first-track start. Disconnect only
 * clears the bound flag.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48496_AudioServiceConnection implements ServiceConnection
{
  final Radio48496 radio;
  
  Radio48496_AudioServiceConnection(Radio48496 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    this.radio.audioService = ((AudioService)((LocalBinder)service).getService());
    this.radio.serviceBound = true;
    this.radio.updateNowPlaying();
    if ((this.radio.audioService != null) && (this.radio.isServiceOnPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused)) {
      Radio48496.startBlinking(this.radio);
    }
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist servicePlaylist = this.radio.audioService.getPlaylist();
      // A null or empty service playlist gets ours; one holding the same list is adopted, so the
      // list shows the very object the service plays.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        if (this.radio.playlist.isSamePlaylist(servicePlaylist))
        {
          this.radio.playlist = servicePlaylist;
          this.radio.audioService.refreshPlaylist();
          PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        // A different non-empty list already in the service is left untouched; only an empty or
        // null one is replaced by ours.
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
      }
      // A pending sync starts the first track and is then cleared, so a later reconnect does not
      // start it again.
      if (this.radio.pendingPlaylistSync)
      {
        Radio48496.playFirstTrack(this.radio);
        Radio48496.clearPendingPlaylistSync(this.radio);
      }
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    this.radio.serviceBound = false;
  }
}
