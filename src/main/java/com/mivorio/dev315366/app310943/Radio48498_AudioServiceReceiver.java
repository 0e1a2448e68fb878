/*
 * Keeps the Radio48498 activity's play/pause buttons, seek bar, elapsed time and track title in
 * step with audio service broadcasts. The activity registers it in onStart and unregisters it in
 * onStop. Every broadcast is ignored unless the activity's playlist is the one the service has
 * loaded. STATE_CHANGED picks the controls for the new PlayerState and then redraws the list rows.
 * POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR update only the time or the title.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio48498_AudioServiceReceiver extends BroadcastReceiver {

	final Radio48498 radio;

	public Radio48498_AudioServiceReceiver(Radio48498 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Dropping broadcasts for another playlist keeps them from overwriting this list's title
		// and buttons.
		if (radio.isPlaylistActive()) {
			if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action)) {
				String name = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlayerState constant exactly: valueOf throws
				// NullPointerException when the extra is missing and IllegalArgumentException for
				// an unknown name.
				switch (PlayerState.valueOf(name)) {
				// Show the new track title and reset the time
				case Preparing:
					if (radio.audioService != null) {
						String title = radio.audioService.getNowPlayingText();
						radio.setTrackTitle(title);
					}
					// Preparing counts as playing, so the pause button shows while the track
					// loads.
					radio.updatePlayPauseButtons(true);
					// Stopping the blinker and forcing the view visible keeps the time from being
					// left hidden halfway through a blink that began on an earlier pause.
					if (radio.timeBlinker != null && radio.currentTimeView != null) {
						radio.timeBlinker.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTimeText("0:00");
					break;

				case Stopped:
					// Reset the seek bar and time
					if (radio.seekBar == null) {
						// onStop clears seekBar, so it is looked up again here.
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTimeText("0:00");

					// Set state to `not playing`
					radio.updatePlayPauseButtons(false);
					if (radio.timeBlinker != null && radio.currentTimeView != null) {
						radio.timeBlinker.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					String noTrack = radio.getString(R.string.no_track);
					// The title is cleared only when it is not already the no-track text, so that
					// text stays on screen.
					if (radio.statusText != null && !radio.statusText.equals(noTrack)) {
						radio.setTrackTitle("");
					}
					break;

				case Paused:
					// Set state to `not playing`
					radio.updatePlayPauseButtons(false);

					// Blink the time while paused
					if (radio.timeBlinker != null) {
						radio.timeBlinker.start();
					}
					break;

				case Playing:
					// updatePlaybackUi refreshes the title and time and, while playing, starts the
					// one-second time updates.
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					if (radio.timeBlinker != null && radio.currentTimeView != null) {
						radio.timeBlinker.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}

				// The list rows are redrawn after every state change so they show the new state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0; with no seek bar, only the time
					// text changes.
					int position = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText(DurationFormat.formatDuration(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
					radio.setCurrentTimeText(DurationFormat.formatDuration(position));
				}
			} else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no-track string. Text that arrives while the
				// service is Stopped is blanked, unless the title already shows the no-track
				// string.
				if (title == null || title.length() == 0) {
					title = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
					String noTrack = radio.getString(R.string.no_track);
					if (radio.statusText != null && !radio.statusText.equals(noTrack)) {
						title = "";
					}
				}
				radio.setTrackTitle(title);
			} else if ("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for track changes
			} else if ("com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");
				// A missing error message leaves the current title unchanged.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
