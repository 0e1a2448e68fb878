/*
 * Shows a radio playlist as a list and drives playback through a bound AudioService, while a
 * separate Radio48493_PlaylistManager service loads, expands and saves the playlist as JSON.
 * onCreate either builds the playlist directly from resource arrays or asks the manager to load or
 * expand it. onStart binds the audio and cache services and registers three broadcast receivers,
 * and onStop unregisters and unbinds them again. Audio service broadcasts update the title, seek
 * bar, time text and play/pause buttons, but only while the service is playing the same playlist
 * the list shows. Manager broadcasts replace the shared playlist field, rebind the list adapter
 * and, through applyPlaylist, hand the playlist to the service; audioService stays null until
 * binding completes, so nearly every step checks it first.
 */
package com.mivorio.dev315366.app310943;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio48493 extends SherlockListActivity implements View.OnClickListener {

	private static boolean debugFlag = true;

    /**
     * Static, so every instance of this activity shares one helper; onCreate reads its "list"
     * setting when setting up the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

	boolean cacheFlag;

    /**
     * Dialog ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills a dialog by
     * switching on these same values, so a new id needs a case in both.
     */
    private static final int DIALOG_ERROR	= 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO_PROGRESS = 3;

    /**
     * True when the playlist comes from the playlist manager (load or expand) rather than being
     * built straight from resources. It is saved in the instance state and gates saving in onStop
     * and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in every onPause.
     */
    private boolean retainingConfig;
    /**
     * List view scroll state captured in onSaveInstanceState and read back in
     * onRestoreInstanceState; onResume applies it once and then nulls it so a later resume does
     * not jump back.
     */
    private Parcelable listState;

    /**
     * Exists only after onCreateOptionsMenu has run with needRefreshAction true; while null,
     * showRefreshProgress can only record the request in refreshPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh spinner was asked for before the menu item existed;
     * onCreateOptionsMenu shows it then, and the flag survives rotation through the instance
     * state.
     */
    private boolean refreshPending;
    private boolean needRefreshAction;

    /**
     * Added to adapter positions in clicks and context menus to get the playlist index; at its
     * default of 0 a list row maps to the same playlist index.
     */
    private int listOffset;

	// For AudioCacheService
	AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
	
	/* 
	 * The playlist displayed in the view. It may or may not be the same
	 * instance as the playlist the audioService plays.
	 */
	Playlist playlist;

	/**
	 * Cleared through the static clearCacheStore helper.
	 */
	CacheStore cacheStore;

	/**
	 * When true, refreshListAdapter starts track 0 if the service is stopped and then clears it;
	 * onCreate resets it to false.
	 */
	boolean needsRefresh;
    /**
     * Inflated by onCreateDialog for the track info dialog, filled by onPrepareDialog, and read by
     * onSaveInstanceState for the dialog's scroll offset.
     */
    private View trackInfoView;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private Radio48493_CacheSyncTask cacheSyncTask;
    /**
     * The background task fetching track metadata for the progress dialog; onDestroy cancels it
     * and clearCurrentTask drops the reference.
     */
    TrackInfoLoader currentTask;

	/**
	 * Looked up lazily by resetProgress and nulled in onStop so the next lookup finds the current
	 * view.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;

	// Info and styling
	int themeColor = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * One toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queuing behind it.
	 */
	private Toast toast = null;
    AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
    /**
     * bindRequested is set as soon as bindService is called, before the connection reports back,
     * so onStart does not bind twice; onStop unbinds when either this or serviceBound is true.
     */
    private boolean bindRequested = false;
	boolean serviceBound = false;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
	private boolean showShareAction = false;
	
	boolean showTimeOnNextBlink = false;

	private ImageView backgroundImage;
    private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Started when playback pauses and stopped on Preparing, Stopped and Playing states, through
	 * startBlinking and stopBlinking.
	 */
	DelayedRunner timeBlinker = new DelayedRunner(new Radio48493_BlinkRunnable(this));

	/**
	 * Used by onPrepareDialog to post track info error handling so it runs after the dialog
	 * preparation returns.
	 */
	private final Handler handler = new Handler();
    /**
     * Posted one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new PositionUpdateRunnable(this);

    /**
     * Recorded at the end of onCreate from the default display.
     */
    private int displayRotation = -1;

	/*
	 * These fields are restored in onCreate() from the saved instance state.
	 */
    boolean showingTrackInfo;
    /**
     * The item whose track info is being fetched. It is saved as "GettingTrackInfo", and a
     * non-null value after restore makes onCreate load the saved playlist with no age limit.
     */
    AudioItem trackInfoItem;
	/**
	 * Vertical scroll of the track info dialog, saved while the dialog shows and used when the
	 * description is redisplayed.
	 */
	int scrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private TextView trackTitleView;
    /**
     * Last text given to setTrackTitle, kept even when the title view is absent; it is saved and
     * restored across recreation and compared with the no_track string when clearing the title.
     */
    String statusText;

    /**
     * Both connections are bound in onStart and unbound together in onStop, so they must stay
     * paired.
     */
    private ServiceConnection audioConnection = new Radio48493_PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio48493_CacheServiceConnection(this);


	/**
	 * Format the label with the song title and composition details.
	 */
	private String formatNowPlaying(AudioItem item) {
		// Stays empty when there is no item and no title or URI, which makes the method return an
		// empty string instead of the wrapped label.
		String nowPlayingText = "";

		if (item != null) {
			String songTitle		= item.getTitle();
			if ((songTitle != null) && (songTitle.length() > 0)) {
				String artist	= item.getArtist();
				String album	= item.getAlbum();
				String year		= item.getYear();

				boolean haveArtist	= (artist != null) && (artist.length() > 0);
				boolean haveAlbum	= (album != null) && (album.length() > 0);
				boolean haveYear	= (year != null) && (year.length() > 0);

				// With a title, details go in parentheses: title "Song", artist "A", no album,
				// year "1999" gives "Song (A, 1999)"; album and year alone give "Song (B, 1999)".
				nowPlayingText = songTitle;
				// Parentheses are added only when at least one of artist, album or year is
				// non-empty, so a bare title stays as it is.
				if (haveArtist || haveAlbum || haveYear) {
					nowPlayingText += " (";
					if (haveArtist) {
						nowPlayingText += artist;
						if (haveAlbum)
							nowPlayingText += ", " + album;
						if (haveYear)
							nowPlayingText += ", " + year;
					} else {
						if (haveAlbum) {
							nowPlayingText += album;
							if (haveYear)
								nowPlayingText += ", " + year;
						} else {
							// Reached only when neither artist nor album is present, so the year
							// must be the one detail set.
							nowPlayingText += year;
						}
					}
					nowPlayingText += ")";
				}
				// A shareable URI is appended after a space, so the share text carries both the
				// description and the link.
				if (item.hasShareableUri()) {
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += item.getUri();
				}
			} else {
				// Without a title the URI itself is the label, and a missing URI leaves the text
				// empty.
				String filename = item.getUri();
				if ((filename != null) && (filename.length() > 0))
					nowPlayingText = item.getUri();
			}
		}

		// Only non-empty text is wrapped in the listening_to resource; callers test for the empty
		// result to choose their own fallback.
		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}

	/**
	 * Checks run in order: external storage mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and a ringtone is not asked for on a device without telephony.
	 * Only then does SetRingtoneService receive the item, playlist folder and type; every failure
	 * shows a long toast. getRingtoneTypeName throws for any type other than the three
	 * RingtoneManager constants it handles.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String typeName = getRingtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getRingtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}

	// Ask the playlist manager to load the saved playlist
    private void loadPlaylist(long maxAge) {
		// maxAge is passed to the manager with the JSON file name; the answer comes back as a
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes the receiver
		// expand the playlist from resources instead.
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.action.LOAD", null,
				this, Radio48493_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48493_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

    /**
     * The adapter is created once and afterwards only given the new playlist, so the list view
     * keeps the same adapter instance across reloads.
     */
    private void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48493));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restore scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);		// Index of top list item
                int top = prefs.getInt("listTop", 0);			// Pixel offset from top
                getListView().setSelectionFromTop(index, top);	// Restore scroll position
            }

            // Play first track if signaled
            if (needsRefresh && (playlist != null) && (audioService != null)) {
                // Track 0 starts whenever the service is stopped; the flag is cleared only when
                // both the playlist and the service exist, so a request made before binding waits
                // for a later call.
                boolean servicePlaylistIsPrimary = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isStopped() && !servicePlaylistIsPrimary)) {
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the service while keeping the track it plays. If the
     * service holds some third playlist that neither matches the displayed one nor is the same as
     * the new one, nothing changes. Otherwise the service's own index is kept when its item is the
     * service's current item; else the current item is searched in the new playlist, first as an
     * item and then by URI.
     */
    static void applyPlaylist(Radio48493 activity, Playlist newPlaylist) {
        if (activity.audioService != null) {
            if (newPlaylist != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    Playlist.validate();
                    if (!servicePlaylist.matches(activity.playlist)) {
                        if (!servicePlaylist.isSamePlaylist(newPlaylist))
                            return;
                        int newIndex = servicePlaylist.getCurrentIndex();
                        if ((newIndex == -1) ||
                                !AudioItem.isSame(servicePlaylist.getItem(newIndex), activity.audioService.getCurrentItem())) {
                            // No index or item does not match
                            AudioItem currentItem = activity.audioService.getCurrentItem();
                            if (currentItem != null) {
                                newIndex = newPlaylist.indexOf(currentItem);
                                if (newIndex == -1)
                                    newIndex = newPlaylist.indexOf(currentItem.getUri());
                            } else {
                                newIndex = -1;
                            }
                        }
                        // An index of -1 or one out of range leaves the new playlist's own current
                        // index untouched.
                        if (newPlaylist.isValidIndex(newIndex))
                            newPlaylist.setCurrentIndex(newIndex);
                    }
                    // The service's player state is copied so the new playlist reports the same
                    // state as the playlist it replaces.
                    newPlaylist.setPlayerState(activity.audioService.getState());
                }
                // Reached also when the service had no playlist at all, in which case the new one
                // is installed without any index mapping.
                activity.audioService.setPlaylist(newPlaylist);
                activity.audioService.refreshPlaylist();
            }
        }
    }

    /**
     * The displayed and service playlists may be separate instances, so both get the mode. It is
     * saved under PLAYLIST_MODE in a shared preferences file read by name; callers from the
     * options menu pass a null message and get no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);

		// Save shuffle mode
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
			showToast(message);
	}

	/**
	 * Sets the mode on the service itself and on the displayed playlist, stores it under
	 * REPEAT_MODE in the same preferences file as the playlist mode, and toasts only a non-empty
	 * message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save repeat mode
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
			showToast(message);
	}

	/**
	 * Empty or null messages are ignored; the single toast is created on first use with empty text
	 * and then retargeted.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible, and pause shows only when playback is on and the
	 * service is playing the displayed playlist. Both buttons are looked up lazily, so this can
	 * run before onCreate cached them.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Needs the cache service bound and a non-empty URI; it checks the file at the path the
     * service assigns to that URI.
     */
    static boolean isFileCached(Radio48493 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Needs the list adapter set, since the item is read from it by index before any null check.
     * The displayed playlist is installed in the service, auto play is turned off, and the play
     * action with the index goes out through startService.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if ((item != null) && (audioService != null)) {
            // Start playing through service
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            svcIntent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", trackIndex);
            startService(svcIntent);

			// Clearing the cached view makes updatePlaybackUi reload the title from the service,
			// since it only sets the title when this reference is null.
			trackTitleView = null;
			// If not yet bound, the same intent is used to bind, and the UI update waits for the
			// connection; otherwise the UI is updated at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Looks the time view up lazily and does nothing when the layout has none.
	 */
	void setTimeText(String s) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setText(s);
		}
	}

	/**
	 * Used to build the toast text for ringtone failures; any type other than these three throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String s;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:		s = getString(R.string.ringtone);			break;
			case RingtoneManager.TYPE_NOTIFICATION:	s = getString(R.string.notification_sound);	break;
			case RingtoneManager.TYPE_ALARM:		s = getString(R.string.alarm_sound);		break;
			default:								throw new IllegalArgumentException("Invalid type: " + type);
		}
		return s;
	}

    /**
     * The text is stored before the view lookup, so it survives in statusText for the saved state
     * even when the view does not exist yet.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }


/*- Inner classes ----------------------------------------------------------*/

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio48493 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Radio48493 activity = this.activity;
        }

    }

    /**
     * Registered in onStart for the audio service's state, now playing text, position, track and
     * error broadcasts, and unregistered in onStop.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Radio48493 radio;

        public AudioServiceReceiver(Radio48493 activity) {
            radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service is playing the displayed playlist, so
            // events about another playlist never change this screen.
            if (radio.isServicePlayingPlaylist()) {
                if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);
                    // valueOf throws if the extra is missing or names no PlayerState constant.
                    PlayerState newState = PlayerState.valueOf(stateName);
                    switch (newState) {
                        case Preparing:
                            if (radio.audioService != null)
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                            radio.updatePlayPauseButtons(true);
                            Radio48493.stopBlinking(radio);
                            if (radio.seekBar != null)
                                radio.seekBar.setProgress(0);
                            radio.setTimeText("0:00");
                            break;

                        case Stopped:
                            // When the title is already the no_track text it is kept; any other
                            // title is cleared when playback stops.
                            Radio48493.resetProgress(radio);
                            radio.updatePlayPauseButtons(false);
                            Radio48493.stopBlinking(radio);
                            if ((radio.statusText != null) &&
                                    !radio.statusText.equals(radio.getString(R.string.no_track)))
                                radio.setTrackTitle("");
                            break;

                        case Playing:
                            radio.updatePlaybackUi();
                            radio.updatePlayPauseButtons(true);
                            Radio48493.stopBlinking(radio);
                            break;

                        case Paused:
                            radio.updatePlayPauseButtons(false);
                            Radio48493.startBlinking(radio);
                            break;

                        default:
                            break;
                    }

                    // Redraws the rows so each one reflects the new player state.
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action)) {
                    // The position extra defaults to 0; it sets the seek bar when present and
                    // always the time text formatted by DurationFormat.
                    int pos;
                    if (radio.seekBar != null) {
                        pos = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(pos);
                        radio.setTimeText(DurationFormat.formatDuration(pos));
                    } else {
                        pos = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
                        radio.setTimeText(DurationFormat.formatDuration(pos));
                    }
                } else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no_track message. While the service is stopped, other
                    // text is blanked unless the title already shows no_track; for example with
                    // statusText "Song" and state Stopped, the title is set to "".
                    if (text == null || text.length() == 0) {
                        text = radio.getString(R.string.no_track);
                    } else if (radio.audioService != null &&
                            radio.audioService.getState() == PlayerState.Stopped) {
                        if (radio.statusText != null &&
                                !radio.statusText.equals(radio.getString(R.string.no_track)))
                            text = "";
                    }
                    radio.setTrackTitle(text);
                } else if ("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do for track changes
                } else if ("com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action)) {
                    String reason = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");
                    if (reason != null) {
                        radio.setTrackTitle(reason);
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the playlist manager's loaded, not loaded, saved, expanded and
     * error broadcasts, and unregistered in onStop.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio48493 radio;

        public PlaylistManagerReceiver(Radio48493 activity) {
            radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, because it compares the
                // service's playlist with the old displayed one.
                boolean needToReplaceService = (radio.audioService != null) &&
                        (radio.audioService.getPlaylist() == null ||
                                radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = radio.getPlaylistMode();
                // The loaded playlist is passed through a static field on the manager rather than
                // in the intent.
                Playlist newPlaylist = Radio48493_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(mode);

                    Radio48493.applyPlaylist(radio, radio.playlist);
                    radio.refreshListAdapter(radio.getListView());

                    // The freshly loaded playlist is saved back through the manager, with the
                    // repeat and playlist modes just applied.
                    radio.savePlaylist();
                    // Hand the new playlist to the service if it was playing the old one
                    if (needToReplaceService) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }
                    radio.updatePlaybackUi();
                    // A paused service gets the blinking time back, since this receiver has no
                    // state broadcast to start it.
                    if (radio.audioService != null && radio.isServicePlayingPlaylist() &&
                            radio.audioService.getState() == PlayerState.Paused) {
                        Radio48493.startBlinking(radio);
                    }
                }
            } else if ("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from the resource arrays.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, except nothing is saved here, because expandPlaylist
                // asks the manager to save after expanding, and the spinner is hidden afterwards.
                boolean needToReplaceService = (radio.audioService != null) &&
                        (radio.audioService.getPlaylist() == null ||
                                radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = radio.getPlaylistMode();
                Playlist newPlaylist = Radio48493_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    radio.playlist = newPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(mode);

                    Radio48493.applyPlaylist(radio, radio.playlist);
                    radio.refreshListAdapter(radio.getListView());

                    // Hand the new playlist to the service if it was playing the old one
                    if (needToReplaceService) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }
                }
                radio.hideRefreshProgress();
            } else if ("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws if the status extra names no PlaylistStatus constant; only an
                    // expansion error has an effect, hiding the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            radio.hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }

    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Radio48493 radio;

        public SetRingtoneReceiver(Radio48493 activity) {
            radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // No feedback is shown
            } else if ("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action)) {
                // No feedback is shown
            }
        }

    }


/*- Overridden methods -----------------------------------------------------*/

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the superclass finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play installs the displayed playlist in the service and plays its current index, or
			// index 0 when there is no playlist.
			if ((id == R.id.play) && (audioService != null)) {
                // Start playing through service
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = 0;
                if (playlist != null)
                    trackIndex = playlist.getCurrentIndex();
                msgIntent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", trackIndex);
                msgIntent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
                startService(msgIntent);
				Analytics.trackEvent("Radio", "Play", "Radio48493");
			} else if ((id == R.id.pause) && (audioService != null)) {
                // Pause through service
                Intent msgIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(msgIntent);
			} else if ((id == R.id.stop) && (audioService != null)) {
                // Stop through service
                Intent msgIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(msgIntent);
			} else if (id == R.id.prev) {
                // When the service plays this playlist, previous and next go to it; otherwise only
                // the displayed playlist's cursor moves and the list is redrawn, with no playback.
                if (isServicePlayingPlaylist()) {
                    Intent msgIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(msgIntent);
                } else if (playlist != null) {
                    playlist.previous();
                	BaseAdapter adapter = (BaseAdapter)getListAdapter();
                	if (adapter != null)
                		adapter.notifyDataSetChanged();
                } else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent msgIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(msgIntent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                	BaseAdapter adapter = (BaseAdapter)getListAdapter();
                	if (adapter != null)
                		adapter.notifyDataSetChanged();
                } else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle shuffle
    			PlaylistMode mode = getPlaylistMode();
    			// Toggles by comparing with SEQUENTIAL only, so any mode other than SEQUENTIAL is
    			// treated as shuffle on and switches to SEQUENTIAL.
    			if (mode == PlaylistMode.SEQUENTIAL)
    				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
    			else
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			} else if (id == R.id.indicator_repeat_box) {
				// Cycle repeat modes
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with no playlist the cycle
				// starts from OFF and moves to ONE_TRACK.
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;
		// The item id is the list row, which onCreateContextMenu set.
		// The action is the group id. Items without a row id (-1) go to the superclass.
		int itemId = menuItem.getItemId();
        if (itemId != -1) {
            // The id holds the raw row, so the offset is applied here, once, to get the playlist
            // index.
            int position = listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1:     // Set as ringtone
                    if (ringtoneEnabled)
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:     // Set as notification sound
                    if (notificationEnabled)
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:     // Set as alarm sound
                    if (alarmEnabled)
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                case 4: {   // Share
                    // A share with no formatted text falls back to the listening_to label with the
                    // app title, the same fallback createShareIntent uses.
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                String msg = formatNowPlaying(track);

                                if (msg.length() == 0) {
                                    String appName = ActionBarHelper.getAppTitle(this, themeColor);
                                    msg = getString(R.string.listening_to, appName);
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                }

                case 6:     // Track info
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            item.getType().isLiveStream();
                            trackInfoItem = item;
                            // The fetch itself starts in onPrepareDialog for the progress dialog,
                            // which reads trackInfoItem.
                            showDialog(DIALOG_GETTING_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;

                case 11: {   // Cache & play
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            // Only cacheable, non-live items are downloaded. The bound cache
                            // service is called directly when available; otherwise a DOWNLOAD
                            // intent goes to the service through the application context, with the
                            // AUTOPLAY extra matching the last argument of the direct call.
                            if (track.isCacheable() && !track.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(track.getUri(),
                                            false, true);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", track.getUri());
                                    cacheIntent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", true);
                                    startService(cacheIntent);
                                }
                                Analytics.trackEvent("Radio", "Play", "Radio48493");
                            }
                        }
                    }
                    break;
                }

                case 12: {	// Cache this episode
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            if (track.isCacheable() && !track.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(track.getUri(),
                                            false, false);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", track.getUri());
                                    cacheIntent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;
                }
                case 13:    // Delete cached episode
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                audioCacheService.deleteItem(track.getUri());
                            }
                        }
                    }
                    break;

                case 14: 	// Play this episode
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio48493");
                    break;

                case 15: {	// Play this episode
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio48493");
                    break;
                }

                case 16: 	// Pause
                    // Pause, stop and delete act only when the row is the current item of the
                    // playlist the service plays.
                    if (audioService != null && playlist != null) {
                        boolean servicePlaylistIsPrimary = false;
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            servicePlaylistIsPrimary = playlist.isCurrentIndex(position);
                        if (servicePlaylistIsPrimary) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent msgIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(msgIntent);
                        }
                    }
                    break;

                case 17: // Stop
                    if (audioService != null && playlist != null) {
                        boolean servicePlaylistIsPrimary = false;
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            servicePlaylistIsPrimary = playlist.isCurrentIndex(position);
                        if (servicePlaylistIsPrimary) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent msgIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(msgIntent);
                        }
                    }
                    break;

                case 18: 	// Delete
                    if (audioService != null && playlist != null) {
                        boolean adapterChanged = false;
                        boolean servicePlaylistIsPrimary = false;
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            servicePlaylistIsPrimary = playlist.isCurrentIndex(position);
                        if (servicePlaylistIsPrimary) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            // Besides resetting the service position, the integer stored under the
                            // item's key in the cache service is set to 0, also for rows that are
                            // not current.
                            audioService.resetPosition();
                            if (audioCacheService != null)
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                            adapterChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                            adapterChanged = true;
                        }
                        if (adapterChanged) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            // Deletes the cached file through the bound service, or through a
                            // DELETE intent when the service is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(track.getUri());
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev315366.app310943.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", track.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return the superclass result directly, skipping the handled
                    // flag below.
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
		return handled;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

		// The stub is inflated with the radio control layout; if inflation gives no view the stub
		// is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// The inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
            } else {
				// A color that fails to parse is ignored and the title keeps its layout color.
				TextView trackView = (TextView)controlsView.findViewById(R.id.track_title);
				if (trackView != null) {
					try {
						trackView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
					}
				}
			}
        }

        // The buttons are cached here so updatePlayPauseButtons can toggle them without another
        // lookup.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

		Analytics.init((Context)this);

        if (themeColor == -1) {
            themeColor = ActionBarHelper.getThemeId((Context)this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getSetting(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeColor);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadResourceBitmap(backgroundImage, getResources(), R.drawable.radio48493_background_image);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
            backgroundFrosting.setBackgroundColor(0x7F333333);

        /*
         * Retrieve states saved when activity is stopped or
		 * when the screen is rotated.
		 */
        boolean wasBlankPlaylist = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A restored item means a track info fetch was under way, so the saved playlist is
            // loaded without an age limit below.
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                wasBlankPlaylist = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restoring the title through setTrackTitle also puts it back into statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Spinner and refresh item state survive rotation so an expansion that is still
            // running keeps showing progress.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsRefresh = false;

        // While the manager is already loading or expanding, this activity waits for its
        // broadcasts instead of starting another request.
        boolean isGettingPlaylist = Radio48493_PlaylistManager.isLoadingOrExpanding(this);
        if (!isGettingPlaylist) {
            // Check whether playlist is downloadable
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio48493_track_types, R.array.Radio48493_track_files);
            // An expandable playlist is loaded from its saved JSON, no older than a day, and the
            // refresh item is offered; a fixed one is built from the resource arrays and shown at
            // once.
            if (playlistExpandable) {
                /*
                 * When track info is showing or pending, load the saved playlist
                 * regardless of its age.
                 */
                needRefreshAction = true;
                long maxAge = 86400000; // 24 hours
                if (showingTrackInfo || wasBlankPlaylist)
                    maxAge = 0;
                loadPlaylist(maxAge);
            } else {
                /*
                 * Set up first playlist
                 */
                playlist = new PlaylistExpander(this)
                        .setKey("Radio48493/radio_playlist_310943_315366_48493")
                        .setResources(this,
                                R.array.Radio48493_track_files,
                                R.array.Radio48493_track_titles,
                                R.array.Radio48493_track_descriptions,
                                R.array.Radio48493_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshListAdapter(listView);
            }
        } else {
            /*
             * The playlist service is currently running. Wait for announcement of success
             * or failure via broadcasts.
             */
            if (savedInstanceState == null) {
                // Check whether playlist is downloadable
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio48493_track_types, R.array.Radio48493_track_files);
                // Recomputed only on a fresh start; after recreation the restored values stay.
                needRefreshAction = playlistExpandable;
            }

            // The spinner is shown only when the running manager job is an expansion, not a load.
            if (Radio48493_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Makes the volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ServiceHelper.init(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The raw row position becomes the item id of every entry, and onContextItemSelected adds
        // listOffset again, so the offset is not applied here to the id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int position = listOffset + info.position;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                // Track info is offered only for a real item; the header falls back to a generic
                // title otherwise.
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Visibility depends on whether device has telephony
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The track info dialog is built once with an empty view that onPrepareDialog fills on
        // each showing; the progress dialog's cancel listener cancels the running fetch.
        Dialog dialog;

        switch(id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio48493_DismissOnClick(this))
                        .setOnCancelListener(new Radio48493_DismissOnCancel(this));
                dialog = builder.create();
                break;
            case DIALOG_GETTING_TRACK_INFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio48493_CancelTaskOnCancel(this));
                break;
            case DIALOG_ERROR:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets an intent built now, from whatever track is current when the
		// menu is inflated.
		if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider
						.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

        // The refresh item stays only for expandable playlists; a spinner requested before the
        // menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService service = audioService;

        // Cancelling here stops the metadata fetch from calling back into a destroyed activity.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        trackInfoItem = null;

		audioService = null;

		// Drops the background bitmap and background references when the activity is destroyed.
		if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long index) {
        // Every click starts playback of the row and also records a play event.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
			Analytics.trackEvent("Radio", "Play", "Radio48493");
        }
		super.onListItemClick(l, v, position, index);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemProcessed = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
                    // Stop through service
                    Intent msgIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(msgIntent);
				}
				itemProcessed = true;
				break;
			case R.id.refresh:
				// The list position is saved first so refreshListAdapter can restore it once the
				// expanded playlist arrives.
				saveListState();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio48493");
				Analytics.trackEvent("Radio", "Refresh", null);
				itemProcessed = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				itemProcessed = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items are handled only when a playlist exists; otherwise they fall
				// through to ActionBarHelper and the superclass.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					itemProcessed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					itemProcessed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					itemProcessed = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
                    AudioService service = audioService;
                }
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				itemProcessed = true;
				break;
		}

		// Items not handled above go to ActionBarHelper first, then to the superclass.
		if (!itemProcessed && !ActionBarHelper.onMenuItemSelected(this, item)) {
			return super.onOptionsItemSelected(item);
		} else {
			return true;
		}
	}

	/**
     * Called when the current activity is about to be paused or destroyed.
     * We store the list position and current track using SharedPreferences.
     */
    @Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		/*
		 * If we are leaving the foreground, save position
		 * and flag as leaving the activity.
		 */
		saveListState();
		retainingConfig = false;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Each optional field shows its heading, divider line and text only when non-empty,
			// and hides all three otherwise.
			if (showingTrackInfo && (trackInfoView != null)) {
				/*
				 * Update Views with current track info
				 */
				TextView label = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (label != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						label.setText(trackInfoTitle);
					else
						label.setText(getString(R.string.track_has_no_title));
				}

				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView    = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView    = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView    = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView    = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView    = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted so it runs after the dialog has laid out the new
							// description text.
							scrollView.post(new Radio48493_ScrollToPosition(this, scrollView));
						}
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_PROGRESS) {
			AudioItem item = trackInfoItem;
			if (item != null) {
                // Live streams are queried remotely by URI; other items use the asset loader or
                // the local loader, each reporting to a callback bound to this activity and item.
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    Radio48493_TrackInfoMetadataCallback callback = new Radio48493_TrackInfoMetadataCallback(this, item);
                    RemoteFetchTask task = new RemoteFetchTask(callback);
                    currentTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    Radio48493_TrackInfoCallback callback = new Radio48493_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        currentTask = task;
                        try {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // A playlist folder is prefixed: folder "radio" and URI "a.mp3" open
                            // the asset "radio/a.mp3".
                            if ((folder != null) && !"".equals(folder))
                                filename = folder + "/" + filename;
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            // On a failed open the task and item are cleared so a later rotation
                            // does not retry, and the error task is posted to run after this
                            // method.
                            currentTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                                handler.post(new Radio48493_TrackInfoErrorTask(this, item));
                        }
                    } else {
                        LocalFetchTask task = new LocalFetchTask(callback);
                        currentTask = task;
                        task.execute(item.getUri());
                    }
                }
			} else {
				// Without an item there is nothing to fetch, so an error toast is posted and the
				// event recorded.
				if (handler != null)
					handler.post(new Radio48493_TrackInfoErrorToast(this));
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else {
			// The error dialog is filled by DialogFactory, which also built it.
			if (id == DIALOG_ERROR)
				DialogFactory.prepareDialog(dialog);
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are reloaded: a status of EXPANDED expands again, SAVED loads
		// the saved file no older than a day, and any other status changes nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

            PlaylistStatus status = Radio48493_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once; clearing it keeps later resumes from resetting the scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Save list position and track info.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The list state is captured into the field as well as the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (trackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the last value in
		// scrollY is not written.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);

		streamType = PodcastPreferences.getPlayerType(this);

        // Both services are bound together, once per start; onStop clears the flags so the next
        // onStart binds again.
        if (!serviceBound && !bindRequested) {
			// Start service and bind to it
			bindRequested = true;
			Intent svcIntent = new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, this, AudioService.class);
			svcIntent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
			bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

        // Each receiver is registered only when its field is null, and onStop nulls them after
        // unregistering, so starts and stops stay paired.
        if (audioServiceReceiver == null) {
            // Register broadcast receiver for state events (play, pause, etc.)
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            // Register broadcast receiver for ringtone results
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

		// Does nothing until the service is bound and playing this playlist.
		updatePlaybackUi();

        Analytics.startSession(this, "Radio");
    }

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist unless the playlist manager is already busy with it
        if (playlistExpandable && !Radio48493_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel background task
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

		// Both connections are unbound as a pair, matching onStart, which binds them together.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Unregister broadcast receivers
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

		// Cached views are dropped so lazy lookups find the current ones after the next start.
		trackTitleView = null;
		seekBar = null;

        // No spinner is left on the refresh item while stopped.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

    /**
     * Prefers the displayed playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void saveListState() {
        // Stores the first visible row and its pixel offset; with row 5 partly scrolled off at top
        // -20 it saves 5 and -20, which setSelectionFromTop restores exactly. The player state and
        // current track are stored too when a playlist exists.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null)? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);	// Index of top list item
                editor.putInt("listTop", top);			// Pixel offset from top
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isServicePlayingPlaylist() {
        // False whenever the service or the displayed playlist is missing.
        boolean isPrimary = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            isPrimary = playlist.isSamePlaylist(servicePlaylist);
        }
        return isPrimary;
    }

    static void stopBlinking(Radio48493 activity) {
        // Does nothing, not even showing the time, until both the blinker and the time view exist.
        if (activity.timeBlinker != null && activity.timeCurrentView != null) {
            activity.timeBlinker.stop();
            // The time view is forced visible after stopping, so a paused blink never leaves the
            // time hidden.
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up lazily, resets it to 0 and sets the time text to "0:00".
     */
    static void resetProgress(Radio48493 activity) {
        if (activity.seekBar == null)
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        if (activity.seekBar != null)
            activity.seekBar.setProgress(0);
        activity.setTimeText("0:00");
    }

    static void startBlinking(Radio48493 activity) {
        if (activity.timeBlinker != null)
            activity.timeBlinker.start();
    }

    static RepeatMode defaultRepeatMode() {
        // OFF, the same repeat mode onCreate and the playlist receiver apply.
        return RepeatMode.OFF;
    }

    static void refreshPlaybackState() {
    }

    static void playFirstTrack(Radio48493 activity) {
        activity.playTrack(0);
    }

    static void clearNeedsRefresh(Radio48493 activity) {
        activity.needsRefresh = false;
    }

    static void clearCurrentTask(Radio48493 activity) {
        activity.currentTask = null;
    }

    static void resetTrackInfoScroll(Radio48493 activity) {
        activity.scrollY = 0;
    }

    static void clearTrackInfoItem(Radio48493 activity) {
        activity.trackInfoItem = null;
    }

    static void clearCacheStore(Radio48493 activity) {
        activity.cacheStore = null;
    }

    private boolean hasTelephony() {
        // Telephony is assumed present when no TelephonyManager is available; only a phone type of
        // NONE counts as absent.
        boolean present = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            present = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return present;
    }

	private Intent createShareIntent() {
		String msg = "";

        // Prefers the service's now playing text unless it is the no_track placeholder, plus the
        // current item's shareable URI; otherwise formats the displayed playlist's current item,
        // and an empty result falls back to the app title.
        if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track)))
				msg = getString(R.string.listening_to, title);
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.hasShareableUri()) {
                    if (msg.length() > 0)
                        msg += " ";
                    msg += item.getUri();
                }
            }
        } else {
            if (playlist != null) {
                int position = playlist.getCurrentIndex();
                if (position != -1) {
                    AudioItem track = playlist.getCurrentItem();
                    msg = formatNowPlaying(track);
                }
            }
        }

		if (msg.length() == 0) {
            msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);

		return intent;
	}
    
    private void showRefreshProgress() {
		// Without the menu item the request is remembered, and onCreateOptionsMenu shows the
		// spinner once the item exists.
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
	}

	final void expandPlaylist() {
		// Publishes an empty default playlist with the fixed key through the manager's static
		// field before starting the EXPAND service, along with the resource array ids and the JSON
		// file name. SAVE_AFTER_EXPANDING makes the manager save the result, which arrives as
		// PLAYLIST_EXPANDED. If the default playlist cannot be built, a toast shows and the list
		// is refreshed with the existing playlist.
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio48493_PlaylistManager.class);
		Playlist defaultPlaylist = new PlaylistExpander(this)
				.setKey("Radio48493/radio_playlist_310943_315366_48493")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
        if (defaultPlaylist != null) {
			Radio48493_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48493_track_files);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48493_track_titles);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48493_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48493_track_types);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48493_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
            showRefreshProgress();
        } else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    final void hideRefreshProgress() {
        // Clears the pending flag too, so a menu created later does not show a stale spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.action.SAVE",
                null, this, Radio48493_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48493_playlist.json");
        // The playlist is published through the manager's static field before the SAVE intent
        // starts the service.
        Radio48493_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void updatePlaybackUi() {
    	// Updates only when the service plays the displayed playlist. The title is reloaded only
    	// when the title view reference is null, which happens on first use and after playTrack or
    	// onStop clear it; a position of -1 shows "0:00".
    	if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
    			int position;
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                position = audioService.getPosition();
			
	    		if (position != -1) {
	    	    	setTimeText(DurationFormat.formatDuration(position));
	    	    } else
	    	    	setTimeText("0:00");

                // Position updates are scheduled a second ahead only while playing and only when
                // the time view exists.
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null)
                        timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
	    }
    }

}
