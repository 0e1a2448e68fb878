/*
 * Mirrors AudioService broadcasts onto the activity's controls while the service plays this
 * activity's playlist. State changes switch the play and pause buttons, start or stop the time
 * blinker and reset the seek bar. Position, now-playing text and error broadcasts each update the
 * time or title fields. The fields it reads and writes belong to the activity; onStart registers
 * it and onStop unregisters it.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
  * Receives the state of the AudioService background service.
  */
public class Radio48489_AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Held so the receiver can call back into the activity; it does not use the Context passed to
     * onReceive.
     */
    final Radio48489 activity;
     // Activity this receiver belongs to.

    public Radio48489_AudioServiceReceiver(Radio48489 activity) {
       this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();

       // Only react while this activity's playlist is the one in the service.

       if (!activity.isCurrentPlaylistPlaying())
          return;

       if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action)) {
          String state = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
          intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);

          // PlayerState.valueOf throws for a missing or unknown STATE extra, so the sender must
          // always include a valid name.
          PlayerState playerState = PlayerState.valueOf(state);

          switch (playerState) {
             case Playing:
                // Stop the blinking, and make sure we see the pause button now.

                activity.refreshPlaybackUi();
                activity.updatePlayPauseButtons(true);
                activity.stopBlinking();
                break;

             case Paused:
                // Blink the time and only display the play button.

                activity.updatePlayPauseButtons(false);
                activity.startBlinking();
                break;

             // While preparing, the pause button shows and the time reads "0:00" before playback
             // begins.
             case Preparing:
                if (activity.audioService != null)
                   activity.setTrackTitle(activity.audioService.getNowPlayingText());

                // Display the pause button while the service prepares the track.

                activity.updatePlayPauseButtons(true);

                activity.stopBlinking();

                // Zero the seekbar.

                if (activity.seekBar != null)
                   activity.seekBar.setProgress(0);

                activity.setCurrentTime("0:00");
                break;

             case Stopped:
                // Reset the seekbar and show play buttons.

                activity.resetSeekBar();
                activity.updatePlayPauseButtons(false);

                activity.stopBlinking();

                // Clears a real title but leaves the no_track text in place.
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                   activity.setTrackTitle("");
                }
                break;

             default:
                 break;
          }

          // Every state change redraws the rows so the playing marker follows the service.
          BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

          if (adapter != null)
             adapter.notifyDataSetChanged();
       }
       else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action)) {
          // Show the new position in the seekbar and in the time field.

          if (activity.seekBar != null) {
             // The same extra drives the seek bar progress and the formatted time, so both use the
             // same unit; without a seek bar only the time updates.
             int position = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);

             activity.seekBar.setProgress(position);
             activity.setCurrentTime(DurationFormat.formatDuration(position));
          }
          else {
             int position = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);

             activity.setCurrentTime(DurationFormat.formatDuration(position));
          }
       }
       else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String text = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");

          // An empty text shows no_track. While the service is stopped, a new text replaces a real
          // title with "" rather than showing it.
          if (text == null || text.length() == 0) {
             text = activity.getString(R.string.no_track);
          }
          else if (activity.audioService != null) {
             if (activity.audioService.getState() == PlayerState.Stopped) {
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                   text = "";
                }
             }
          }

          activity.setTrackTitle(text);
       }
       else if ("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action)) {
          // Ignore for radio.
       }
       else if ("com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action)) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");

          if (errorMessage != null)
             activity.setTrackTitle(errorMessage);
       }
    }
 }
