/*
 * Runs a list screen for a radio playlist and sends the user's play, pause, stop, previous and
 * next requests to AudioService as intents. AudioService and AudioCacheService are bound in
 * onStart and unbound in onStop. Loading, expanding and saving the playlist go to
 * Radio48495_PlaylistManager as ACTION_* intents, and the results come back as broadcasts to a
 * receiver registered in onStart. Player state, position and now-playing text reach
 * Radio48495_AudioServiceReceiver, which calls the static helpers here to update the controls. The
 * playlist, audioService and audioCacheService fields are shared by most handlers and are checked
 * for null, because the services may not be bound yet.
 */
package com.mivorio.dev315366.app310943;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListAdapter;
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
 * Serves as the click listener for the music controls; onCreate attaches it to the play, pause and
 * stop buttons.
 */
public class Radio48495 extends SherlockListActivity implements View.OnClickListener {
      // Radio48495_PlaylistManager actions and broadcasts
      private static final String ACTION_LOAD = "com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.action.LOAD";
      private static final String ACTION_SAVE = "com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.action.SAVE";
      private static final String ACTION_EXPAND = "com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.action.EXPAND";
      /**
       * These five broadcast actions form the filter that onStart registers for
       * playlistManagerReceiver.
       */
      private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.broadcast.PLAYLIST_LOADED";
      private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
      private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
      private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.broadcast.PLAYLIST_SAVED";
      private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app310943.Radio48495.PlaylistManager.broadcast.ERROR";
      // Radio48495_PlaylistManager extras
      private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID";
      private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID";
      private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
      private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID";
      /**
       * The load, save and expand requests all name the same file, "Radio48495_playlist.json".
       */
      private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME";
      /**
       * expandPlaylist always sets this to true, so each expansion request also asks for the
       * result to be saved.
       */
      private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
      /**
       * loadPlaylist sends its maxAge argument here: 86400000 ms (24 hours) normally, or 0 from
       * onCreate when track info must be restored.
       */
      private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS";

      /**
       * These ids go to showDialog and onCreateDialog. ProgressCancelListener removes dialog 3 by
       * the literal value, which equals DIALOG_PROGRESS.
       */
      private static final int DIALOG_ALERT = 0;
      private static final int DIALOG_TRACK_INFO = 2;
      private static final int DIALOG_PROGRESS = 3;
      
    private static boolean enabled = true;
    /**
     * Shared by all instances; onCreate reads its "list" setting to set up the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
      
    /**
     * Created once by showToast and then reused, so each new message replaces the text of the same
     * Toast.
     */
    private Toast toast = null;
    /**
     * onStart overwrites this each time from PodcastPreferences.
     */
    private PlayerType playerMode = PlayerType.STREAM; 
    /** Reference to the service for sound playback. */
    AudioService audioService;
    boolean cacheServiceBound;
    /** True while bound to the service for sound playback. */
    boolean serviceBound = false;
    /** True while binding to the service for sound playback. */
    private boolean serviceBinding = false;
    /**
     * Holds -1 until onCreate stores the result of ActionBarHelper.getThemeId. It is then passed as
     * the style to every ActionBarHelper call.
     */
    int themeId = -1;
       
    private ImageButton stopButton;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * These flags gate both the context-menu entries added in onCreateContextMenu and the matching
     * actions in onContextItemSelected. With the values set here, only sharing is offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * While this is false, onCreateOptionsMenu removes the share item from the action bar.
     */
    private boolean shareMenuEnabled = false;
    AudioCacheService audioCacheService;
    boolean blinkVisible = false;
    private ImageView backgroundImage;
    /**
     * The list's playlist. It is built in onCreate or delivered by the playlist manager, shown by
     * refreshListView, and pushed to the service by playTrack and onClick.
     */
    Playlist playlist;
    /**
     * Inflated by onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * The item whose info the progress dialog is loading. onContextItemSelected sets it, and it is
     * saved under "GettingTrackInfo" so onCreate can resume loading after recreation.
     */
    AudioItem infoItem;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean configRetained;
    /**
     * Holds the list's saved scroll state between onRestoreInstanceState and onResume.
     */
    private Parcelable listState;
    /**
     * True when a refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu starts the spinner once the item is found.
     */
    private boolean refreshInProgress;
    private MenuItem refreshMenuItem;
    /**
     * True when the track resources need the playlist manager to expand them. It controls loading
     * in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item or removes it.
     */
    private boolean needRefreshAction;
    /**
     * These fields hold the text of the track-info dialog. onPrepareDialog shows them, and they
     * are saved and restored so the dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbumText;
    String trackInfoArtistText;
    String trackInfoYearText;
    String trackInfoShoutcastText;
    String trackInfoDescriptionText;
    int trackInfoScrollY;
    
    /**
     * The display rotation captured at the end of onCreate.
     */
    private int displayRotation = -1;
    
    /**
     * The last text passed to setTrackTitle. It is saved across recreation and compared against
     * R.string.no_track by the audio-service receiver.
     */
    String statusText;
    
    TextView currentTimeView;
    private TextView trackTitleView;
    
    /**
     * Posts the track-info error runnables from onPrepareDialog so they run after the dialog
     * preparation has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Each receiver field is non-null only while that receiver is registered, between onStart and
     * onStop.
     */
    private Radio48495_AudioServiceReceiver audioServiceReceiver;
    private Radio48495_SetRingtoneReceiver setRingtoneReceiver;
    private Radio48495_PlaylistManagerReceiver playlistManagerReceiver;
    
    SeekBar seekBar;
    /**
     * The loader running for the progress dialog. ProgressCancelListener and onDestroy cancel it.
     */
    TrackInfoLoader infoTask;
    private ServiceConnection audioConnection = new Radio48495_PlaybackServiceConnection(this);
    boolean showingTrackInfo;
    
    /**
     * A one-shot request that refreshListView consumes. onCreate clears it.
     */
    boolean needsInitialSync;
    
    private ServiceConnection cacheConnection = new Radio48495_CacheServiceConnection(this);
    private TrackInfoLoader cancelableLoader;
    TrackInfoLoader fileInfoTask; 
    /** Offset added to list positions to get playlist indices. */
    private int listOffset;

    /**
     * Formats a position with DurationFormat; the receiver uses it for POSITION_CHANGED
     * broadcasts.
     */
    static String formatPosition(int position) {
       return DurationFormat.formatDuration(position);
    }

