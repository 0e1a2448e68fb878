/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives playback through
 * AudioService. The activity binds AudioService and AudioCacheService and registers three
 * broadcast receivers in onStart, then releases them in onStop. An expandable playlist is not
 * built in place: the activity starts Radio48490_PlaylistManager to load, expand or save it, and
 * PlaylistManagerReceiver installs the result and hands it to the service. Many handlers first
 * compare the activity's playlist with the service's through isPlaybackActive, so events about
 * another playlist leave this screen alone. Track details come from a background fetch started
 * when the progress dialog is prepared, and they fill a second dialog.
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

public class Radio48490 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * When true, onCreate asks for a saved playlist with a one-day maximum age (86400000 ms = 24
	 * h), unless track info is being shown or fetched. Otherwise it passes 0.
	 */
	private static boolean autoLoad = true;
	/**
	 * One instance shared by every activity instance. onCreate only reads its "list" setting for
	 * the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper(); 
	
	/**
	 * Holds the refresh item only while needRefreshAction kept it in the menu; it is null before
	 * the menu exists and after the item is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that refresh progress should appear but no menu item exists yet. onCreateOptionsMenu
	 * shows the spinner once the item exists. Saved across recreation as
	 * "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
	 * playlists, whose contents come from the playlist manager.
	 */
	private boolean needRefreshAction;

	/**
	 * The playlist shown in the list. It is replaced wholesale when the playlist manager reports a
	 * loaded or expanded playlist, and it is compared with the service's playlist to tell whether
	 * playback belongs to this screen.
	 */
	Playlist playlist;
	/**
	 * True when the track resources describe a playlist that must be expanded by
	 * Radio48490_PlaylistManager instead of being built directly; it controls saving in onStop and
	 * reloading in onRestart.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * Added to list row positions to get playlist indexes. At 0, row 5 is track 5.
	 */
	private int listOffset;

	private TextView trackTitleView;
	private ImageView backgroundImage;		
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Carries the list scroll state from onRestoreInstanceState to onResume, which applies it once
	 * and clears it.
	 */
	private Parcelable listState;

	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing so
	 * onSaveInstanceState can store it.
	 */
	String statusText;

	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;

	private PlaylistManagerReceiver playlistReceiver;
	
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once, and later onStart
     * calls reuse it.
     */
    int themeId = -1;

	/**
	 * Re-read from the podcast preferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	
    /**
     * One toast reused for every message, so a quick second toggle replaces the text instead of
     * queuing another toast.
     */
    private Toast toast = null;
    
    /**
     * The same connection object must be passed to bindService and unbindService, which is why it
     * is created once in the constructor.
     */
    private ServiceConnection audioServiceConnection;
    /**
     * onStop unbinds when this or bindRequested is set, then clears both.
     */
    boolean serviceBound = false;
    /**
     * Set when a bind is issued, so onStart does not bind twice before the connection reports
     * back.
     */
    private boolean bindRequested = false;
	

    //==========Context Menu==========//
	private boolean ringtoneMenuEnabled = false;
	/**
	 * These flags gate both the entries added in onCreateContextMenu and the handling in
	 * onContextItemSelected, so turning one off removes the action in both places.
	 */
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean contextShareEnabled = true;
    
	//==========Options Menu==========//
	private boolean shareMenuVisible = false;

	/**
	 * Looked up lazily and set to null in onStop, so receivers check it before use.
	 */
	SeekBar seekBar;
	/**
	 * Found on first use by setCurrentTimeText; it also hosts the delayed positionUpdater posts.
	 */
	TextView timeCurrentView;
	/**
	 * Started when the player is paused and stopped in the Preparing, Playing and Stopped states.
	 */
	DelayedRunner timeBlinker;

	//==========Track Info==========//
    private View trackInfoView;
    /**
     * The item whose details are wanted. It must be set before
     * showDialog(TRACK_INFO_PROGRESS_DIALOG), because onPrepareDialog reads it to start the fetch.
     * It is saved as "GettingTrackInfo" so the fetch can restart after recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running detail fetch; onDestroy cancels it so no result lands on a destroyed activity.
     */
    TrackInfoLoader trackInfoTask;
    /**
     * The fields from here to trackInfoDescription are filled by the fetch callbacks and shown by
     * dialog 2; each null or empty field hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the details dialog, saved while it is showing and re-applied by
     * ScrollPositionRestorer after layout.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio48490_PlaylistCacheSyncTask cacheSyncTask;

	TrackInfoLoader backgroundTask;

	/**
	 * The bound cache service, or null while unbound. Context-menu actions fall back to starting
	 * the service with an intent when it is null.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;

	//==========Set Ringtone==========//
	private SetRingtoneReceiver ringtoneReceiver;
	
	private ServiceConnection cacheServiceConnection;

	boolean pendingRestore = false;
	/**
	 * Used to post fallbacks from onPrepareDialog, so they run after the current dialog setup
	 * returns.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	  
	/**
	 * Builds the service connections and runnables once per instance. unbindService needs the same
	 * connection object that bindService received.
	 */
	public Radio48490() {
		audioServiceConnection = new AudioServiceConnection(this);
		cacheServiceConnection = new Radio48490_CacheServiceConnection(this);
		timeBlinker = new DelayedRunner(new BlinkRunnable(this));
		positionUpdater = new Radio48490_PlaybackProgressTask(this);
	}
	
	/**
	 * When set, the next refreshListAdapter with a playlist and a bound service may start track 0;
	 * the flag is cleared after that check.
	 */
	boolean resumePending;

	//==========Lifecycle==========//
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);

      // The controls stub is optional in the layout; when present it is filled with
      // radio_controls.
      ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
      if (viewStub != null) {
      	viewStub.setLayoutResource(R.layout.radio_controls);
      	// The inflated view keeps the id from its own layout.
      	viewStub.setInflatedId(View.NO_ID);
      	View v = viewStub.inflate();
      	// A failed inflation hides the stub instead of leaving an empty placeholder.
      	if (v == null) {
      		viewStub.setVisibility(View.GONE);
      	} else {
      		TextView trackTitleView = (TextView)v.findViewById(R.id.track_title);
      		if (trackTitleView != null) {
      			try {
      				trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
      			} catch (IllegalArgumentException e) {
      			// Keep the default color if the value can't be parsed.
      			}
      		}
      		
      	}
      }

      // Each button is looked up once and wired to onClick; a layout without that button leaves
      // the field null and it is skipped.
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

		// Resolved only on first creation of this instance; a value already set is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getSetting(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Long-pressing a row now calls onCreateContextMenu with the row's adapter position.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadResourceBitmap(backgroundImage, getResources(), R.drawable.radio48490_background_image);
		}
		
		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			// A half-transparent dark ARGB color laid over the background image.
			frost.setBackgroundColor(0x7f333333);
		}
		
		// True when a saved bundle carries an item whose details were being fetched; it forces a
		// max age of 0 for the playlist load below.
		boolean fetchingTrackInfo = false;
		// Keys here mirror those written in onSaveInstanceState; a renamed key on one side
		// silently restores defaults.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				fetchingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Only a saved non-null status text replaces the title; otherwise the layout default
			// stays.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		resumePending = false;

		// When the manager is not busy, decide the source now. While it is loading or expanding,
		// the outcome arrives later by broadcast to PlaylistManagerReceiver.
		if (!Radio48490_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio48490_track_types, R.array.Radio48490_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: autoLoad true, no details dialog and no pending fetch give 86400000 ms;
				// any of those false gives 0.
				long maxAgeMillis = autoLoad && !showingTrackInfo && !fetchingTrackInfo ? 86400000 : 0;
				loadPlaylist(maxAgeMillis);
			} else {
                // A non-expandable playlist is built synchronously from the string-array resources
                // and shown at once, without the manager.
                PlaylistExpander gen = new PlaylistExpander(this);
                playlist = gen
                    .setKey("Radio48490/radio_playlist_310943_315366_48490")
                    .setResources(this, R.array.Radio48490_track_files, R.array.Radio48490_track_titles, R.array.Radio48490_track_descriptions, R.array.Radio48490_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                refreshListAdapter(listView);
			}
		} else {
			// With no bundle the flags are computed fresh; with one, they were already restored
			// above and are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio48490_track_types, R.array.Radio48490_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Expanding shows progress; if the menu is not built yet, this only sets
			// refreshInProgress.
			if (Radio48490_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);

		// Remember the initial display rotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService service = audioService;
		
		// Cancelling with interrupt stops a fetch still running for a dialog that will never show.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		
		audioService = null;

		// Dropping the drawables lets the large background bitmap be released with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The position is stored before the activity leaves the screen, so refreshListAdapter can
		// scroll back to it later.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The restored state is applied once and cleared, so a later onResume does not jump the
		// list back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The state is kept in the field as well as the bundle, so an onResume without recreation
		// can also re-apply it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the view only while the details dialog is showing;
		// otherwise the last stored value is written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on return. An EXPANDED status triggers a new
		// expansion, SAVED reloads with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio48490_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlayerType(this);

		// Both services are bound together, and only once until onStop clears the flags.
		if ((!serviceBound) && (!bindRequested) ) {
			bindRequested = true;
	        Intent intent = new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, this, AudioService.class);
	        intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
	        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
	    }

		// A receiver is created and registered only when none is held. onStop unregisters and
		// nulls each one, so the next onStart registers afresh.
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

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Brings the controls up to date if the service is already connected; otherwise the
		// connection callback does it later.
		refreshNowPlaying();
		
	    Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on leaving unless the manager is already saving or expanding it,
		// so two writes of the same file do not overlap.
		if (playlistExpandable && !Radio48490_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding runs whenever a bind was issued, even if the connection never reported back.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			unbindService(cacheServiceConnection);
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// These views are dropped, so the next use looks them up again. A null trackTitleView also
		// lets refreshNowPlaying rewrite the title.
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and the pending flag so a restarted activity does not show stale
		// progress.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	//==========Activity Results==========//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//==========Dialogs==========//

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog is created once by the framework and then re-prepared by onPrepareDialog on
		// every showDialog call.
		Dialog dialog;
		// Dialog ids: 0 is built by DialogFactory, 2 is track info, 3 (TRACK_INFO_PROGRESS_DIALOG)
		// is the fetch progress dialog.
		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case 2:
				// The inflated view is kept in a field, because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio48490_DismissFlagClickListener(this))
						.setOnCancelListener(new Radio48490_DismissFlagCancelListener(this))
						.create();
				break;
			case TRACK_INFO_PROGRESS_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes through Radio48490_CancelTaskDialogListener
				// with this activity.
				progressDialog.setOnCancelListener(new Radio48490_CancelTaskDialogListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The details are written only while showingTrackInfo is set. Each optional section
			// below follows one rule: a non-empty value shows its heading, line and text, and a
			// null or empty value hides all three.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// A missing or empty title shows the track_has_no_title text instead of a
						// blank line.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll restore is posted so it runs after the new text has been laid
						// out; scrolling earlier would be clamped to the old content height.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollPositionRestorer(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			// Preparing the progress dialog is what starts the fetch. Live streams use
			// RemoteFetchTask on the URI, assets use MetadataLoadTask on an asset file descriptor,
			// and other items use LocalFetchTask on the URI.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					pendingTrackInfoItem = item;
					StreamInfoCallback streamInfoCallback = new StreamInfoCallback(this, item);
					RemoteFetchTask streamInfoTask = new RemoteFetchTask(streamInfoCallback);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					Radio48490_TrackInfoMetadataCallback trackInfoCallback = new Radio48490_TrackInfoMetadataCallback(this, item);
					if (item.isAsset()) {
						MetadataLoadTask assetTask = new MetadataLoadTask(trackInfoCallback);
						trackInfoTask = assetTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "music" and file "a.mp3" open "music/a.mp3"; a null
							// or empty folder opens "a.mp3" at the assets root.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio48490_ShowTrackInfoFallback(this, item));
							}
						}
					} else {
						LocalFetchTask urlTask = new LocalFetchTask(trackInfoCallback);
						trackInfoTask = urlTask;
						urlTask.execute(item.getUri());
					}
				}
			} else {
				// No item means there is nothing to fetch; the posted runnable handles the dialog
				// and an analytics error event is logged.
				if (uiHandler != null) {
					uiHandler.post(new MissingTrackInfoRunnable(this));
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	//==========View Visibility==========//

	private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
		// The mode goes to both copies of the playlist, because the activity and the service may
		// hold different Playlist objects.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		// Persisted under "PLAYLIST_MODE" in the shared "...AudioActivity" preferences file,
		// separate from the activity's own getPreferences file used for list position.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		// The options menu passes null here, so a menu choice changes the mode without a toast;
		// the on-screen toggle passes text.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The service and the local playlist both receive the mode, and it is persisted as
	 * "REPEAT_MODE" in the same preferences file as the playlist mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		AudioService service = audioService;
		if (service != null) {
			service.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void showToast(String toastText) {
		// Null or empty text shows nothing. The toast is built on first use and afterwards only
		// has its text replaced.
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * True only when the service is connected and the activity has a playlist that isSamePlaylist
	 * accepts as the service's. Receivers and buttons use it to ignore playback of another
	 * playlist.
	 */
	final boolean isPlaybackActive() {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			return playlist.isSamePlaylist(servicePlaylist);
		}
		return false;
	}

	/**
	 * Play and pause are shown as opposites. A playing state is shown as paused when the service
	 * is playing some other playlist, so the user can start this one.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean buttonIsPlaying = isPlaying;
		if (isPlaying && !isPlaybackActive()) {
			buttonIsPlaying = false;
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (buttonIsPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (buttonIsPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	// True if the track with this URI has a cached file that exists.
	boolean isCached(String uri) {
		// Empty or null URIs return false without touching the cache service.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	//==========View Clicks==========//
	
	@Override
	public void onClick(View v) {
		if (v == null)
			return;

		int id = v.getId();

		// Play hands this playlist to the service before starting it, so the service plays from
		// the activity's current index, or index 0 when there is no playlist.
		if (id == R.id.play) {
			AudioService service = audioService;
			if (service != null) {
				service.setPlaylist(playlist);
				service.refreshPlaylist();
				Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
				int trackIndex = 0;
				if (playlist != null) {
					trackIndex = playlist.getCurrentIndex();
				}
				intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
				startService(intent);
				
			    Analytics.trackEvent("Radio", "Play", "Radio48490");

			}
		} else if (id == R.id.pause) {
			AudioService service = audioService;
			if (service != null) {
				Intent pauseIntent = new Intent(service.getPauseAction(), null, this, service.getClass());
	            startService(pauseIntent);
			}
		} else if (id == R.id.stop) {
			AudioService service = audioService;
			if (service != null) {
				Intent stopIntent = new Intent(service.getStopAction(), null, this, service.getClass());
	            startService(stopIntent);
			}
		} else if (id == R.id.prev) {
			// While this playlist is playing, previous and next go to the service; otherwise only
			// the local selection moves and the list is redrawn to show it.
			if (isPlaybackActive()) {
				AudioService service = audioService;
				if (service != null) {
					Intent prevIntent = new Intent(service.getPreviousAction(), null, this, service.getClass());
					startService(prevIntent);
				}
			} else {
				if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
			        if (adapter != null) {
			            adapter.notifyDataSetChanged();
			        }
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlaybackActive()) {
				AudioService service = audioService;
				if (service != null) {
					Intent prevIntent = new Intent(service.getNextAction(), null, this, service.getClass());
					startService(prevIntent);
				}
			} else {
				if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
			        if (adapter != null) {
			            adapter.notifyDataSetChanged();
			        }
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// SEQUENTIAL switches to SHUFFLE, and any other mode switches back to SEQUENTIAL.
			PlaylistMode playlistMode = getPlaylistMode();
			if (playlistMode == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With no playlist the
			// current mode counts as OFF, so the first tap turns on single-track repeat.
			RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
			}
		}
	}

	//==========Playlist==========//

	final void expandPlaylist() { 
		// The application context keeps the intent from tying the service request to this
		// activity.
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48490_PlaylistManager.class);
		
		// An empty playlist with only key, source and modes is registered with the manager, which
		// fills it from the resource ids passed below and, with SAVE_AFTER_EXPANDING, saves it to
		// the same JSON file that loadPlaylist reads.
		PlaylistExpander gen = new PlaylistExpander(this);
		Playlist playlist = gen
            .setKey("Radio48490/radio_playlist_310943_315366_48490")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        
		if (playlist != null) {
			Radio48490_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48490_track_files);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48490_track_titles);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48490_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48490_track_types);

			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48490_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// Progress stays visible until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			// If no playlist could be built, the list is refreshed with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			refreshListAdapter(listView);
		}
	}
	
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			// The local playlist wins, then the service's mode, then SEQUENTIAL when neither
			// exists.
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	private void refreshListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once. Later calls only swap its playlist, so list scroll and
			// row views survive a reload.
			if (getListAdapter() == null) {
		        Context context = this;
		        setListAdapter(new PlaylistAdapter(context, playlist, R.layout.audio_list_row_radio48490));
			} else {
				// Use the existing adapter, just update its playlist
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the position stored by saveListPosition, defaulting to the first row with
			// no offset.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// A pending resume starts track 0 only if the service is stopped or holds a current
			// track from another playlist. The flag is cleared either way, once both objects
			// exist.
			if (resumePending && playlist != null && audioService != null) {
				boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.hasCurrentTrack() && !isThisPlaylist)) {
					playTrack(0);
				}
				resumePending = false;
			}
		}
	}

	// Hands the new playlist to the service, keeping the service's current track selected.
	private void syncPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validate();
				// When the service is playing something other than the activity's current playlist
				// and also not the same playlist as the new one, the service is left alone.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only while it still points at the service's
					// current item. Otherwise the item is searched in the new playlist, first as
					// an item and then by URI. Example: the current track moved from index 4 to 2
					// gives index 2.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one outside the new playlist leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state, so the list can mark the
				// playing row.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void saveListPosition() {
		// Stores the first visible row and its top offset in pixels. Example: row 7 scrolled 30 px
		// above the edge stores 7 and -30, and setSelectionFromTop(7, -30) restores the same view.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state and current index are stored with the position when a
					// playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private boolean hasTelephony() {
  	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
  	// A missing telephony manager counts as telephony being present; only PHONE_TYPE_NONE counts
  	// as no phone.
  	return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	//==========Context Menu==========//
	
	private void setAsRingtone(int position, int ringtoneType) {
		AudioItem item = null;
		// Without external storage no item is looked up.
		boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// The item is looked up only with mounted external storage and a valid position; the final
		// branch uses whichever condition failed to pick its message.
		if (isMounted) {
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
			}
		}
		if (item != null) {
			// Live streams are refused, since a stream has no file to install as a sound.
			if (item.getType().isLiveStream()) {
				Toast.makeText(this,
						getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
						Toast.LENGTH_LONG).show();
			} else {
				boolean hasTelephony = hasTelephony();
				// Only a ringtone needs telephony.
				if (hasTelephony || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
					// The work runs in SetRingtoneService, which reports back through the
					// RINGTONE_SET or ERROR broadcasts registered in onStart.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			if (!isMounted) {
				Toast.makeText(this,
						getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
						Toast.LENGTH_LONG).show();
			} else if (playlist != null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String result = null;
		// Only the three RingtoneManager types have names; any other value throws, so callers must
		// pass one of them.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	
	private Intent createShareIntent() {
		String target = "";

		// The share text comes first from the service's now-playing text, unless that is the
		// no_track text, plus any shareable URI. With nothing playing it comes from the local
		// current item, and when both give nothing it names the app. Example: now playing "T" with
		// a shareable URI U gives listening_to("T") followed by " U".
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track))) {
				target = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasShareableUri()) {
				if (target.length() > 0) {
					target += " ";
				}
				target += audioItem.getUri();
			}
		} else if (playlist != null &&
				playlist.getCurrentIndex() != -1) {
			// buildTrackLabel already wraps its result in listening_to, or returns "" so the
			// app-title fallback below applies.
			target = buildTrackLabel(playlist.getCurrentItem());
		}
		if (target.length() == 0) {
			target = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, target);
		return shareIntent;
	}
	
	/**
	 * Example: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)", and a remote
	 * item adds " " plus its URI. An empty title uses the URI alone, or "" when the URI is empty.
	 * A non-empty result is wrapped in the listening_to string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackLabel = "";
		String artist = "";
		String album = "";
		String year = "";
		boolean addArtist = false;
		boolean addAlbum = false;
		boolean addYear = false;
		if (item != null) {
			trackLabel = item.getTitle();
			if (trackLabel != null && trackLabel.length() > 0) {
				artist = item.getArtist();
				album = item.getAlbum();
				year = item.getYear();
				addArtist = artist != null && artist.length() > 0;
				addAlbum = album != null && album.length() > 0;
				addYear = year != null && year.length() > 0;
				// Parentheses are added only when at least one of artist, album or year is
				// present, so a bare title stays unadorned.
				if (addArtist || addAlbum || addYear) {
					trackLabel += " (";
					if (addArtist) {
						trackLabel += artist;
						if (addAlbum) {
							trackLabel += ", " + album;
						}
						if (addYear) {
							trackLabel += ", " + year;
						}
					} else if (addAlbum) {
						trackLabel += album;
						if (addYear) {
							trackLabel += ", " + year;
						}
					} else if (addYear){
						trackLabel += year;
					}
					trackLabel += ")";
				}
				if (item.hasShareableUri()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += item.getUri();
				}
			} else {
				trackLabel = item.getUri();
				if (trackLabel == null || trackLabel.length() <= 0) {
					trackLabel = "";
				}
			}
		}
		return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";
	}

	//==========Progress Indicator==========//
	

	private void showRefreshProgress() {
		// With the refresh item present the spinner replaces it now. Otherwise refreshInProgress
		// remembers the request until the menu is built.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		// Clears the pending flag even when no menu item exists, so a later menu build does not
		// show a stale spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	final void refreshNowPlaying() {
		AudioService service = audioService;
		// Nothing is updated when another playlist owns the service, so this screen's controls
		// stay as they are.
		if (service != null && isPlaybackActive()) {
			if (service.hasCurrentTrack()) {
				
				// The title is rewritten only after the view reference was dropped (in onStop or
				// playTrack), so an error or status text shown since is not overwritten on every
				// refresh.
				if (trackTitleView == null) {
					setTrackTitle(service.getNowPlayingText());
				}

				int position = service.getPosition();
				// A position of -1 means none is known; it shows as "0:00".
				if (position != -1) {
					setCurrentTimeText(DurationFormat.formatDuration(position));
				} else {
					setCurrentTimeText("0:00");
				}

				if (service.isPlaying()) {
					if (timeCurrentView != null) {
						// While playing, positionUpdater is posted one second ahead to advance the
						// time display.
						timeCurrentView.postDelayed(positionUpdater, 1000L);
					}
				}
			} else {
				setCurrentTimeText("0:00");
			}

			
			updatePlayPauseButtons(service.isPlaying());
		}
	}
	
	/**
	 * Built in the constructor and posted from refreshNowPlaying while playing.
	 */
	Runnable positionUpdater;

	void setCurrentTimeText(String timeText) {
		// The view is found on first use and cached until onStop clears it.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.action.SAVE", null, this, Radio48490_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48490_playlist.json");
		// The playlist is handed over through a static setter before the service starts, because
		// the intent carries only the file name.
		Radio48490_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void loadPlaylist(long maxAgeMillis) {
		// The result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
		// receiver expand the playlist instead.
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.action.LOAD", null, this, Radio48490_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48490_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	//==========Track Info==========//

	private void setTrackTitle(String trackTitle) {
		// statusText is updated even when the view is missing, so the text still survives in the
		// saved state.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	//==========Menu==========//

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets its intent when the menu is built, so its text reflects what was
		// playing at that moment.
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);
		
		// The refresh item exists only for expandable playlists. A progress request made before
		// the menu existed is shown here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Actions handled here return true. Unhandled ones, and the shuffle items that set result
		// to false, are then passed to ActionBarHelper and the superclass.
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		            startService(stopIntent);
				}
				break;

			case R.id.refresh:
				// The list position is saved first, so refreshListAdapter returns to it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
			    Analytics.trackEvent("Radio", "Refresh", "Radio48490");
			    Analytics.trackEvent("Radio", "Refresh", null);
				break;
			case R.id.share:
				startActivity(createShareIntent());
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				result = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				result = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat choices are handled only with a playlist; without one they fall through
				// to the helper and superclass.
				result = playlist != null;
				if (result) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single:
				result = playlist != null;
				if (result) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;
			case R.id.repeat_mode_all:
				result = playlist != null;
				if (result) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			default:
				result = false;
		}

		if (result || ActionBarHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	//==========View Clicks==========//

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows map to playlist indexes through listOffset; a negative result is ignored.
		int trackPosition = position + listOffset;
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		    Analytics.trackEvent("Radio", "Play", "Radio48490");
		}
		super.onListItemClick(l, v, position, id);
	}

	//==========Context Menu==========//

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem item = null;
		
		// Each entry's item id carries the row position and its group id selects the action. Group
		// 6 is details, 1 ringtone, 2 notification, 3 alarm and 4 share. Entries appear only for a
		// valid playlist position.
		int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			boolean hasTelephony = hasTelephony();
			// The ringtone entry also needs telephony, matching the check in setAsRingtone.
			if (ringtoneMenuEnabled && hasTelephony) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (contextShareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}

	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int menuPosition = item.getItemId();
		// An id of -1 carries no row, so the superclass handles it. Otherwise the id plus
		// listOffset is the playlist index.
		if (menuPosition != -1) {
			int group = item.getGroupId();
			menuPosition += listOffset;
			switch (group) {
				case 1:
					// Each action re-checks its enable flag, so a flag turned off after the menu
					// was built still blocks the action.
					if (ringtoneMenuEnabled) {
						setAsRingtone(menuPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationMenuEnabled) {
						setAsRingtone(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmMenuEnabled) {
						setAsRingtone(menuPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (contextShareEnabled) {
						// The share text comes from the long-pressed item, not the playing one,
						// with the app title as the fallback.
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(menuPosition);
							if (audioItem != null) {
								String target = buildTrackLabel(audioItem);
								if (target.length() == 0) {
									target = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
								}

								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, target);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
		
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(menuPosition);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// The item is stored before showDialog because onPrepareDialog reads
							// it to pick and start the fetch.
							pendingTrackInfoItem = audioItem;
							showDialog(TRACK_INFO_PROGRESS_DIALOG);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = null;
						audioItem = playlist.getItem(menuPosition);
						if (audioItem != null) {
							// Groups 11 and 12 download a cacheable, non-stream item; 11 asks for
							// autoplay and 12 does not. With the cache service unbound, an intent
							// with the same URI and autoplay flag starts it instead.
							if (audioItem.isCacheable()) {
								if (!audioItem.getType().isLiveStream()) {
									if (audioCacheService != null) {
										audioCacheService.download(audioItem.getUri(), false, true);
									} else {
										Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", true);
										startService(intent);
									}
								    Analytics.trackEvent("Radio", "Play", "Radio48490");
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = null;
						audioItem = playlist.getItem(menuPosition);
						if (audioItem != null) {
							if (audioItem.isCacheable()) {
								if (!audioItem.getType().isLiveStream()) {
									if (audioCacheService != null) {
										audioCacheService.download(audioItem.getUri(), false, false);
									} else {
										Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = null;
						audioItem = playlist.getItem(menuPosition);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(menuPosition);
				    Analytics.trackEvent("Radio", "Play", "Radio48490");
					break;
				case 15:
					playTrack(menuPosition);
				    Analytics.trackEvent("Radio", "Play", "Radio48490");
					break;
				case 16:
					// Pause and stop (groups 16 and 17) act only when the row is the current track
					// of the playlist the service is playing; other rows are ignored.
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(menuPosition);
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				            startService(pauseIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(menuPosition);
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				            startService(stopIntent);
						}
					}
					break;
				case 18:
					// Group 18 resets the saved position under the item's key to 0. For the
					// playing track it also resets the service position. The list is redrawn only
					// when something was cleared.
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(menuPosition);
						boolean clearPosition = false;
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							clearPosition = true;
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getItemKey(menuPosition), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(menuPosition), 0);
							clearPosition = true;
						}
						if (clearPosition) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem audioItem = null;
						audioItem = playlist.getItem(menuPosition);
						if (audioItem != null) {
							// Group 19 deletes the cached file, through the bound service when
							// present or by starting the service with a DELETE intent.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	private void playTrack(int position) {
		if (playlist != null) {
			// The index is set before the adapter is read, so the adapter and the service see the
			// chosen track as current.
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		// A position with no adapter item stops here, before the service is touched.
		if (audioItem == null) {
			return;
		}

		AudioService service = audioService;
		if (service != null) {
			service.setPlaylist(playlist);
			service.refreshPlaylist();
			service.setAutoPlay(false);
			Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
			intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", position);
			startService(intent);

			// Dropping the view makes the next refreshNowPlaying write the new track's title.
			trackTitleView = null;

			// If the service is not yet bound, the play intent is also used to bind; otherwise the
			// controls are refreshed at once.
			if (!serviceBound ) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
		
	}

	//==========Helper Access==========//

	static String getTag() {
		return "Radio48490";
	}

	static MetadataCallback getMetadataCallback() {
		return null;
	}

	// Paused on connect: timeBlinker blinks the time text.
	void startBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	// A pending resume on connect plays the first track, then clears the flag.
	void playFirstTrack() {
		playTrack(0);
	}

	void clearResumePending() {
		resumePending = false;
	}

	// Cache service lost: its background task is dropped.
	void clearBackgroundTask() {
		backgroundTask = null;
	}

	// Track info fetch finished: the task, then the pending item, is cleared; a new dialog starts
	// at the top.
	void clearTrackInfoTask() {
		trackInfoTask = null;
	}

	void clearPendingTrackInfoItem() {
		pendingTrackInfoItem = null;
	}

	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * Dialog id shared by onCreateDialog, onPrepareDialog and the track-details menu action; it
	 * must differ from ids 0 and 2.
	 */
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	//==========Broadcast Receivers==========//

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

	    Radio48490 radio;

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    }
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {

	    final Radio48490 radio;

	    /**
	     * Initializes the new instance.
	     */
	    public AudioServiceReceiver(Radio48490 radio) {
	        this.radio = radio;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Broadcasts are ignored while the service plays another playlist or is not connected.
	        if (!radio.isPlaybackActive()) {
	        	return;
	        }
	        if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action)) {
	        	String stateString = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
	        	intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);
	            // The state extra must hold a PlayerState name; valueOf throws on null or an
	            // unknown name.
	            PlayerState state = PlayerState.valueOf(stateString);
	            
	            switch (state) {
		            // Preparing shows the pause button, resets time and seek bar, and takes the
		            // title from the service.
		            case Preparing:
		            	if (radio.audioService != null) {
		            		radio.setTrackTitle(radio.audioService.getNowPlayingText());
		            	}
		        		radio.updatePlayPauseButtons(true);
		                if (radio.timeBlinker != null && radio.timeCurrentView != null) {
	                    	radio.timeBlinker.stop();
	                        radio.timeCurrentView.setVisibility(View.VISIBLE);
	    				}
		                if (radio.seekBar != null) {
		                	radio.seekBar.setProgress(0);
		                }
		                radio.setCurrentTimeText("0:00");
		                break;
		            case Playing:
		            	// Playing goes through refreshNowPlaying, which also posts positionUpdater
		            	// again.
		            	radio.refreshNowPlaying();
	            		radio.updatePlayPauseButtons(true);
		                if (radio.timeBlinker != null && radio.timeCurrentView != null) {
	                    	radio.timeBlinker.stop();
	                        radio.timeCurrentView.setVisibility(View.VISIBLE);
		                }
		            	break;
		            case Paused:
		            	radio.updatePlayPauseButtons(false);
		                if (radio.timeBlinker != null) {
	                    	radio.timeBlinker.start();
		                }
		            	break;
		            case Stopped:
		                // The seek bar is looked up here if missing, so a stop still resets it
		                // after onStop cleared the reference.
		                if (radio.seekBar == null) {
		                	radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		                }
		                if (radio.seekBar != null) {
		                	radio.seekBar.setProgress(0);
		                }
		                radio.setCurrentTimeText("0:00");
		            	radio.updatePlayPauseButtons(false);
		                if (radio.timeBlinker != null && radio.timeCurrentView != null) {
	                    	radio.timeBlinker.stop();
	                        radio.timeCurrentView.setVisibility(View.VISIBLE);
	    				}
		                // A real track title is cleared on stop, while the no_track text is left
		                // in place.
		                if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
		                	radio.setTrackTitle("");
		                }
		            	break;
		            default:
		            	break;
	            }
	            // Every state change redraws the rows so the playing marker follows the service.
	            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
	            if (adapter != null) {
	            	adapter.notifyDataSetChanged();
	            }
	        } else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action)) {
	        	// The seek position defaults to 0 when the extra is absent, and the time text is
	        	// updated with or without a seek bar.
	        	if (radio.seekBar != null) {
		        	int position = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
		        	radio.seekBar.setProgress(position);
		        	radio.setCurrentTimeText(DurationFormat.formatDuration(position));
	        	} else {
		    		radio.setCurrentTimeText(DurationFormat.formatDuration(intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0)));
		        }
	        } else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	String newTrackTitle = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");
	        	// An empty title becomes the no_track text. While the service is stopped, a new
	        	// title is replaced by "" unless the screen already shows no_track.
	        	if (newTrackTitle == null || newTrackTitle.length() == 0) {
	        		newTrackTitle = radio.getString(R.string.no_track);
	        	} else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
	        		if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
	        			newTrackTitle = "";
	        		}
	        	}
	        	radio.setTrackTitle(newTrackTitle);
	        } else if ("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action)) {
	        } else if ("com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action)) {
	        	String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");
	        	// Errors replace the title text only when a message is supplied.
	        	if (errorMessage != null) {
	        		radio.setTrackTitle(errorMessage);
	        	}
	        }
	    }
	}

	public static class PlaylistManagerReceiver extends BroadcastReceiver {

	    final Radio48490 radio;

	    /**
	     * Initializes the new instance.
	     */
	    public PlaylistManagerReceiver(Radio48490 radio) {
	        this.radio = radio;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        	// Worked out before the playlist is replaced, because it compares the service's
	        	// playlist with the old one. A service with no playlist counts as active.
	        	boolean playerActive = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
	        	RepeatMode repeatMode = RepeatMode.OFF;
	        	PlaylistMode playlistMode = radio.getPlaylistMode();
	        	Playlist loadedPlaylist = Radio48490_PlaylistManager.getCurrentPlaylist();
	        	if (loadedPlaylist != null) {
	        		radio.playlist = loadedPlaylist;
	        		// Repeat is reset to OFF on every load, while the shuffle mode is carried over
	        		// from before.
	        		radio.playlist.setRepeatMode(repeatMode);
	        		radio.playlist.setPlaylistMode(playlistMode);
	        		radio.syncPlaylist(radio.playlist);
	        		radio.refreshListAdapter(radio.getListView());
	        		// The loaded playlist is saved again after it is installed.
	        		radio.savePlaylist();
	        		if (playerActive) {
	        			radio.audioService.setPlaylist(radio.playlist);
	        			radio.audioService.refreshPlaylist();
	        		}
	        		radio.refreshNowPlaying();
	        		// A paused player gets its time blinker started again, because the blinker
	        		// is stopped in every other state.
	        		if (radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getState() == PlayerState.Paused) {
	        			if (radio.timeBlinker != null) {
	        				radio.timeBlinker.start();
	        			}
	        		}
	        	}
	        } else if ("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        	// A playlist that could not be loaded is rebuilt by expansion.
	        	radio.expandPlaylist();
	        } else if ("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	        } else if ("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        	boolean playerActive = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
	        	RepeatMode repeatMode = RepeatMode.OFF;
	        	PlaylistMode playlistMode = radio.getPlaylistMode();
	        	Playlist expandedPlaylist = Radio48490_PlaylistManager.getCurrentPlaylist();
	        	// Same as the load path, except that no save is started here, since expandPlaylist
	        	// asked the manager to save after expanding.
	        	if (expandedPlaylist != null) {
	        		radio.playlist = expandedPlaylist;
	        		radio.playlist.setRepeatMode(repeatMode);
	        		radio.playlist.setPlaylistMode(playlistMode);
	        		radio.syncPlaylist(radio.playlist);
	        		radio.refreshListAdapter(radio.getListView());
	        		if (playerActive) {
	        			radio.audioService.setPlaylist(radio.playlist);
	        			radio.audioService.refreshPlaylist();
	        		}
	        	}
	            // Progress is hidden even when no playlist came back, so the spinner never
	            // outlives the expansion.
	            radio.hideRefreshProgress();
	        } else if ("com.mivorio.dev315366.app310943.Radio48490.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// The status extra must hold a PlaylistStatus name; only ERROR_EXPANDING
					// changes the screen, by ending the refresh progress.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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

	    final Radio48490 radio;

	    public SetRingtoneReceiver(Radio48490 radio) {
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
