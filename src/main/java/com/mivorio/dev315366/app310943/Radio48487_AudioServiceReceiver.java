/*
 * Each broadcast is first gated on isPlayingHere, then handled by action. STATE_CHANGED maps the
 * player state onto the buttons, progress, blinking and title, and redraws the rows.
 * POSITION_CHANGED moves the seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets the title, and
 * ERROR shows its message. TRACK_CHANGED and other actions change nothing. The receiver keeps no
 * state; it reads and writes the activity passed to its constructor.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from AudioService broadcasts, ignoring them all unless the service is
 * playing this activity's playlist.
 */
public class Radio48487_AudioServiceReceiver extends BroadcastReceiver {

	final Radio48487 activity;

	public Radio48487_AudioServiceReceiver(Radio48487 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Asked once per broadcast, before the action is looked at.
		boolean playingHere = activity.isPlayingHere();
		if (playingHere) {
			if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateStr = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf throws when the STATE extra is null or is not a constant
				// name.
				PlayerState playerState = PlayerState.valueOf(playerStateStr);
				switch (playerState) {
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// On stop the title is blanked unless it already shows the no_track
					// placeholder.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// Progress and time show zero at once rather than waiting for the first
				// POSITION_CHANGED.
				case Preparing:
					// The title is taken only when a service is bound; without one it stays as it
					// was.
					if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				// Paused is the only state that starts blinking; Stopped, Preparing and Playing
				// each stop it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				default:
					break;
				}
				// Rows are redrawn on every state change so the playing-row marker follows.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION counts as 0 and is shown through DurationFormat.
					int position = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(DurationFormat.formatDuration(position));
				} else {
					// Without a seek bar only the time text changes.
					int position = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(DurationFormat.formatDuration(position));
				}
			} else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder; while stopped, a non-empty text is
				// blanked instead.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					// For example, text that arrives after a stop is blanked when the title shows
					// something else. When statusText is null or already shows no_track, the new
					// text is shown.
					PlayerState playerState = activity.audioService.getState();
					if (playerState == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action)) {
				// A null ERROR_MESSAGE leaves the title as it was.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