    /**
     * Builds the "listening to" text for one item. For example, title "Song", artist "A" and year
     * "1999" give "Song (A, 1999)", and the URI is appended after a space when the item shows it.
     * With no title, only the URI is used and metadata is ignored. A null item, or no title and no
     * URI, gives an empty text.
     */
    private String describeItem(AudioItem item) {
       if (item == null) return "";
       String s = item.getTitle();
       if (s == null || s.length() <= 0) {
          s = item.getUri();
          if (s == null || s.length() <= 0) return "";
          return getString(R.string.listening_to, item.getUri());
       }
       String artist = item.getArtist();
       String album = item.getAlbum();
       String year = item.getYear();
       boolean showArtist = (artist != null && artist.length() > 0);
       boolean showAlbum = (album != null && album.length() > 0);
       boolean showYear = (year != null && year.length() > 0);
       // Empty parts are skipped inside the parentheses. For example, no artist, album "X" and
       // year "1999" give "Song (X, 1999)", and only a year gives "Song (1999)".
       if (showArtist || showAlbum || showYear) {
          s += " (";
          if (showArtist) {
             s += artist;
             if (showAlbum) {
                s += ", " + album;
             }
             if (showYear) {
                s += ", " + year;
             }
          } else if (showAlbum) {
             s += album;
             if (showYear) {
                s += ", " + year;
             }
          } else if (showYear) {
             s += year;
          }
          s += ")";
       }
       if (item.hasShareableUri()) {
          if (s.length() > 0) {
             s += " ";
          }
          s += item.getUri();
       }
       return getString(R.string.listening_to, s);
    }

