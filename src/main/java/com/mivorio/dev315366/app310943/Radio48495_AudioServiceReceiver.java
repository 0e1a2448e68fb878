/*
 * Turns AudioService broadcasts into updates of a Radio48495 screen, and ignores every broadcast
 * unless the service holds the activity's playlist. State changes update the title, the play and
 * pause buttons, the blinking time and the progress, then redraw the list. Position changes update
 * the elapsed time, text changes update the title, and error broadcasts show their message as the
 * title. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48495_AudioServiceReceiver extends BroadcastReceiver {
    final Radio48495 radio;

    public Radio48495_AudioServiceReceiver(Radio48495 radio) {
       super();
       this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();
       // Broadcasts about any other playlist are dropped before the action is examined.
       if (!radio.isPlayingPlaylist()) return;
       if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);
        // The STATE extra must be the exact name of a PlayerState constant; Enum.valueOf throws
        // for null or unknown names.
        switch (PlayerState.valueOf(state)) {
        case Preparing:
         if (radio.audioService != null) {
          Radio48495.showTrackTitle(radio, radio.audioService.getNowPlayingText());
         }
         Radio48495.showPlayButtons(radio, true);
         Radio48495.stopBlinking(radio);
         if (radio.seekBar != null) {
          radio.seekBar.setProgress(0);
         }
         Radio48495.showElapsedText(radio, "0:00");
         break;
        case Stopped:
         Radio48495.resetProgress(radio);
         Radio48495.showPlayButtons(radio, false);
         Radio48495.stopBlinking(radio);
         // A stopped player clears the title, unless it already shows the "no track" text.
         if (radio.statusText != null && !radio.statusText.equals(
                 radio.getString(R.string.no_track))) {
          Radio48495.showTrackTitle(radio, "");
         }
         break;
        case Playing:
         Radio48495.hasSeekBar();
         Radio48495.showsElapsedTime();
         radio.updateNowPlaying();
         Radio48495.showPlayButtons(radio, true);
         Radio48495.stopBlinking(radio);
         break;
        case Paused:
         Radio48495.showPlayButtons(radio, false);
         // A paused player shows the play button and makes the elapsed time blink.
         Radio48495.startBlinking(radio);
         break; 
        default:
         break;
        }
        // Each state change redraws the list so that the rows reflect the new state.
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (adapter != null) {
         adapter.notifyDataSetChanged();
        }
       } else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action)) {
        if (radio.seekBar != null) {
         // SEEK_POSITION defaults to 0 when absent, which is shown as "0:00". Without a seek bar,
         // only the text is updated.
         int seekPos = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
         radio.seekBar.setProgress(seekPos);
         Radio48495.showElapsedText(radio, Radio48495.formatPosition(seekPos));
        } else {
         Radio48495.showsElapsedTime();
         int seekPos = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
         Radio48495.showElapsedText(radio, Radio48495.formatPosition(seekPos));
        }
       } else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        Radio48495.showsNowPlayingText();
        String s = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");
        // Empty or missing text becomes the "no track" text. A stopped player whose title is not
        // already "no track" gets an empty title instead.
        if (s == null || s.length() == 0) {
          s = radio.getString(R.string.no_track);
        } else if (radio.audioService != null &&
              radio.audioService.getState() == PlayerState.Stopped &&
              radio.statusText != null &&
              !radio.statusText.equals(radio.getString(R.string.no_track))) {
          // A stopped player keeps the title cleared
          s = "";
        }
        Radio48495.showTrackTitle(radio, s);
       } else if (!"com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action)
             && "com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action)) {
        String message = intent.getStringExtra(
              "com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");
        if (message != null) {
         Radio48495.showTrackTitle(radio, message);
        }
       }
    }
 }
