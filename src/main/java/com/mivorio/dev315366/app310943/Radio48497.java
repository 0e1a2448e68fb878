/*
 * Shows a radio playlist as a list screen and drives playback through a bound AudioService, while
 * downloads go through AudioCacheService. The playlist comes from one of two sources.
 * Radio48497_PlaylistManager can load a saved JSON copy or expand the track resource arrays, and
 * it answers with broadcasts that PlaylistManagerReceiver handles. Otherwise onCreate builds the
 * playlist directly from the resources. Button clicks, list taps and context-menu choices become
 * intents to AudioService, and AudioServiceReceiver turns the service's broadcasts back into
 * title, time, button and row updates. The playlist, audioService and cacheService fields are
 * shared with the static receivers and helper runnables; onStart binds the services and registers
 * the receivers, and onStop undoes both.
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
import android.content.res.AssetManager;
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

/**
 * Acts as its own click listener, so the play, pause and stop buttons wired in onCreate all arrive
 * in one onClick method that branches on the view id.
 */
public class Radio48497 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	/**
	 * Static, so a single ThemeHelper serves every instance; onCreate reads its "list" setting
	 * when setting up the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * -1 means no theme has been resolved yet. onCreate fills it once through ActionBarHelper, and
	 * the same id is then used for the action bar in onStart and for the app title in share texts.
	 */
	int themeId = -1;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * showStatus creates this toast on first use and then reuses it, so each new status message
	 * replaces the text of the same toast.
	 */
	private Toast statusToast = null;
	/**
	 * bindRequested is set whenever bindService is called from this class. onStop unbinds both
	 * connections when either flag is set and then clears both, which lets the next onStart bind
	 * again.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * These flags gate the ringtone, notification-sound and alarm entries both when the context
	 * menu is built and when it is handled. With these starting values, only sharing is offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share action instead of wiring up a
	 * ShareActionProvider.
	 */
	private boolean showShareAction = false;

	/**
	 * Playlist shown on this screen. PlaylistManagerReceiver replaces it when a load or expansion
	 * finishes, and the static helpers and receivers read it.
	 */
	Playlist playlist;

	TrackInfoLoader pendingTask;

	boolean expandPending = false;
	
	/**
	 * Running track-info loader. onDestroy cancels it and clearTrackInfoTask drops it.
	 */
	TrackInfoLoader trackInfoTask;
	private View trackInfoView;
	/**
	 * The trackInfo fields hold the text of the track-info dialog. onSaveInstanceState stores them
	 * and onCreate reads them back, so a recreated dialog shows the same content and scroll
	 * offset.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. The context menu sets it before showDialog and
	 * onPrepareDialog reads it; it is saved as "GettingTrackInfo" so a pending fetch survives
	 * recreation.
	 */
	AudioItem pendingTrackItem;
	
	/**
	 * These views are looked up lazily with findViewById. Setting one to null forces a fresh
	 * lookup; playTrack and onStop null trackTitleView, which also makes updatePlayback rewrite
	 * the title.
	 */
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageButton playButton, pauseButton, stopButton;

	private ImageView backgroundImage;

	SeekBar seekBar;

	/**
	 * Whether the track resource arrays can be expanded. onCreate uses it to choose between
	 * loading through the playlist manager and building the list directly, and it also gates
	 * saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;

    /**
     * Refresh action item. It stays null until onCreateOptionsMenu finds it, and it is null again
     * whenever the refresh action is removed.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Remembers a progress request made before the menu existed, so onCreateOptionsMenu can replay
     * it once refreshMenuItem is known. needRefreshAction decides whether the refresh item stays
     * in the menu at all.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;

    /**
     * When set, the next refreshList call may restart playback at track 0; onCreate resets it to
     * false.
     */
    boolean restorePending;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * List scroll state captured in onRestoreInstanceState. onResume applies it once and then
     * drops it.
     */
    private Parcelable listState;

    /**
     * Posts the track-info error runnables to run after onPrepareDialog has returned.
     */
    private final Handler handler = new Handler();
    
    private int lastRotation = -1;

    /**
     * Added to list row positions to turn them into playlist indices. With its starting value 0,
     * row 3 maps to playlist index 3; the click, context-menu creation and context-menu handling
     * code all apply it.
     */
    private int listOffset = 0;
    
	/**
	 * Connection objects passed to bindService in onStart and playTrack. The uses of cacheService
	 * and audioService in this class check for null, because neither is available before binding
	 * completes.
	 */
	private ServiceConnection cacheConnection = new Radio48497_CacheServiceConnection(this);

	AudioCacheService cacheService;

	private ServiceConnection audioConnection = new Radio48497_AudioServiceConnection(this);
	
	AudioService audioService;

	private AudioServiceReceiver audioServiceReceiver;
	
    private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Last text passed to setTrackTitle. It is saved across recreation and compared with the
	 * no_track string to decide whether a stopped player should blank the title.
	 */
	String statusText;
	
	boolean cacheEnabled;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private RadioCacheSyncTask cacheSyncTask;
	
	/**
	 * Started when playback pauses. It is stopped, with the time label forced visible again, on
	 * the playing, stopped and preparing states.
	 */
	DelayedRunner timeBlinker = new DelayedRunner(new ToggleVisibilityRunnable(this));

	// Blink phase of the time label, flipped by ToggleVisibilityRunnable
	boolean blinkState;

	/**
	 * updatePlayback posts this to the time label with a one-second delay while the service is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable(this);

	/**
	 * Builds "title (artist, album, year)" from the non-empty parts, then adds a space and the URL
	 * when the item shows it. With no title, only the URL is used. Example: title "Song", artist
	 * "Band", year "1999" and no album give "Song (Band, 1999)". A non-empty result is passed
	 * through the listening_to format; an empty result stays empty.
	 */
	private String getTrackDescription(AudioItem item) {
		String description = "";
        
        if (item != null) {
            String title = item.getTitle();
			
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean showArtist = artist != null && artist.length() > 0;
				boolean showAlbum = album != null && album.length() > 0;
				boolean showYear = year != null && year.length() > 0;
				
				description = title;
				
				if (showArtist || showAlbum || showYear) {
					description += " (";
					
					if (showArtist) {
						description += artist;
					
						if (showAlbum) {
							description += ", " + album;
						}
						
						if (showYear) {
							description += ", " + year;
						}
					} else if (showAlbum) {
						description += album;
						
						if (showYear) {
							description += ", " + year;
						}
					} else if (showYear) {
						description += year;
					}
					
					description += ")";
				}
				
				// The URL is appended only in the titled branch, and only when the item reports a
				// shareable URI.
				if (item.hasShareableUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					
					description += item.getUri();
				}
			} else {
				// Without a title, the URI becomes the whole description even when hasShareableUri
				// is false. A null or empty URI leaves the description empty.
				String url = item.getUri();
				
				if (url == null || url.length() <= 0) {
					description = "";
				} else {
					description = item.getUri();
				}
			}
		}
		
		if (description.length() > 0) {
			description = getString(R.string.listening_to, description);
		}
		
		return description;
	}
	
	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the item is not a live stream, and a phone radio is present when a ringtone is requested.
	 * The first failing check shows a long toast and stops. On success, SetRingtoneService
	 * receives the item, the playlist folder and the RingtoneManager type, and its RINGTONE_SET
	 * and ERROR broadcasts are the ones registered for in onStart.
	 */
	private void startSetRingtone(int position, int type) {
		// Storage is checked first, so a missing card is reported even for a bad index.
		// getSoundTypeName throws for any type other than the three RingtoneManager constants.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Playlist playlist = this.playlist;
			AudioItem item = null;
			
			if (playlist != null) {
				item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						
						intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE", type);
						
						startService(intent);
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
                }
			} else {
				Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Asks the playlist manager service to load the JSON playlist file, passing maxCacheAge as the
     * age limit in milliseconds. The result comes back as PLAYLIST_LOADED, handled by
     * PlaylistManagerReceiver, or as PLAYLIST_NOT_LOADED, which falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxCacheAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.action.LOAD", null, this, Radio48497_PlaylistManager.class);
        
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48497_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
        
        startService(intent);
    }
    
    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. It
     * then restores the scroll position saved by saveListPosition. A null listView makes the whole
     * method a no-op.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_radio48497));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
            
    		// getPreferences is private to this activity. Missing keys give index 0 and offset 0,
    		// which is the top of the list.
    		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    		
    		if (preferences != null) {
    			final int position = preferences.getInt("listIndex", 0);
    			final int top = preferences.getInt("listTop", 0);
    			
    			ListView lv = getListView();

				lv.setSelectionFromTop(position, top);
    		}
            
            // Because && binds tighter than ||, playback restarts at track 0 when the service is
            // playing anything, or when it holds a track from a different playlist. For example, a
            // service paused on a track of this same playlist is left alone. restorePending is
            // cleared in either case.
            if (restorePending && playlist != null && audioService != null) {
                boolean current = playlist.isSamePlaylist(audioService.getPlaylist());
                
                if (audioService.isPlaying()
                          || audioService.hasCurrentTrack() && !current) {
                    playTrack(0);
                }
                
                restorePending = false;
            }
        }
    }
    
	/**
	 * Reconciles a freshly loaded playlist with what the service is playing, then hands it to the
	 * service. If the service's playlist matches this screen's current one, indices are left as
	 * they are. If it is unrelated to the new playlist, the method returns without handing
	 * anything over. Otherwise the service's current item is looked up in the new list, first as
	 * an item and then by URI.
	 */
	static void syncPlaylist(Radio48497 activity, Playlist playlist) {
		AudioService as = activity.audioService;

        if (as != null && playlist != null) {
            Playlist r = as.getPlaylist();

            if (r != null) {
				Playlist.validate();

				if (!r.matches(activity.playlist)) {
					if (!r.isSamePlaylist(playlist)) {
						return;
					}

					int current = r.getCurrentIndex();

					// The service-side index is trusted only when it is set and still points at
					// the item the service reports as current; otherwise it is recomputed.
					// Example: index 4 whose item differs from the playing one, which now sits at
					// position 6 of the new list, gives current 6.
					if (current == -1 || !AudioItem.isSame(r.getItem(current), as.getCurrentItem())) {
						AudioItem newItem = as.getCurrentItem();

						if (newItem != null) {
							current = playlist.indexOf(newItem);

							if (current == -1) {
								current = playlist.indexOf(newItem.getUri());
							}
						} else {
							current = -1;
						}
					}

					// An index of -1, or one outside the new list, leaves the new playlist's own
					// current index unchanged.
					if (playlist.isValidIndex(current)) {
						playlist.setCurrentIndex(current);
					}
				}
				
    			// Runs whenever the service has a playlist, including the matching case, and
    			// copies the service's player state into the new playlist.
    			playlist.setPlayerState(as.getState());
            }

            // refreshPlaylist follows every hand-over, including the case where the service had no
            // playlist.
            as.setPlaylist(playlist);
			as.refreshPlaylist();
        }
    }

	// Accessors for the service connections, runnables and dialog listeners

	static void syncPlaybackState() {
	}

	static void startBlinking(Radio48497 activity) {
		if (activity.timeBlinker != null) {
			activity.timeBlinker.start();
		}
	}

	/**
	 * Same file name that loadPlaylist, expandPlaylist and savePlaylist pass to the playlist
	 * manager.
	 */
	static String getPlaylistFileName() {
		return "Radio48497_playlist.json";
	}

	/**
	 * Goes through playTrack, so the list adapter must already be set.
	 */
	static void playFirstTrack(Radio48497 activity) {
		activity.playTrack(0);
	}

	static void clearRestorePending(Radio48497 activity) {
		activity.restorePending = false;
	}

	static void clearPendingTask(Radio48497 activity) {
		activity.pendingTask = null;
	}

	static void clearTrackInfoTask(Radio48497 activity) {
		activity.trackInfoTask = null;
	}

	static void clearPendingTrackItem(Radio48497 activity) {
		activity.pendingTrackItem = null;
	}

	static void resetTrackInfoScroll(Radio48497 activity) {
		activity.trackInfoScrollY = 0;
	}

	// True when the cache service holds a downloaded file for the given URL.
	static boolean isCached(Radio48497 activity, String url) {
		// Needs a bound cache service and a non-empty URL. Each call checks the disk for the path
		// the cache service maps the URL to.
		return activity.cacheService != null && url != null && url.length() > 0
				&& new File(activity.cacheService.getFilePath(url)).exists();
	}

    /**
     * Sets the mode on this screen's playlist and on the service's playlist, which may be the same
     * object. It then persists the mode as PLAYLIST_MODE in the shared preferences file named
     * after AudioActivity; list positions, by contrast, go to this activity's own preferences. A
     * null or empty message suppresses the toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
		Playlist playlist = Radio48497.this.playlist;
		
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		// Reset so that the service's playlist is updated only when the service is bound and has
		// one.
		playlist = null;
		
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor e = preferences.edit();
			
			if (e != null) {
				e.putString("PLAYLIST_MODE", mode.name());
				e.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showStatus(message);
		}
	}

	/**
	 * Unlike playlist mode, repeat mode goes to the service itself rather than to its playlist,
	 * and also to this screen's playlist. It is persisted as REPEAT_MODE in the same shared
	 * preferences file.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		Playlist playlist = Radio48497.this.playlist;
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor e = preferences.edit();
			
			if (e != null) {
				e.putString("REPEAT_MODE", repeatMode.name());
				e.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showStatus(message);
		}
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showStatus(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * The pause button shows only while something is playing and the service's playlist is this
	 * screen's, so playback of another playlist still shows play. When both buttons are found,
	 * exactly one of them is visible.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean playingThis = playing && isPlaylistActive();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (playingThis) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (playingThis) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Marks the position as current, then reads the track from the list adapter, so the adapter
	 * must already be set. With a bound service, it hands over this playlist, turns auto-play off
	 * and starts the play action with TRACK_INDEX. If the binding has not been recorded as
	 * complete, it binds here.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem track = (AudioItem) getListAdapter().getItem(position);

		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Cleared so that the following updatePlayback, which writes the title only when this
			// view is null, shows the new now-playing text.
			trackTitleView = null;
			
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlayback();
			}
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name. Any other value throws
	 * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String getSoundTypeName(int type) {
		String name = null;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return name;
	}
	
    /**
     * statusText is stored even when the view cannot be found, so the text is still saved across
     * recreation.
     */
    private void setTrackTitle(String text) {
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Builds a playlist with this screen's key, its current mode and repeat off, and puts it in
	 * the manager's static setCurrentPlaylist slot. It then passes the four resource array ids and
	 * the JSON file name with SAVE_AFTER_EXPANDING set. Completion arrives as PLAYLIST_EXPANDED,
	 * or as ERROR with ERROR_EXPANDING, and both hide the progress started here. If the builder
	 * returns null, a toast appears and the list is redrawn from the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48497_PlaylistManager.class);
        
		Playlist playlist = new PlaylistExpander(this)
				.setKey("Radio48497/radio_playlist_310943_315366_48497")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		
		if (playlist != null) {
			Radio48497_PlaylistManager.setCurrentPlaylist(playlist);
			
	        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48497_track_files);
	        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48497_track_titles);
	        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48497_track_descriptions);
	        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48497_track_types);
	        
	        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48497_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        
	        startService(intent);
	        
	        showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			refreshList(getListView());
		}
	}

	/**
	 * Precedence is this screen's playlist, then the service, then SEQUENTIAL when neither exists.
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
	
	/**
	 * Records the first visible row and its top edge in pixels, so refreshList can restore them
	 * with setSelectionFromTop. Example: row 5 first and scrolled 12 px past its top gives
	 * listIndex 5 and listTop -12. The player state name and the current index are also stored
	 * when a playlist exists.
	 */
	private void saveListPosition() {
		final int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when the service is bound, this screen has a playlist, and the service's playlist
	 * is the same one. AudioServiceReceiver ignores every broadcast when this is false.
	 */
	final boolean isPlaylistActive() {
		boolean active = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		
		return active;
	}
	
	/**
	 * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE makes this false.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * With a current service track, the text is the listening_to format of the now-playing text,
	 * skipped when empty or equal to no_track, plus the item's URI when shareable. Without one, it
	 * is getTrackDescription of this playlist's current item. An empty result falls back to
	 * listening_to with the app title. Example: now playing "Song" with shareable URI u gives the
	 * formatted "Song", a space, then u.
	 */
	private Intent createShareIntent() {
		String text = "";
		
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlaying);
				
				text = nowPlaying;
			}
			
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null && item.hasShareableUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				
				text += item.getUri();
			}
		} else {
			if (playlist == null || playlist.getCurrentIndex() == -1) {
				text = "";
			} else {
				text = getTrackDescription(playlist.getCurrentItem());
			}
		}
		
		if (text.length() == 0) {
			text = getString(R.string.listening_to, (ActionBarHelper.getAppTitle(this, themeId)));
		}
        
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    	
    	return shareIntent;
	}
	
    /**
     * If the menu item exists, its action view becomes an indeterminate progress bar. Otherwise
     * the request is remembered until onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears any remembered request, so a later menu creation shows no progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless this screen's playlist is the active one. The title is written only when
	 * trackTitleView is null. The time shows the service position, or 0:00 when that is -1 or
	 * there is no track. progressRunnable is scheduled one second out while playing.
	 */
	final void updatePlayback() {
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int pos = audioService.getPosition();
				
				if (pos != -1) {
					setTimeText(DurationFormat.formatDuration(pos));
				} else {
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
    /**
     * The playlist reaches the manager through the static setCurrentPlaylist slot, so it must be
     * set before startService. The PLAYLIST_SAVED broadcast needs no handling here.
     */
    final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.action.SAVE",
				null, this, Radio48497_PlaylistManager.class);
		
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48497_playlist.json");
		
		Radio48497_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		
		super.onBackPressed();
	}

	/**
	 * Play hands this playlist to the service and starts at its current index, or at 0 without a
	 * playlist. Prev and next go to the service only when this playlist is active; otherwise they
	 * move this playlist's current index locally and redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					
					intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
					
					startService(intent);
					
					Analytics.trackEvent("Radio", "Play", "Radio48497");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());

					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass());

					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode, so any mode
				// other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when there
				// is no playlist.
				RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
				
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Item ids carry the list row position given in onCreateContextMenu, and group ids carry the
	 * action. Adding listOffset turns the row into a playlist index; for example, row 2 with
	 * offset 0 is index 2. Matched groups return true, while unknown groups and id -1 go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		
        int itemId = item.getItemId();
		
		if (itemId != -1) {
			itemId = listOffset + itemId;
			
			switch (item.getGroupId()) {
			case Radio48497.MENU_DOWNLOAD_PLAY:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(itemId);
					
					// Only cacheable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise an intent to AudioCacheService asks for the same
					// download with AUTOPLAY true.
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", true);
							
							startService(intent);
						}
						
						Analytics.trackEvent("Radio", "Play", "Radio48497");
					}
				}
				
				break;
			// Same path as the entry above, but auto-play is false in both the direct call and the
			// intent.
			case Radio48497.MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(itemId);
					
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
							
							startService(intent);
						}
					}
				}
				
				break;
			case Radio48497.MENU_CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {
					AudioItem trackItem = playlist.getItem(itemId);
					
					if (trackItem != null) {
						cacheService.cancelDownload(trackItem.getUri());
					}
				}
				
				break;
			// Stop and pause act only when the chosen row is the current track of the playlist the
			// service is playing.
			case Radio48497.MENU_STOP:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						
						Intent intent = new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass());

						startService(intent);
					}
				}
				
				break;
			case Radio48497.MENU_PAUSE:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						
						Intent intent = new Intent(
								audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());

						startService(intent);
					}
				}
				
				break;
			case Radio48497.MENU_CLEAR_CACHE_ICON:
				if (audioService != null && playlist != null) {
					boolean needUpdate = false;
					
					// For the service's current track, auto-play is turned off and the playback
					// position is reset. In both branches, the cache service's stored int for the
					// item key is set to 0, and the rows are redrawn whenever an update happened.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						
						if (cacheService != null) {
							cacheService.putInt(playlist.getItemKey(itemId), 0);
						}
						
						needUpdate = true;
					} else {
						if (cacheService != null) {
							cacheService.putInt(playlist.getItemKey(itemId), 0);
							
							needUpdate = true;
						}
					}
					
					if (needUpdate) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				break;
			case Radio48497.MENU_CLEAR_CACHE:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(itemId);
					
					if (trackItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(trackItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							
							intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", trackItem.getUri());
							
							startService(intent);
						}
					}
				}
				
				break;
			case Radio48497.MENU_PLAY:
				playTrack(itemId);
				
				Analytics.trackEvent("Radio", "Play", "Radio48497");
				
				break;
			case Radio48497.MENU_PLAY_PODCAST_OLD:
				playTrack(itemId);
				
				Analytics.trackEvent("Radio", "Play", "Radio48497");
				
				break;
			case Radio48497.MENU_SET_RINGTONE:
				if (ringtoneAllowed) {
					startSetRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
				}
				
				break;
			case Radio48497.MENU_SET_NOTIFICATION:
				if (notificationAllowed) {
					startSetRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				
				break;
			case Radio48497.MENU_SET_ALARM:
				if (alarmAllowed) {
					startSetRingtone(itemId, RingtoneManager.TYPE_ALARM);
				}
				
				break;
			// The item is parked in pendingTrackItem, and showDialog leads to onPrepareDialog,
			// which starts the loader.
			case Radio48497.MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(itemId);
					
					if (trackItem != null) {
						trackItem.getType().isLiveStream();
						
						pendingTrackItem = trackItem;
						
						showDialog(Radio48497.DIALOG_GETTING_TRACK_INFO);
					}
				}
				
				break;
			// Builds a plain-text share from getTrackDescription, falling back to listening_to
			// with the app title when the description is empty.
			case Radio48497.MENU_SHARE:
				if (shareAllowed) {
					Intent shareIntent;
					
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(itemId);
						
						if (trackItem != null) {
							String description = getTrackDescription(trackItem);
							
							if (description.length() == 0) {
								description = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							
					        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				            shareIntent.setType("text/plain");
				            shareIntent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							
							shareIntent = null;
						}
					} else {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						
						shareIntent = null;
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				
				break;
			default:
				handled = super.onContextItemSelected(item);
				
				return handled;
			}
			
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
    
	/**
	 * Inflates the radio controls into the music_controls stub, wires the buttons, themes the
	 * action bar, and restores saved track-info, title and progress state. It then does one of
	 * three things. It asks the playlist manager to load the saved playlist, builds the playlist
	 * from resources when expansion is not possible, or, when the manager is already busy, only
	 * restores flags and progress.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
			
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
			
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id, so the control views keep their own ids.
			stub.setInflatedId(View.NO_ID);

			View stubView = stub.inflate();
			
			if (stubView != null) {
				TextView textView = (TextView) stubView.findViewById(R.id.track_title);
				
				if (textView != null) {
					int color;
					
					// parseColor may throw IllegalArgumentException, in which case the title keeps
					// its default color.
					try {
						color = ColorParser.parseColor("#bebebe");
						
						textView.setTextColor(color);
					} catch (IllegalArgumentException ex) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		Analytics.init(this);
		
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
		
        if (actionBar != null) {
	        ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getSetting(this, "list"));
	        ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.loadResourceBitmap(backgroundImage, getResources(), R.drawable.radio48497_background_image);
		}
		
		View background = findViewById(R.id.background_frosting);
	    
		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}
		
		// Set from the saved "GettingTrackInfo" item, so a fetch interrupted by recreation also
		// forces the zero age limit below.
		boolean trackInfoPending = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			trackInfoPending = pendingTrackItem != null;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null) {
	        	setTrackTitle(statusText);
        	}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		restorePending = false;
		
		boolean loadingOrExpanding = Radio48497_PlaylistManager.isLoadingOrExpanding(this);
		
		if (!loadingOrExpanding) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio48497_track_types, R.array.Radio48497_track_files);
    		
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// One day: 24 × 60 × 60 × 1000 = 86,400,000 ms. It drops to 0 while track info is
				// shown or pending.
				long maxCacheAge = 24 * 60 * 60 * 1000;
				
				if (showingTrackInfo || trackInfoPending) {
					maxCacheAge = 0;
				}
				
				loadPlaylist(maxCacheAge);
	        } else {
	        	// Not expandable, so the playlist is built directly from the four resource arrays
	        	// and shown without going through the manager.
	        	playlist = new PlaylistExpander(this)
	        		.setKey("Radio48497/radio_playlist_310943_315366_48497")
	        		.setResources(this,
	        				R.array.Radio48497_track_files,
	        				R.array.Radio48497_track_titles,
	        				R.array.Radio48497_track_descriptions,
	        				R.array.Radio48497_track_types
	        		)
	        		.setSource(PlaylistSource.AUTOMATIC)
	        		.setPlaylistMode(getPlaylistMode())
	        		.setRepeatMode(RepeatMode.OFF)
	        		.setOwner(getClass().getName())
	        		.build();

		        refreshList(listView);
	        }
    	} else {
    		// After recreation the saved flags are kept, and only a fresh start recomputes them.
    		// An expansion already in progress gets its progress indicator back.
    		if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this, R.array.Radio48497_track_types, R.array.Radio48497_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		
			boolean expanding = Radio48497_PlaylistManager.isExpanding(this);
			
			if (expanding) {
				showRefreshProgress();
			}
    	}
		
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
	    ActivityTracker.onCreate(this);
	    
	    ServiceHelper.init(this);
	    
	    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
     	Display display = wm.getDefaultDisplay();
     	
     	if (display != null) {
     		lastRotation = display.getRotation();
     	}
	}

	/**
	 * Menu item ids store the row position, not the playlist index, so onContextItemSelected adds
	 * listOffset again. Nothing is added when there is no playlist or the index is invalid, and
	 * the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo listInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int selected = listInfo.position + listOffset;
		
		Playlist playlist = this.playlist;
		
		if (playlist != null && playlist.isValidIndex(selected)) {
			AudioItem item = playlist.getItem(selected);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				
				menu.add(Radio48497.MENU_TRACK_INFO, listInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && isPhoneAvailable()) {
				menu.add(Radio48497.MENU_SET_RINGTONE, listInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationAllowed) {
				menu.add(Radio48497.MENU_SET_NOTIFICATION, listInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmAllowed) {
				menu.add(Radio48497.MENU_SET_ALARM, listInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareAllowed) {
				menu.add(Radio48497.MENU_SHARE, listInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu group ids
	private static final int MENU_SET_RINGTONE = 1;
	private static final int MENU_SET_NOTIFICATION = 2;
	private static final int MENU_SET_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_DOWNLOAD_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PLAY_PODCAST_OLD = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_CLEAR_CACHE_ICON = 18;
	private static final int MENU_CLEAR_CACHE = 19;

	/**
	 * The track-info case inflates a fresh view and keeps it in trackInfoView for onPrepareDialog
	 * and onSaveInstanceState. The getting-info dialog is indeterminate, and CancelLoadListener
	 * handles its cancellation.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		
		switch (dialogId) {
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
					.setOnCancelListener(new ResetFlagOnCancelListener(this))
					.create();
			
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setOnCancelListener(new CancelLoadListener(this));
			
			break;
		case DIALOG_ABOUT:
			dialog = DialogFactory.createDialog(this);
			
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			
			break;
		}
		
		return dialog;
	}
	
	/**
	 * The refresh item stays only when needRefreshAction is set, and a remembered progress request
	 * is replayed now that the item exists. When sharing is enabled, the share provider gets an
	 * intent built at menu creation time.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
       	MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (showShareAction) {
        	MenuItem shareItem = menu.findItem(R.id.share);
            
            if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				
				shareProvider.setShareHistoryFileName("share_history.xml");
				
				Intent shareIntent = createShareIntent();
				
				shareProvider.setShareIntent(shareIntent);
            }
        } else {
        	menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
				showRefreshProgress();
            }
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track-info loader, forgets the pending item and the service reference, and
	 * detaches the drawables from the background image.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		
		TrackInfoLoader trackInfoTask = this.trackInfoTask;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			
			this.trackInfoTask = null;
		}
		
		pendingTrackItem = null;
		
		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
		    backgroundImage.setBackgroundDrawable(null);
			
			backgroundImage = null;
		}
	}
    
	/**
	 * Negative playlist indices are ignored; the superclass is called in every case.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		int directPosition = listOffset + position;
		
		if (directPosition >= 0) {
			playTrack(directPosition);
			
			Analytics.trackEvent("Radio", "Play", "Radio48497");
		}
		
		super.onListItemClick(l, v, position, id);
	}
    
    /**
     * Any case that leaves handled false lets ActionBarHelper and then the superclass try the
     * item. The repeat choices count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
    	switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                
                startService(intent);
            }
            
            handled = true;
            
            break;
        // The list position is saved first so the list can be restored after the expanded playlist
        // replaces it.
        case R.id.refresh:
			saveListPosition();
			
			expandPlaylist();
			
			Analytics.trackEvent("Radio", "Refresh", "Radio48497");
			Analytics.trackEvent("Radio", "Refresh", null);
			
			handled = true;
			
			break;
		case R.id.share:
			startActivity(createShareIntent());

			handled = true;
			
			break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				
				handled = true;
			}
			
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				
				handled = true;
			}
			
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				
				handled = true;
			}
			
			break;
		case R.id.goto_current_track:
        	if (playlist != null) {
        		AudioService as = audioService;
        	}
        	
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	
        	handled = true;
        	
            break;
        }
    	
    	if (!handled) {
    		if (ActionBarHelper.onMenuItemSelected(this, item)) {
    			handled = true;
    		}
    	}
    	
    	if (!handled) {
    		handled = super.onOptionsItemSelected(item);
    	}
    	
        return handled;
    }

    /**
     * Saves the scroll position and player state every time the screen pauses.
     */
    @Override
    protected void onPause() {
		ActivityTracker.onPause(this);
		
		super.onPause();
		
    	saveListPosition();

		retainingInstance = false;
    }
    
	/**
	 * For the track-info dialog, artist, album, year, shoutcast and description each show their
	 * heading, line and text only when non-empty, and an empty title shows track_has_no_title. For
	 * the progress dialog, a loader is chosen by item kind and started.
	 */
	@Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
    	super.onPrepareDialog(dialogId, dialog);
    	
    	if (dialogId == DIALOG_TRACK_INFO) {
    		if (showingTrackInfo) {
    			View v = trackInfoView;
	    		
	    		if (v != null) {
	    			TextView textView;
		    		View artistHeading;
		    		View artistLine;
		    		TextView artistView;
		    		View yearHeading;
		    		View yearLine;
		    		TextView yearView;
		    		View shoutcastHeading;
		    		View shoutcastLine;
		    		TextView shoutcastView;
		    		View descriptionHeading;
		    		View descriptionLine;
		    		TextView descriptionView;
	    			
		    		textView = (TextView) v.findViewById(R.id.title_text);
		    		
		    		if (textView != null) {
		    			if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
		    				textView.setText(trackInfoTitle);
		    			} else {
		    				textView.setText(getString(R.string.track_has_no_title));
		    			}
		    		}

		    		artistHeading = v.findViewById(R.id.artist_heading);
		    		artistLine = v.findViewById(R.id.artist_line);
		    		artistView = (TextView) v.findViewById(R.id.artist_text);
		    		
	    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	    				if (artistHeading != null) {
	    					artistHeading.setVisibility(View.VISIBLE);
	    				}
	    				
	    				if (artistLine != null) {
	    					artistLine.setVisibility(View.VISIBLE);
	    				}
	    				
	    				if (artistView != null) {
		    				artistView.setText(trackInfoArtist);
		    				artistView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if (artistHeading != null) {
	    					artistHeading.setVisibility(View.GONE);
	    				}
	    				
	    				if (artistLine != null) {
	    					artistLine.setVisibility(View.GONE);
	    				}
	    				
	    				if (artistView != null) {
		    				artistView.setVisibility(View.GONE);
	    				}
	    			}

		    		View albumHeading = v.findViewById(R.id.album_heading);
		    		View albumLine = v.findViewById(R.id.album_line);
		    		TextView albumView = (TextView) v.findViewById(R.id.album_text);
		    		
	    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	    				if (albumHeading != null) {
	    					albumHeading.setVisibility(View.VISIBLE);
	    				}
	    				
	    				if (albumLine != null) {
	    					albumLine.setVisibility(View.VISIBLE);
	    				}
	    				
	    				if (albumView != null) {
		    				albumView.setText(trackInfoAlbum);
		    				albumView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if (albumHeading != null) {
	    					albumHeading.setVisibility(View.GONE);
	    				}
	    				
	    				if (albumLine != null) {
	    					albumLine.setVisibility(View.GONE);
	    				}
	    				
	    				if (albumView != null) {
		    				albumView.setVisibility(View.GONE);
	    				}
	    			}
	    			
	    			yearHeading = v.findViewById(R.id.year_heading);
					yearLine = v.findViewById(R.id.year_line);
					yearView = (TextView)v.findViewById(R.id.year_text);
		    		
	    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
	    				if (yearHeading != null) {
	    					yearHeading.setVisibility(View.VISIBLE);
	    				}
	    				
	    				if (yearLine != null) {
	    					yearLine.setVisibility(View.VISIBLE);
	    				}
	    				
	    				if (yearView != null) {
		    				yearView.setText(trackInfoYear);
		    				yearView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if (yearHeading != null) {
	    					yearHeading.setVisibility(View.GONE);
	    				}
	    				
	    				if (yearLine != null) {
	    					yearLine.setVisibility(View.GONE);
	    				}
	    				
	    				if (yearView != null) {
		    				yearView.setVisibility(View.GONE);
	    				}
	    			}

		    		shoutcastHeading = v.findViewById(R.id.shoutcast_heading);
		    		shoutcastLine = v.findViewById(R.id.shoutcast_line);
					shoutcastView = (TextView) v.findViewById(R.id.shoutcast_text);
		    		
	    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	    				if (shoutcastHeading != null) {
	    					shoutcastHeading.setVisibility(View.VISIBLE);
	    				}
	    				
	    				if (shoutcastLine != null) {
	    					shoutcastLine.setVisibility(View.VISIBLE);
	    				}
	    				
	    				if (shoutcastView != null) {
		    				shoutcastView.setText(trackInfoShoutcast);
		    				shoutcastView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if (shoutcastHeading != null) {
	    					shoutcastHeading.setVisibility(View.GONE);
	    				}
	    				
	    				if (shoutcastLine != null) {
	    					shoutcastLine.setVisibility(View.GONE);
	    				}
	    				
	    				if (shoutcastView != null) {
		    				shoutcastView.setVisibility(View.GONE);
	    				}
	    			}
	    			
	    			descriptionHeading = v.findViewById(R.id.description_heading);
		    		descriptionLine = v.findViewById(R.id.description_line);
		    		descriptionView = (TextView)v.findViewById(R.id.description_text);
		    		
		    		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	    				if (descriptionHeading != null) {
	    					descriptionHeading.setVisibility(View.VISIBLE);
	    				}
	    				
	    				if (descriptionLine != null) {
	    					descriptionLine.setVisibility(View.VISIBLE);
	    				}
	    				
	    				if (descriptionView != null) {
		    				descriptionView.setText(trackInfoDescription);
		    				descriptionView.setVisibility(View.VISIBLE);
		    				
		    				// Posted to the ScrollView so the scroll runs after the dialog's views
		    				// are laid out.
		    				ScrollView sv = (ScrollView)v.findViewById(R.id.scrollview);
		    				
		    				if (sv != null) {
			    				sv.post(new TrackScrollRunnable(this, sv));
		    				}
	    				}
		    		} else {
	    				if (descriptionHeading != null) {
	    					descriptionHeading.setVisibility(View.GONE);
	    				}
	    				
	    				if (descriptionLine != null) {
	    					descriptionLine.setVisibility(View.GONE);
	    				}
	    				
	    				if (descriptionView != null) {
		    				descriptionView.setVisibility(View.GONE);
	    				}
		    		}
	    		}
    		}
		} else if (dialogId == DIALOG_GETTING_TRACK_INFO) {
			AudioItem trackItem = pendingTrackItem;
    		
			if (trackItem != null) {
	    		// Live streams use RemoteFetchTask on the URI, asset items use MetadataLoadTask on
	    		// an asset file descriptor, and other items use LocalFetchTask on the URI. Each
	    		// loader is stored in trackInfoTask so onDestroy can cancel it.
	    		boolean isStream = trackItem.getType().isLiveStream();
	    		
	    		if (isStream) {
	    			this.pendingTrackItem = trackItem;
	    			
	    			StreamInfoHandler infoHandler = new StreamInfoHandler(this, trackItem);
	    			
	    			RemoteFetchTask task = new RemoteFetchTask(infoHandler);
	    			
		    		this.trackInfoTask = task;
		    		
		    		task.execute(trackItem.getUri());
	    		} else {
	    			this.pendingTrackItem = trackItem;
	    			
	    			MediaMetadataHandler metadataHandler = new MediaMetadataHandler(this, trackItem);
	    			
	    			if (trackItem.isAsset()) {
		    			MetadataLoadTask task = new MetadataLoadTask(metadataHandler);
		    			
			    		this.trackInfoTask = task;
			    		
			    		try {
			        		String fileName = trackItem.getUri();
			        		
			        		String folder = this.playlist != null ? this.playlist.getFolder() : null;
			        		
		    				// A non-empty playlist folder is prefixed; for example, folder "music"
		    				// and URI "a.mp3" open the asset "music/a.mp3".
		    				if (folder != null && !"".equals(folder)) {
			        			fileName = folder + "/" + fileName;
			        		}
		    				
	    					AssetManager am = getAssets();
	    					
	    					AssetFileDescriptor afd = am.openFd(fileName);
	    					
	    					task.execute(afd);
			    		} catch (IOException ex) {
			    			ex.printStackTrace();
			    			
			    			trackInfoTask = null;
			    			
			    			pendingTrackItem = null;
			    			
		                	Handler handle = this.handler;
		                	
		                	if (handle != null) {
		                		handle.post(new Radio48497_TrackInfoErrorRunnable(this, trackItem));
		                	}
			    		}
	    			} else {
	    				LocalFetchTask task = new LocalFetchTask(metadataHandler);
	    				
			    		this.trackInfoTask = task;
			    		
    		    		task.execute(trackItem.getUri());
	    			}
	    		}
    		} else {
				// With no pending item, the failure is reported through a posted runnable and an
				// analytics event.
				Handler handle = this.handler;
				
				if (handle != null) {
					handle.post(new UnableToGetTrackInfoRunnable(this));
				}
				
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
    		}
    	} else if (dialogId == DIALOG_ABOUT) {
    		DialogFactory.prepareDialog(dialog);
    	}
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When expandable, a finished expansion is run again and a saved playlist is reloaded with the
     * one-day age limit; other statuses change nothing.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
    	if (playlistExpandable) {
	    	ActivityTracker.onRestart();
	    	
	    	PlaylistStatus status = Radio48497_PlaylistManager.getStatus(this);
	    	
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	} else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(24 * 60 * 60 * 1000);
	    	}
    	}
    }

	/**
	 * The list state is only stored here; onResume applies it once the list is set up.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}
    
    @Override
    protected void onResume() {
		super.onResume();
		
		Parcelable listState = this.listState;
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			
			this.listState = null;
		}
		
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The track-info scroll offset is read from the live ScrollView and written only while the
	 * dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo) {
			View v = trackInfoView;
			
			if (v != null) {
				v = v.findViewById(R.id.scrollview);
				
				if (v != null) {
					trackInfoScrollY = v.getScrollY();
					
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * bindRequested keeps bindService from running twice when onStart repeats without an onStop,
	 * and both services are bound together. Each receiver is registered only when its field is
	 * null, which matches the unregister-and-null in onStop. updatePlayback then refreshes the
	 * controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        
        playerType = PodcastPreferences.getPlayerType(this);
        
        if (!serviceBound) {
	        if (!bindRequested) {
	        	bindRequested = true;

	        	Intent intent = new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, this, AudioService.class);
	        	
	        	intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
	        	
	        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	        }
        }
        
        if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		
			audioServiceReceiver = new AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
    		        
        if (ringtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

        if (playlistManagerReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
        
       	updatePlayback();
       	
  		Analytics.startSession(this, "Radio");
	}

	/**
	 * Saves the playlist when it is expandable, unless the manager is already saving or expanding.
	 * It then undoes onStart by cancelling the sync task, unbinding both services and
	 * unregistering the three receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Radio48497_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			
			serviceBound = false;
			bindRequested = false;
		}
		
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
        
        // Nulling the cached views makes the next updatePlayback or broadcast look them up again
        // and rewrite the title.
        trackTitleView = null;
		
		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
		
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio48497 radio;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling on this screen.
		}
	}

    /**
     * Every action is ignored unless this screen's playlist is the one the service is playing.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio48497 radio;

		public AudioServiceReceiver(Radio48497 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (radio.isPlaylistActive()) {
				if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action)) {
					String s = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
					intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);

					// The STATE extra must name a PlayerState constant; Enum.valueOf throws on a
					// null or unknown name.
					PlayerState state = PlayerState.valueOf(s);

					switch (state) {
						case Playing:
							radio.updatePlayback();
							radio.updatePlayPauseButtons(true);

							if (radio.timeBlinker != null) {
								if (radio.timeCurrentView != null) {
									radio.timeBlinker.stop();
									radio.timeCurrentView.setVisibility(View.VISIBLE);
								}
							}

							break;
						case Paused:
							radio.updatePlayPauseButtons(false);

							if (radio.timeBlinker != null) {
								radio.timeBlinker.start();
							}

							break;
						// Resets the seek bar and the time, and blanks the title unless it already
						// shows no_track.
						case Stopped:
							if (radio.seekBar == null) {
								radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
							}

							if (radio.seekBar != null) {
								radio.seekBar.setProgress(0);
							}

							radio.setTimeText("0:00");
							radio.updatePlayPauseButtons(false);

							if (radio.timeBlinker != null) {
								if (radio.timeCurrentView != null) {
									radio.timeBlinker.stop();
									radio.timeCurrentView.setVisibility(View.VISIBLE);
								}
							}

							if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
								radio.setTrackTitle("");
							}

							break;
						// Shows the pause button and resets the time as soon as preparation
						// starts, before playback begins.
						case Preparing:
							if (radio.audioService != null) {
								radio.setTrackTitle(radio.audioService.getNowPlayingText());
							}

							radio.updatePlayPauseButtons(true);

							if (radio.timeBlinker != null) {
								if (radio.timeCurrentView != null) {
									radio.timeBlinker.stop();
									radio.timeCurrentView.setVisibility(View.VISIBLE);
								}
							}

							if (radio.seekBar != null) {
								radio.seekBar.setProgress(0);
							}

							radio.setTimeText("0:00");

							break;
						default:
							break;
					}

					// Rows are redrawn after every state change, so each row reflects the new
					// state.
					BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar moves only if an earlier Stopped broadcast has found it; the
					// time label is updated in either case.
					if (radio.seekBar != null) {
						int progress = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);

						radio.seekBar.setProgress(progress);

						radio.setTimeText(DurationFormat.formatDuration(progress));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);

						radio.setTimeText(DurationFormat.formatDuration(position));
					}
				} else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String s = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");

					// Empty text becomes no_track. Text that arrives while the player is stopped
					// is blanked when the title shows something other than no_track, matching the
					// Stopped branch.
					if (s == null || s.length() == 0) {
						s = radio.getString(R.string.no_track);
					} else if (radio.audioService != null) {
						if (radio.audioService.getState() == PlayerState.Stopped) {
							if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
								s = "";
							}
						}
					}

					radio.setTrackTitle(s);
				} else if ("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action)) {
					//nothing to do here
				} else if ("com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action)) {
					String textMessage = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");
					if (textMessage != null) {
						radio.setTrackTitle(textMessage);
					}
				}
			}
		}
	}

    public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio48497 radio;

		public PlaylistManagerReceiver(Radio48497 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// serviceTakesList is judged against the old playlist, before radio.playlist is
				// replaced below. It is true when the service has no playlist or its playlist is
				// current for this screen's old one. It can only be true when audioService was
				// non-null here.
				boolean serviceTakesList = false;

				if (radio.audioService != null) {
					Playlist servicePlaylist = radio.audioService.getPlaylist();
					serviceTakesList = servicePlaylist == null || servicePlaylist.isSamePlaylist(radio.playlist);
				}

				// Repeat is reset to OFF on each new playlist, while the playlist mode carries
				// over from getPlaylistMode, which is evaluated before the swap.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();

				Playlist newListObj = Radio48497_PlaylistManager.getCurrentPlaylist();
				if (newListObj != null) {
					radio.playlist = newListObj;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					Radio48497.syncPlaylist(radio, radio.playlist);
					radio.refreshList(radio.getListView());
					// Saved right after loading; the expansion path instead relies on
					// SAVE_AFTER_EXPANDING.
					radio.savePlaylist();

					if (serviceTakesList) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}

					radio.updatePlayback();

					// Matches the Paused branch of AudioServiceReceiver: the time blinks while paused.
					if (radio.audioService != null && radio.isPlaylistActive()) {
						PlayerState playerState = radio.audioService.getState();

						if (playerState == PlayerState.Paused) {
							if (radio.timeBlinker != null) {
								radio.timeBlinker.start();
							}
						}
					}
				}
			} else if ("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A load failure falls back to expanding the playlist from the resource arrays.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean serviceTakesList = false;

				if (radio.audioService != null) {
					Playlist servicePlaylist = radio.audioService.getPlaylist();
					serviceTakesList = servicePlaylist == null || servicePlaylist.isSamePlaylist(radio.playlist);
				}

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();

				Playlist newListObj = Radio48497_PlaylistManager.getCurrentPlaylist();
				if (newListObj != null) {
					radio.playlist = newListObj;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);

					Radio48497.syncPlaylist(radio, radio.playlist);
					radio.refreshList(radio.getListView());

					if (serviceTakesList) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
				}

				// Progress is hidden even when the manager provided no playlist.
				radio.hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				//nothing to do here
			} else if ("com.mivorio.dev315366.app310943.Radio48497.PlaylistManager.broadcast.ERROR".equals(action)) {
				String s = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");
				if (s != null) {
					// STATUS must name a PlaylistStatus constant, and only ERROR_EXPANDING hides
					// the progress.
					PlaylistStatus status = PlaylistStatus.valueOf(s);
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

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
	 * Neither action changes the screen.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio48497 radio;
		
		public SetRingtoneReceiver(Radio48497 radio) {
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