    /**
     * Asks SetRingtoneService to install the playlist item at position as a ringtone, notification
     * or alarm sound. Live streams are refused, and so are ringtones on devices without a phone
     * radio. Each failure is reported with a long toast.
     */
    private void setAsSound(int position, int type) {
       AudioItem item;
       
       // If the external storage is not available, just quit here
       if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
          Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getSoundTypeName(type)), Toast.LENGTH_LONG).show();
          return;
       }
       item = null;
       if (playlist != null) {
          // An out-of-range position leaves item null, which is reported as "could not get
          // selected item" rather than as a missing playlist.
          if (playlist.isValidIndex(position)) item = playlist.getItem(position); 
          if (item != null) {
             if (item.getType().isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                      getSoundTypeName(type)), Toast.LENGTH_LONG).show();
             } else if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                      Toast.LENGTH_LONG).show();
             } else {
                // The copy is done by SetRingtoneService, and its outcome arrives as a broadcast
                // for Radio48495_SetRingtoneReceiver.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
             }
          } else {
             Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                   .show();
          }
       } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
       }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, accepting it if it is no older
     * than maxAge milliseconds. The outcome arrives later as a PLAYLIST_LOADED,
     * PLAYLIST_NOT_LOADED or ERROR broadcast.
     */
    private void loadPlaylist(long maxAge) {
       Intent intent = new Intent(ACTION_LOAD, null, this, Radio48495_PlaylistManager.class);
       intent.putExtra(EXTRA_FILENAME, "Radio48495_playlist.json");
       intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
       startService(intent);
    }
    
    /**
     * Creates the list adapter on the first call and swaps in the current playlist afterwards. It
     * then restores the scroll position saved by savePlaybackState and, once, synchronizes
     * playback with the service.
     */
    private void refreshListView(ListView listView) {
       if (listView != null) {
          if (getListAdapter() == null) {
             PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                   R.layout.audio_list_row_radio48495);
             setListAdapter(adapter);
          } else {
             PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
             if (adapter != null) {
                adapter.setPlaylist(playlist);
             } 
          }
          // Reads the keys "listIndex" and "listTop" that savePlaybackState writes; with nothing
          // saved, both default to 0 and the list scrolls to the top.
          SharedPreferences settings = getPreferences(MODE_PRIVATE);
          if (settings != null) {
             int index = settings.getInt("listIndex", 0);
             int top = settings.getInt("listTop", 0);
             // Scrolls the activity's own list view, not the listView argument.
             ListView v = getListView();
             v.setSelectionFromTop(index, top);
          }
          // Runs only once, because the flag is cleared whether or not anything plays. Track 0
          // starts if the service is preparing, or if it is stopped while holding a different
          // playlist. A stopped service with the same playlist is left alone.
          if (needsInitialSync && playlist != null && audioService != null) {
             boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
             if (audioService.isPreparing() || (audioService.isStopped() && !samePlaylist)) {
                playTrack(0);
             }
             needsInitialSync = false;
          }
       }
    }

    /**
     * A static entry point to the private refreshListView for other classes in the package.
     */
    static void reloadListView(Radio48495 radio, ListView listView) {
       radio.refreshListView(listView);
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, and stores it
     * under "PLAYLIST_MODE" in the "...AudioActivity" preferences. The toast is shown only for a
     * non-empty msg, so the options-menu callers pass null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
       Playlist servicePlaylist;
       if (playlist != null) {
          playlist.setPlaylistMode(mode);
       }
       if (audioService != null) {
          servicePlaylist = audioService.getPlaylist();
       } else {
          servicePlaylist = null;
       }
       if (servicePlaylist != null) {
          servicePlaylist.setPlaylistMode(mode);
       }
       SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity",
             Context.MODE_PRIVATE);
       if (prefs != null) {
          SharedPreferences.Editor edit = prefs.edit();
          if (edit != null) {
             edit.putString("PLAYLIST_MODE", mode.name());
             edit.commit();
          }
       }
       if (msg != null && msg.length() > 0) {
          showToast(msg);
       }
    }

    /**
     * Mirrors setPlaylistMode, but sets the mode on the service itself rather than on its
     * playlist, and stores it under "REPEAT_MODE".
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
       if (audioService != null) {
          audioService.setRepeatMode(mode);
       }
       if (playlist != null) {
          playlist.setRepeatMode(mode);
       }
       SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity",
             Context.MODE_PRIVATE);
       if (prefs != null) {
          SharedPreferences.Editor edit = prefs.edit();
          if (edit != null) {
             edit.putString("REPEAT_MODE", mode.name());
             edit.commit();
          }
       }
       if (msg != null && msg.length() > 0) {
          showToast(msg);
       }
    }
    
    /**
     * Ignores null or empty messages; otherwise it creates the shared Toast on first use, then
     * sets the text and shows it.
     */
    private void showToast(String msg) {
       if (msg != null && msg.length() > 0) {
          if (toast == null) {
             toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
          }
          if (toast != null) {
             toast.setText(msg);
             toast.show();
          }
       }
    }
    
    /** Replaces the play button with the pause button, or vice versa. */
    private void updatePlayButtons(boolean playing) {
       // The pause button appears only while the service plays this activity's playlist. If
       // another playlist is playing, the play button still shows.
       boolean showPause = playing && isPlayingPlaylist();
       if (playButton == null) {
          playButton = (ImageButton) findViewById(R.id.play);
       }
       if (playButton != null) {
          if (showPause) {
             playButton.setVisibility(View.GONE);
          } else {
             playButton.setVisibility(View.VISIBLE);
          }
       }
       if (pauseButton == null) {
          pauseButton = (ImageButton) findViewById(R.id.pause);
       }
       if (pauseButton != null) {
          if (showPause) {
             pauseButton.setVisibility(View.VISIBLE);
          } else {
             pauseButton.setVisibility(View.GONE);
          }
       }
    }

    static boolean hasSeekBar() {
       return false;
    }

    /**
     * True only when the cache service is bound, uri is non-empty and the file at the service's
     * path for uri exists.
     */
    static boolean isCached(Radio48495 radio, String uri) {
       return radio.audioCacheService != null && uri != null && uri.length() > 0
             && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Makes index i current, takes the item at i from the list adapter and, if it and the service
     * exist, gives the service this playlist and sends a play intent with TRACK_INDEX i. If the
     * service is not bound yet, the same intent is used to bind it.
     */
    private void playTrack(int i) {
      if (playlist != null) {
         playlist.setCurrentIndex(i);
      }
      ListAdapter lad = getListAdapter();
      AudioItem audioItem = (AudioItem) lad.getItem(i);
      if (audioItem != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refreshPlaylist();
         audioService.setAutoPlay(false);
         Intent intent = new Intent(audioService.getPlayAction(), null,
               this, audioService.getClass());
         intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", i);
         startService(intent);
         
         // Clearing the cached view makes updateNowPlaying, which writes the title only when this
         // is null, rewrite the title for the new track.
         trackTitleView = null;
         if (!serviceBound) {
          // The state is updated once the service connection is established
          serviceBinding = true;
          bindService(intent, audioConnection, BIND_AUTO_CREATE);
       } else {
          updateNowPlaying();
       }
      }
   }

    /** Moves the service over to the given playlist, keeping its current track where possible. */
    static void mergePlaylist(Radio48495 radio, Playlist playlist) {
       // If the service's playlist neither matches the activity's playlist nor is the same
       // playlist as the new one, the method returns without installing anything. Otherwise the
       // new playlist receives a current index and the player state before it replaces the
       // service's playlist.
       if (radio.audioService != null && playlist != null) {
          Playlist current = radio.audioService.getPlaylist();
          if (current != null) {
             Playlist.validate();
             if (!current.matches(radio.playlist)) {
                if (!current.isSamePlaylist(playlist)) {
                   return;
                }
                int index = current.getCurrentIndex();
                // The service's index is reused only if its item is the track actually playing.
                // Otherwise the new playlist is searched for that item, first by item and then by
                // URI, and -1 means it was not found.
                if (index == -1 || !AudioItem.isSame(current.getItem(index), radio.audioService.getCurrentItem())) {
                   AudioItem item = radio.audioService.getCurrentItem();
                   if (item != null) {
                      index = playlist.indexOf(item);
                      if (index == -1) {
                         index = playlist.indexOf(item.getUri());
                      }
                   } else {
                      index = -1;
                   }
                }
                // An index of -1 or any invalid index leaves the new playlist's current index
                // unchanged.
                if (playlist.isValidIndex(index)) {
                   playlist.setCurrentIndex(index);
                }
             }
             playlist.setPlayerState(radio.audioService.getState());
          }
          radio.audioService.setPlaylist(playlist);
          radio.audioService.refreshPlaylist();
       }
    }

    static void showPlayButtons(Radio48495 radio, boolean playing) {
       radio.updatePlayButtons(playing);
    }
    
    /**
     * Looks up the time view on first use and caches it. onStop does not clear this cache, unlike
     * the title view.
     */
    private void setElapsedText(String timeText) {
       if (currentTimeView == null) {
          currentTimeView = (TextView) findViewById(R.id.time_current);
       }
       if (currentTimeView != null) {
          currentTimeView.setText(timeText);
       }
    }

    static boolean showsElapsedTime() {
       return true;
    }
    
    /**
     * Maps a RingtoneManager type to its display name. Any other type throws, so callers must pass
     * only TYPE_ALARM, TYPE_NOTIFICATION or TYPE_RINGTONE.
     */
    private String getSoundTypeName(int type) {
       String s;
       switch (type) {
       case RingtoneManager.TYPE_ALARM:
          s = getString(R.string.alarm_sound);
          break;
       case RingtoneManager.TYPE_NOTIFICATION:
          s = getString(R.string.notification_sound);
          break;
       case RingtoneManager.TYPE_RINGTONE:
          s = getString(R.string.ringtone);
          break;
       default:
          throw new IllegalArgumentException("Invalid type: " + type);
       }
       return s;
    }
    
    private void setTrackTitle(String s) {
       // statusText is stored before the view lookup, so the text is kept for onSaveInstanceState
       // even when the view is missing.
       statusText = s;
       if (trackTitleView == null) {
          trackTitleView = (TextView) findViewById(R.id.track_title);
       }
       if (trackTitleView != null) {
          trackTitleView.setText(s);
       }
    }

    static boolean showsNowPlayingText() {
       return true;
    }

    static AudioItem clearInfoItem(Radio48495 radio) {
       radio.infoItem = null;
       return null;
    }

    static boolean usesAudioCache() {
       return false;
    }

    static int resetTrackInfoScroll(Radio48495 radio) {
       radio.trackInfoScrollY = 0;
       return 0;
    }

    static RepeatMode defaultRepeatMode() {
       return RepeatMode.OFF;
    }

    static TrackInfoLoader clearInfoTask(Radio48495 radio) {
       radio.infoTask = null;
       return null;
    }
    
    /**
     * Builds an empty expandable playlist with the fixed key and hands it to the manager with
     * setCurrentPlaylist. It then sends ACTION_EXPAND with the resource array ids, so the manager
     * fills the playlist and saves it afterwards. If building fails, it shows a toast and redraws
     * the list with the existing playlist instead.
     */
    final void expandPlaylist() {
       PlaylistExpander expander;
       Playlist expandable;
       // The playlist manager service expands the playlist and reports back with a broadcast
       Intent intent = new Intent(ACTION_EXPAND, null, getApplicationContext(),
             Radio48495_PlaylistManager.class);
       expander = new PlaylistExpander(this);
       expandable = expander.setKey("Radio48495/radio_playlist_310943_315366_48495").setSource(PlaylistSource.AUTOMATIC)
             .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
       if (expandable != null) {
          Radio48495_PlaylistManager.setCurrentPlaylist(expandable);
          intent.putExtra(EXTRA_FILES_RES_ID, R.array.Radio48495_track_files);
          intent.putExtra(EXTRA_TITLES_RES_ID, R.array.Radio48495_track_titles);
          intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Radio48495_track_descriptions);
          intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Radio48495_track_types);
          intent.putExtra(EXTRA_FILENAME, "Radio48495_playlist.json");
          intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
          startService(intent);
          // Shows the spinner right away; a PLAYLIST_EXPANDED or ERROR broadcast to
          // playlistManagerReceiver follows later.
          showRefreshing();
       } else {
          Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
          ListView listView = getListView();
          refreshListView(listView);
       }
    }
    
    /**
     * Returns the mode of the activity's playlist if there is one, otherwise the service's mode,
     * otherwise SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
       PlaylistMode mode;
       mode = null;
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
     * Stores the list's scroll position, the player state and the current track in the activity's
     * private preferences. onPause and the refresh action call it, and refreshListView reads the
     * scroll position back.
     */
    private void savePlaybackState() {
       ListView view = getListView();
       int index = view.getFirstVisiblePosition();
       View firstChild = getListView().getChildAt(0);
       // The top is the pixel offset of the first visible row. For example, row 5 first and
       // scrolled 20 px off screen gives index 5 and top -20, and setSelectionFromTop(5, -20)
       // restores it exactly. An empty list gives 0.
       int top = (firstChild == null ? 0 : firstChild.getTop());
       SharedPreferences settings = getPreferences(MODE_PRIVATE);
       if (settings != null) {
          SharedPreferences.Editor e = settings.edit();
          if (e != null) {
             e.putInt("listIndex", index);
             e.putInt("listTop", top);
             if (playlist != null) {
                String state = playlist.getPlayerState().name();
                // The current index is -1 when no track is current, and it is stored as is.
                int offset = playlist.getCurrentIndex();
                e.putString("playerState", state);
                e.putInt("currentTrack", offset);
             }
             e.commit();
          }
       }
    }

    static void showTrackTitle(Radio48495 radio, String s) {
       radio.setTrackTitle(s);
    }

    static void showElapsedText(Radio48495 radio, String s) {
       radio.setElapsedText(s);
    }

    /**
     * True only when the service is bound, a playlist exists and both refer to the same playlist.
     * The receiver uses it as a gate, and so do the previous and next controls.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist
                .isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Does nothing until both the blinker and the time view exist; otherwise it stops blinking and
     * makes the time view visible again.
     */
    static void stopBlinking(Radio48495 radio) {
       if (radio.timeBlinker != null && radio.currentTimeView != null) {
          radio.timeBlinker.stop();
          radio.currentTimeView.setVisibility(View.VISIBLE);
       }
    }

    /**
     * Only PHONE_TYPE_NONE counts as having no radio; a missing TelephonyManager is treated as
     * having one.
     */
    private boolean hasPhoneRadio() {
       TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
             Context.TELEPHONY_SERVICE);
       return (telephonyManager == null || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Prefers the service's now-playing text, ignoring the "no track" placeholder, and appends the
     * current item's URI when it is shareable. Without a service track, it describes the
     * playlist's current item. If that is empty too, it falls back to "listening to" plus the app
     * title.
     */
    private Intent buildShareIntent() {
       String sText = "";
       if (audioService != null && audioService.hasCurrentTrack()) {
          String s = audioService.getNowPlayingText();
          if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
             sText = getString(R.string.listening_to, s);
          }
          AudioItem item = audioService.getCurrentItem();
          if (item != null && item.hasShareableUri()) {
             if (sText.length() > 0) {
                sText += " ";
             }
             sText += item.getUri();
          }
       } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          AudioItem item = playlist.getCurrentItem();
          sText = describeItem(item);
       }
       if (sText.length() == 0) {
          String appName = ActionBarHelper.getAppTitle(this, themeId);
          sText = getString(R.string.listening_to, appName);
       }
        Intent intent =
            new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, sText);
       return intent;
    }
    
    // Shows an indeterminate progress spinner in place of the refresh action;
    // if the action is not ready yet, the spinner is started once it is.
    private void showRefreshing() {
       if (refreshMenuItem != null) {
          refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
          // The pending flag is cleared because the spinner is now shown; otherwise
          // onCreateOptionsMenu starts it later.
          refreshInProgress = false;
       } else {
          refreshInProgress = true;
       }
    }

    /**
     * Finds the seek bar on first use, rewinds it to 0 and shows "0:00".
     */
    static void resetProgress(Radio48495 radio) {
       if (radio.seekBar == null) {
          radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
       }
       if (radio.seekBar != null) {
          radio.seekBar.setProgress(0);
       }
       radio.setElapsedText("0:00");
    }

    /**
     * Removes the spinner and cancels any pending request, so a later onCreateOptionsMenu will not
     * start it again.
     */
    final void hideRefreshing() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      refreshInProgress = false;
   }
    /**
     * updateNowPlaying posts this every 1000 ms while the player is playing.
     */
    Runnable elapsedUpdater = new ElapsedTimeRunnable(this);
    /**
     * The blinker that the receiver starts for the Paused state and stops for the others.
     */
    DelayedRunner timeBlinker = new DelayedRunner(new Radio48495_BlinkRunnable(this));

    /** Uses information from the audio service to update the music controls
     * for the track that is now playing. */
   final void updateNowPlaying() {
      int offset;
      // Does nothing unless the service is playing this activity's playlist.
      if (audioService != null && isPlayingPlaylist()) {
       if (audioService.hasCurrentTrack()) {
         // The title is written only when the view cache is empty, which is the case after onStop,
         // after playTrack or on first use.
         if (trackTitleView == null) {
          String s = audioService.getNowPlayingText();
          setTrackTitle(s);
         }
         offset = audioService.getPosition(); 
         // A position of -1 means there is none and is shown as "0:00". Otherwise, for example,
         // 83000 is formatted by DurationFormat.
         if (offset != -1) {
          String s = DurationFormat.formatDuration(offset);
          setElapsedText(s);
         } else {
          setElapsedText("0:00");
         }
         // Schedules the next elapsed-time update after one second, but only while playing and
         // only once the time view exists.
         if (audioService.isPlaying() && currentTimeView != null) {
          currentTimeView.postDelayed(elapsedUpdater, 1000);
         }
       } else {
         setElapsedText("0:00");
       }
       updatePlayButtons(audioService.isPlaying());
      }
   }
   
   /**
    * Hands the activity's playlist to the manager with setCurrentPlaylist before sending
    * ACTION_SAVE for the same file name that loading uses.
    */
   final void savePlaylistFile() {
      Intent intent = new Intent(ACTION_SAVE, null, this, Radio48495_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, "Radio48495_playlist.json");
      Radio48495_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

    static void startBlinking(Radio48495 radio) {
       if (radio.timeBlinker != null) {
          radio.timeBlinker.start();
       }
    }

    static void playFirstTrack(Radio48495 radio) {
       radio.playTrack(0);
    }

    static boolean clearInitialSync(Radio48495 radio) {
       radio.needsInitialSync = false;
       return false;
    }

    static TrackInfoLoader clearFileInfoTask(Radio48495 radio) {
       radio.fileInfoTask = null;
       return null;
    }

    /** Cancelling dialog 3 cancels the running loader and drops the item it was loading. */
    static final class ProgressCancelListener implements DialogInterface.OnCancelListener {
       final Radio48495 radio;

       ProgressCancelListener(Radio48495 radio) {
          this.radio = radio;
       }

       @Override
       public void onCancel(DialogInterface dialog) {
          // Acts only when a loader exists. removeDialog discards the dialog, so the next
          // showDialog(DIALOG_PROGRESS) builds a new one.
          if (radio.infoTask != null) {
             radio.infoTask.cancel(true);
             clearInfoItem(radio);
             clearInfoTask(radio);
             radio.removeDialog(3);
          }
       }
    }

    /** Leaving dialog 2 by its button or by cancelling it ends showingTrackInfo. */
    static final class TrackInfoOkListener implements DialogInterface.OnClickListener {
       final Radio48495 radio;

       TrackInfoOkListener(Radio48495 radio) {
          this.radio = radio;
       }

       @Override
       public void onClick(DialogInterface dialog, int which) {
          radio.showingTrackInfo = false;
       }
    }

    static final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
       final Radio48495 radio;

       TrackInfoCancelListener(Radio48495 radio) {
          this.radio = radio;
       }

       @Override
       public void onCancel(DialogInterface dialog) {
          radio.showingTrackInfo = false;
       }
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
     * Dispatches on the clicked view's id. Play, pause and stop go to the service as intents,
     * while previous and next go either to the service or to the local playlist.
     */
    @Override
    public void onClick(View v) {
       if (v == null) return;
       int id = v.getId();
       if (id == R.id.play) {
        if (audioService != null) {
         // The service is given this activity's playlist before the request, so Play always plays
         // this list. It starts from the playlist's current index, or 0 without a playlist.
         audioService.setPlaylist(playlist);
         audioService.refreshPlaylist();
         // Send the user's request to the service
         Intent intent = new Intent(audioService.getPlayAction(), null,
               this, audioService.getClass());
         int trackIndex = 0;
         if (playlist != null) {
          trackIndex = playlist.getCurrentIndex(); 
         }
         intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", trackIndex);
         // Uses PLAYER_TYPE 3, the same value onStart sends when binding.
         intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
         startService(intent);
         Analytics.trackEvent("Radio", "Play", "Radio48495");
        }
       } else if (id == R.id.pause) {
        if (audioService != null) {
         Intent intent = new Intent(audioService.getPauseAction(), null,
               this, audioService.getClass());
         startService(intent);
        }
       } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null,
                this, audioService.getClass());
          startService(intent);
         }
       } else if (id == R.id.prev) {
        // The service changes track only when it holds this playlist. Otherwise only the local
        // selection moves and the list is redrawn.
        if (isPlayingPlaylist()) {
         Intent intent = new Intent(audioService.getPreviousAction(), null,
               this, audioService.getClass());
         startService(intent);
        } else if (playlist != null) {
         playlist.previous();
         ListAdapter adapter = getListAdapter();
         if (adapter != null) {
             BaseAdapter ad = (BaseAdapter) adapter; 
             ad.notifyDataSetChanged();
         }
        } else {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
       } else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
           Intent intent = new Intent(audioService.getNextAction(), null,
                 this, audioService.getClass());
           startService(intent);
        } else if (playlist != null) {
         playlist.advance(AdvanceMode.MANUAL);
         ListAdapter adapter = getListAdapter();
         if (adapter != null) {
             BaseAdapter ad = (BaseAdapter) adapter; 
             ad.notifyDataSetChanged();
         }
        } else {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
       } else if (id == R.id.indicator_shuffle_box) {
        PlaylistMode mode = getPlaylistMode();
        // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the button toggles
        // between the two.
        if (mode == PlaylistMode.SEQUENTIAL) {
         setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on."); 
        } else {
         setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off."); 
        }
       } else if (id == R.id.indicator_repeat_box) {
        // Each press moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
        // Without a playlist, the cycle starts from OFF.
        RepeatMode mode = playlist != null ? playlist.getRepeatMode() : defaultRepeatMode();
        switch (mode) {
        case OFF:
         setRepeatMode(RepeatMode.ONE_TRACK,
               getString(R.string.repeating_current_song));
         break;
        case ONE_TRACK:
         setRepeatMode(RepeatMode.ALL_TRACKS,
               getString(R.string.repeating_all_songs));
         break;
        case ALL_TRACKS:
         setRepeatMode(RepeatMode.OFF,
               getString(R.string.repeat_is_off));
         break;
        default:
         break;
        }
       }
    }

    /**
     * The menu item's id holds the list position that onCreateContextMenu gave it, and adding
     * listOffset turns it into a playlist index. The group id picks the action;
     * onCreateContextMenu here adds only groups 1, 2, 3, 4 and 6.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
       boolean rv = false;
       int index = item.getItemId();
       // Items with id -1 do not belong to this menu and go to the superclass.
       if (index != -1) {
          index += listOffset;
          switch (item.getGroupId()) {
          case 1: // Set as ringtone
             if (ringtoneAllowed) setAsSound(index, RingtoneManager.TYPE_RINGTONE);
             break;
          case 2: // Set as notification sound
             if (notificationAllowed) {
                setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
             }
             break;
          case 3: // Set as alarm sound
             if (alarmAllowed) setAsSound(index, RingtoneManager.TYPE_ALARM);
             break;
          case 4: { // Share with...
             Intent intent = null;
             if (!shareAllowed) break;
             if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                String sText;
                if (audioItem != null) {
                   sText = describeItem(audioItem);
                   if (sText.length() == 0) {
                      String appName = ActionBarHelper.getAppTitle(this, themeId);
                      sText = getString(R.string.listening_to, appName);
                   }
                   intent = new Intent(Intent.ACTION_SEND);
                   intent.setType("text/plain");
                   intent.putExtra(Intent.EXTRA_TEXT, sText);
                } else {
                   Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                         .show();
                }
             } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
             }
             if (intent != null) {
                startActivity(intent);
             }
             break;
          }
          case 6: // Track info
             if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                   audioItem.getType().isLiveStream();
                   // Only records the item and opens the progress dialog; onPrepareDialog starts
                   // the matching loader.
                   infoItem = audioItem;
                   showDialog(DIALOG_PROGRESS);
                }
             }
             break;
          case 11: // Download and play
             if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                // Live streams and items that are not cacheable are ignored. The bound cache
                // service is used directly when available; otherwise a DOWNLOAD intent starts it
                // with AUTOPLAY true.
                if (audioItem != null && audioItem.isCacheable()) {
                   if (!audioItem.getType().isLiveStream()) {
                      if (audioCacheService != null) {
                         audioCacheService.download(audioItem.getUri(), false, true);
                      } else {
                      Intent intent2 = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                      intent2.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
                      intent2.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", true);
                      startService(intent2);
                      }
                      Analytics.trackEvent("Radio", "Play", "Radio48495");
                   }
                }
             }
             break;
          case 12: // Download
             if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null && audioItem.isCacheable()) {
                   if (!audioItem.getType().isLiveStream()) {
                      if (audioCacheService != null) {
                         // The last argument is false here, where case 11 passes true, and so is
                         // the AUTOPLAY extra in the intent below.
                         audioCacheService.download(audioItem.getUri(), false, false);
                      } else {
                         Intent intent2 = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD",
                               null, getApplicationContext(), AudioCacheService.class);
                         intent2.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
                         intent2.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
                         startService(intent2);
                      }
                   }
                }
             }
             break;
          case 13: // Cancel download
             if (playlist != null && audioCacheService != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                   audioCacheService.cancelDownload(audioItem.getUri());
                }
             }
             break;
          case 14: // Play
             playTrack(index);
             Analytics.trackEvent("Radio", "Play", "Radio48495");
             break;
          case 15: // Play from here
             playTrack(index);
             Analytics.trackEvent("Radio", "Play", "Radio48495");
             break;
          case 16:
             if (audioService != null && playlist != null) {
              // Pauses only when the service holds this playlist and index is its current track;
              // for any other row it does nothing.
              boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(index);
              if (playingTrack) {
               audioService.refreshPlaylist();
               audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPauseAction(), null,
                      this, audioService.getClass());
               startService(intent);
              }
             }
             break;
          case 17: // Stop
             if (audioService != null && playlist != null) {
              boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(index);
                if (playingTrack) {
                   audioService.refreshPlaylist();
                   audioService.setAutoPlay(false);
                   Intent intent = new Intent(audioService.getStopAction(), null,
                         this, audioService.getClass());
                   startService(intent);
                }
             }
             break;
          case 18: // Remove bookmark
             if (audioService != null && playlist != null) {
                boolean changed = false;
                boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                  playlist.isCurrentIndex(index);
                // For the playing track, the service's position is reset as well as the saved
                // value. For any other track, only the stored position under its item key is set
                // to 0 when the cache service is bound. The list is redrawn only if something
                // changed.
                if (playingTrack) {
                 audioService.refreshPlaylist();
                 audioService.setAutoPlay(false);
                 audioService.resetPosition();
                 if (audioCacheService != null) {
                  audioCacheService.putInt(playlist.getItemKey(index), 0);
                 }
                 changed = true;
                } else if (audioCacheService != null) {
                 // Otherwise just clear the saved time
                 audioCacheService.putInt(playlist.getItemKey(index), 0);
                 changed = true;
                }
                if (changed) {
                   BaseAdapter adapter = (BaseAdapter) getListAdapter();
                   if (adapter != null) {
                      adapter.notifyDataSetChanged();
                   }
                }
             }
             break;
          case 19: // Remove from cache
             if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                   if (audioCacheService != null) {
                      audioCacheService.deleteItem(audioItem.getUri());
                   } else {
                      Intent intent2 = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                      intent2.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
                      startService(intent2);
                   }
                }
             }
             break;
          // Unknown groups return directly, without setting rv to true.
          default:
             return super.onContextItemSelected(item);
          }
          rv = true;
       } else {
          rv = super.onContextItemSelected(item);
       }
       return rv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.audio_list);
       ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
       if (stub != null) {
          stub.setLayoutResource(R.layout.radio_controls);
          // NO_ID keeps the inflated layout's own id, so later lookups such as R.id.track_title
          // still find the controls.
          stub.setInflatedId(ViewStub.NO_ID);
          View stubView = stub.inflate();
          if (stubView == null) {
             stub.setVisibility(View.GONE);
          } else {
             TextView v = (TextView) stubView.findViewById(R.id.track_title);
             if (v != null) {
                try {
                   // If parsing throws, the exception is swallowed and the title keeps its layout
                   // color.
                   int rowTitleColor = ColorParser.parseColor("#bebebe");
                   v.setTextColor(rowTitleColor);
                } catch (IllegalArgumentException e) {
                }
             }
          }
       }
       if (playButton == null) {
          playButton = (ImageButton) findViewById(R.id.play);
       }
       if (playButton != null) {
          playButton.setOnClickListener(this);
       }
       if (pauseButton == null) {
          pauseButton = (ImageButton) findViewById(R.id.pause);
       }
       if (pauseButton != null) {
          pauseButton.setOnClickListener(this);
       }
       if (stopButton == null) {
          stopButton = (ImageButton) findViewById(R.id.stop);
       }
       if (stopButton != null) {
          stopButton.setOnClickListener(this);
       }
       Analytics.init(this);
       // The theme id is computed once and then passed to every ActionBarHelper call.
       if (themeId == -1) {
          themeId = ActionBarHelper.getThemeId(this);
       }
       ActionBar ab = getSupportActionBar();
       if (ab != null) {
          ActionBarHelper.setupActionBar(ab, false, themeHelper.getSetting(this, "list"));
          ActionBarHelper.applyTheme(this, ab, themeId);
       }
       ListView list = getListView();
       registerForContextMenu(list);
       
       backgroundImage = (ImageView) findViewById(R.id.background_image);
       if (backgroundImage != null) ImageLoader.loadResourceBitmap(backgroundImage, getResources(),
             R.drawable.radio48495_background_image);
       View frosting = findViewById(R.id.background_frosting);
       if (frosting != null) {
          frosting.setBackgroundColor(0x7F333333);
      }
       
       boolean customInfoLoading = false;
       if (savedInstanceState != null) {
          showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
          infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
          // A saved infoItem means loading was in progress, so the playlist is reloaded at once to
          // resume it.
          if (infoItem != null) {
             customInfoLoading = true;
          }
          trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
          trackInfoAlbumText = savedInstanceState.getString("TrackInfoAlbum");
          trackInfoArtistText = savedInstanceState.getString("TrackInfoArtist");
          trackInfoYearText = savedInstanceState.getString("TrackInfoYear");
          trackInfoShoutcastText = savedInstanceState.getString("TrackInfoShoutcast");
          trackInfoDescriptionText = savedInstanceState.getString("TrackInfoDescription");
          trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
          statusText = savedInstanceState.getString("StatusText"); 
          if (statusText != null) {
             setTrackTitle(statusText);
          }
          refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
          needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
          playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); 
       }
       needsInitialSync = false;
       // When the manager is already busy, for example a request started before recreation, no new
       // request is sent. Its broadcast will deliver the result, and the spinner is shown if that
       // request is an expansion.
       if (!Radio48495_PlaylistManager.isLoadingOrExpanding(this)) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio48495_track_types, R.array.Radio48495_track_files);
        if (playlistExpandable) {
           needRefreshAction = true;
           // A maxAge of 0 is used while track info must be restored, otherwise 86400000 ms (24
           // hours).
           loadPlaylist((showingTrackInfo || customInfoLoading) ? 0L : 86400000L);
        } else {
              PlaylistExpander expander = new PlaylistExpander(this);
             // Non-expandable playlists are built synchronously from the four resource arrays and
             // shown at once.
             playlist = expander.setKey("Radio48495/radio_playlist_310943_315366_48495").setResources(this, R.array.Radio48495_track_files,
                   R.array.Radio48495_track_titles, R.array.Radio48495_track_descriptions,
                   R.array.Radio48495_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                   .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
              refreshListView(list);
        }
       } else {
        // With saved state, the flags restored from the bundle are kept instead of being
        // recomputed.
        if (savedInstanceState == null) {
           playlistExpandable = Playlist.isExpandable(this, R.array.Radio48495_track_types, R.array.Radio48495_track_files);
           needRefreshAction = playlistExpandable;
        }
        if (Radio48495_PlaylistManager.isExpanding(this)) {
           showRefreshing();
        }
       }
       setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
       ActivityTracker.onCreate(this);
       ServiceHelper.init(this);
       
       Display mDisplay = ((WindowManager) getSystemService(
             Context.WINDOW_SERVICE)).getDefaultDisplay();
       if (mDisplay != null) displayRotation = mDisplay.getRotation();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
          ContextMenu.ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(menu, v, menuInfo);
       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
       int position = info.position + listOffset;
       if (playlist != null && playlist.isValidIndex(position)) {
          AudioItem item = playlist.getItem(position);
          if (item != null) {
             menu.setHeaderTitle(item.getTitle());
             menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
          } else {
             menu.setHeaderTitle(R.string.audio_context_menu_title);
          }
          if (ringtoneAllowed && hasPhoneRadio()) {
             menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
          }
          if (notificationAllowed) {
             menu.add(2, info.position, 0,
                   R.string.audio_context_menu_notification_sound);
          }
          if (alarmAllowed) {
             menu.add(3, info.position, 0,
                   R.string.audio_context_menu_alarm_sound);
          }
          if (shareAllowed) {
             menu.add(4, info.position, 0, R.string.audio_context_menu_share);
          }
       }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
       Dialog d;
       switch (id) {
       case DIALOG_ALERT:
          d = DialogFactory.createDialog(this);
          break;
       case DIALOG_PROGRESS:
          ProgressDialog p = new ProgressDialog(this);
          p.setMessage(getString(R.string.getting_track_info));
          p.setIndeterminate(true);
          p.setOnCancelListener(new ProgressCancelListener(this));
          d = p;
          break;
       case DIALOG_TRACK_INFO:
          trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
          d = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
          .setOnCancelListener(new TrackInfoCancelListener(this)).create();
          break;
       default:
          d = super.onCreateDialog(id);
          break;
       }
       return d;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getSupportMenuInflater();
       inflater.inflate(R.menu.radio_list_options_menu, menu);
       if (shareMenuEnabled) {
        MenuItem shareMenu = menu.findItem(R.id.share);
        if (shareMenu != null) {
         ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenu.getActionProvider();
             shareActionProvider.setShareHistoryFileName("share_history.xml");
             Intent shareIntent = buildShareIntent();
             shareActionProvider.setShareIntent(shareIntent);
        }
       }  else {
        menu.removeItem(R.id.share);
       }
       ActionBarHelper.addMenuItems(inflater, menu);
       if (needRefreshAction) {
          refreshMenuItem = menu.findItem(R.id.refresh);
          if (refreshInProgress) showRefreshing();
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
       if (infoTask != null) {
          infoTask.cancel(true);
          infoTask = null;
       }
       infoItem = null;
       audioService = null;
       if (backgroundImage != null) {
          backgroundImage.setImageDrawable(null);
          backgroundImage.setBackgroundDrawable(null);
          backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View v, int pos, long id) {
       int index = pos + listOffset;
       if (index >= 0) {
          playTrack(index);
          Analytics.trackEvent("Radio", "Play", "Radio48495");
       }
       super.onListItemClick(listView, v, pos, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
       boolean done = false;
       switch (menuItem.getItemId()) {
       case R.id.stop:
          if (audioService != null) {
              Intent intent = new Intent(audioService.getStopAction(), null,
                    this, audioService.getClass());
              startService(intent);
          }
          done = true;
          break;
       case R.id.refresh:
          // The scroll position is saved first, so refreshListView can restore it once the
          // expanded playlist arrives.
          savePlaybackState();
          expandPlaylist();
          Analytics.trackEvent("Radio", "Refresh", "Radio48495");
          Analytics.trackEvent("Radio", "Refresh", null); 
          done = true;
          break;
       case R.id.share:
          Intent intent = buildShareIntent();
          startActivity(intent);
          done = true;
          break;
       // The shuffle cases leave done false, so the item is also passed on to ActionBarHelper and
       // the superclass.
       case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
       // fall through
       case R.id.shuffle_mode_off:
        if (menuItem.getItemId() == R.id.shuffle_mode_off) {
           setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        }
        done = false;
        break;
       case R.id.repeat_mode_off:
        // The repeat items are handled only when a playlist exists; otherwise they fall through to
        // ActionBarHelper.
        if (playlist != null) {
           setRepeatMode(RepeatMode.OFF, null);
           done = true;
        }
        break;
       case R.id.repeat_mode_single:
          if (playlist != null) {
           setRepeatMode(RepeatMode.ONE_TRACK, null);
           done = true;
          }
          break;
       case R.id.repeat_mode_all:
          if (playlist != null) {
           setRepeatMode(RepeatMode.ALL_TRACKS, null);
           done = true;
          }
          break;
       case R.id.goto_current_track:
          // Always reports that there is no current track.
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          done = true;
          break;
       default:
          done = false;
          break;
       }
       if (!done) {
          done = ActionBarHelper.onMenuItemSelected(this, menuItem) || super.onOptionsItemSelected(menuItem);
       }
       return done;
    }

    @Override
    protected void onPause() {
       ActivityTracker.onPause(this);
       super.onPause();
       // Saving here stores the scroll position and the player state each time the activity leaves
       // the foreground.
       savePlaybackState();
       configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
       super.onPrepareDialog(id, dialog);
       // Shows each optional section (artist, album, year, shoutcast and description) with its
       // heading, separator and text only when its text is non-empty; otherwise all three are
       // hidden. A missing title shows the "no title" text instead.
       if (id == DIALOG_TRACK_INFO) {
          if (showingTrackInfo && trackInfoView != null) {
             TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
             if (title != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                   title.setText(trackInfoTitle);
                } else {
                   title.setText(getString(R.string.track_has_no_title));
                }
             }
             
             View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
             View artistLine = trackInfoView.findViewById(R.id.artist_line);
             TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
             if (trackInfoArtistText != null && trackInfoArtistText.length() > 0) {
                if (artistHeading != null) { 
                   artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                   artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                   artistText.setText(trackInfoArtistText);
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
             if (trackInfoAlbumText != null && trackInfoAlbumText.length() > 0) {
                if (albumHeading != null) { 
                   albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                   albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                   albumText.setText(trackInfoAlbumText);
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
             if (trackInfoYearText != null && trackInfoYearText.length() > 0) {
                if (yearHeading != null) { 
                   yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                   yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                   yearText.setText(trackInfoYearText);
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
             if (trackInfoShoutcastText != null && trackInfoShoutcastText.length() > 0) {
                if (shoutcastHeading != null) { 
                   shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                   shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                   shoutcastText.setText(trackInfoShoutcastText);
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
             if (trackInfoDescriptionText != null && trackInfoDescriptionText.length() > 0) {
                if (descriptionHeading != null) { 
                   descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                   descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                   descriptionText.setText(trackInfoDescriptionText);
                   descriptionText.setVisibility(View.VISIBLE);
                   ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                   if (scrollView != null) {
                      scrollView.post(new DescriptionScrollRunnable(this, scrollView)); 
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
       } else if (id == DIALOG_PROGRESS) {
          // Picks a loader by item type: RemoteFetchTask on the URI for live streams,
          // MetadataLoadTask on an asset file descriptor for assets, and LocalFetchTask on the URI
          // otherwise. The result goes to the listener built for desiredItem.
          if (infoItem != null) {
           if (infoItem.getType().isLiveStream()) {
            AudioItem desiredItem = infoItem;
            Radio48495_MetadataTrackInfoListener listener = new Radio48495_MetadataTrackInfoListener(this,
                  desiredItem);
            RemoteFetchTask task = new RemoteFetchTask(listener);
            infoTask = task;
            task.execute(desiredItem.getUri());
           } else {
            AudioItem desiredItem = infoItem;
            TrackInfoResultListener listener = new TrackInfoResultListener(this, desiredItem);
            if (desiredItem.isAsset()) {
             MetadataLoadTask task = new MetadataLoadTask(listener);
             infoTask = task;
             try {
              String fileName = infoItem.getUri();
              String playlistPath = playlist != null ? playlist.getFolder() : null;
              // A folder "music" and file "a.mp3" give "music/a.mp3". A null or empty folder uses
              // the file name alone.
              String uri = playlistPath == null || playlistPath.equals("") ?
                  fileName : playlistPath + "/" + fileName;
              AssetFileDescriptor details = getAssets().openFd(uri);
              task.execute(details);
             } catch (IOException e) {
              e.printStackTrace();
              infoTask = null;
              infoItem = null;
              if (handler != null) {
               handler.post(new ShowTrackInfoErrorRunnable(this, desiredItem));
              }
             }
            } else {
             LocalFetchTask task = new LocalFetchTask(listener);
             infoTask = task;
             task.execute(infoItem.getUri());
            }
           }
          } else {
           // Without an item, an error runnable is posted and the event is tracked.
           if (handler != null) {
               handler.post(new ShowTrackInfoNoItemRunnable(this));
           }
           Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)"); 
          }
       } else if (id == DIALOG_ALERT) {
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
      if (playlistExpandable) {
         ActivityTracker.onRestart();
         PlaylistStatus status = Radio48495_PlaylistManager.getStoredStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
         }
      }
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle state) {
      super.onRestoreInstanceState(state);
      listState = state.getParcelable("listState");
   }
    
   @Override
   protected void onResume() {
      super.onResume();
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ActivityTracker.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      configRetained = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      if (infoItem != null) {
       outState.putParcelable("GettingTrackInfo", infoItem);
      }
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo && trackInfoView != null) {
       View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
          if (trackInfoScrollView != null) {
              trackInfoScrollY = trackInfoScrollView.getScrollY();
              outState.putInt("TrackInfoScrollY", trackInfoScrollY);
          }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbumText);
      outState.putString("TrackInfoArtist", trackInfoArtistText);
      outState.putString("TrackInfoYear", trackInfoYearText);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcastText);
      outState.putString("TrackInfoDescription", trackInfoDescriptionText);
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

    @Override
    protected void onStart() {
       super.onStart();
       ActivityTracker.onStart(this);
       ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
       playerMode  = PodcastPreferences.getPlayerType(this);
       // serviceBinding blocks a second bind while the first connection is still pending. onStop
       // clears both flags when it unbinds.
       if (!serviceBound && !serviceBinding) {
        serviceBinding = true;
        Intent startIntent = new Intent("com.mivorio.dev315366.app310943.audio.action.START",
              null, this, AudioService.class);
        startIntent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
        bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
       }
       if (audioServiceReceiver == null) {
        IntentFilter filter = new IntentFilter(
              "com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");
        filter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
        filter.addAction("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
        filter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        audioServiceReceiver = new Radio48495_AudioServiceReceiver(this);
        if (audioServiceReceiver != null) {
         registerReceiver(audioServiceReceiver, filter);
        }
       }
       if (setRingtoneReceiver == null) {
           IntentFilter intentFilter = new IntentFilter(
                 "com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");
           intentFilter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
           intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
           setRingtoneReceiver = new Radio48495_SetRingtoneReceiver(this);
           if (setRingtoneReceiver != null) {
              registerReceiver(setRingtoneReceiver, intentFilter);
           }
        }
       if (playlistManagerReceiver == null) {
          IntentFilter intentFilter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
          intentFilter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
          intentFilter.addAction(BROADCAST_PLAYLIST_SAVED);
          intentFilter.addAction(BROADCAST_PLAYLIST_EXPANDED);
          intentFilter.addAction(BROADCAST_ERROR);
          intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
          playlistManagerReceiver = new Radio48495_PlaylistManagerReceiver(this);
          if (playlistManagerReceiver != null) {
             registerReceiver(playlistManagerReceiver, intentFilter);
          }
       }
       // Refreshes the controls now; the title is set only if onStop cleared the cached title
       // view.
       updateNowPlaying();
       Analytics.startSession(this, "Radio");
    }

   @Override
   protected void onStop() {
       super.onStop();
       if (playlistExpandable && !Radio48495_PlaylistManager.isSavingOrExpanding(this)) {
          savePlaylistFile();
       }
       if (cancelableLoader != null) {
        cancelableLoader.cancel(true);
        cancelableLoader = null;
       }
       if (serviceBound || serviceBinding) {
        unbindService(audioConnection);
        unbindService(cacheConnection);
        serviceBound = false;
        serviceBinding = false;
       }
       if (audioServiceReceiver != null) {
        unregisterReceiver(audioServiceReceiver);
        audioServiceReceiver = null;
       }
       if (setRingtoneReceiver != null) {
          unregisterReceiver(setRingtoneReceiver);
          setRingtoneReceiver = null;
       }
       if (playlistManagerReceiver != null) {
          unregisterReceiver(playlistManagerReceiver);
          playlistManagerReceiver = null;
       }
       trackTitleView = null;
       seekBar = null;
       hideRefreshing();
       ActivityTracker.onStop(this);
       Analytics.endSession(this);
    }
   
    @Override
    protected void onUserLeaveHint()
    {
    }
}
