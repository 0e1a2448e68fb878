/*
 * Shows one radio playlist in a list and drives playback by sending intents to AudioService, which
 * it also binds to read state directly. onStart binds AudioService and AudioCacheService and
 * registers three broadcast receivers. onStop saves the playlist, unbinds the services and
 * unregisters the receivers, so the receivers share audioService, playlist, statusText and the
 * cached views only while the activity is started. Loading and expanding the playlist run in
 * Radio48489_PlaylistManager, whose broadcasts replace the playlist and refresh the list.
 * Long-pressing a row offers sounds, sharing, track info and cache actions; track info passes
 * through progress dialog 3, a background tag loader and info dialog 2.
 */
package com.mivorio.dev315366.app310943;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Implements View.OnClickListener so the play, pause and stop buttons wired in onCreate, and the
 * prev, next, shuffle and repeat views, all route to onClick, which tells them apart by view id.
 */
public class Radio48489 extends SherlockListActivity implements View.OnClickListener {
   private static boolean firstRunDone = true;
   /**
    * Static, so every instance of this activity shares one helper; onCreate reads its "list"
    * setting when it sets up the action bar.
    */
   private static ThemeHelper themeHelper = new ThemeHelper();
   // Helper for looking up theme settings.

   Playlist playlist;
    // Playlist for this activity.

   private View trackInfoView;
    // The view inside the track info dialog.

   boolean showingTrackInfo;
    // TRUE if the track info dialog is currently showing.

   AudioItem pendingTrackItem;
    // Remember the AudioItem while we get tags for it.

   String statusText;
    // Text for the track title field

   String trackInfoTitle;
   /**
    * The trackInfo fields are restored in onCreate from the saved Bundle, written back in
    * onSaveInstanceState, and read by onPrepareDialog for dialog 2, where a null or empty value
    * hides that row of the dialog.
    */
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Pixel scroll offset of the track info ScrollView, captured in onSaveInstanceState only while
    * the dialog is showing; resetTrackInfoScroll sets it back to 0.
    */
   int trackInfoScrollY;

   /** Theme color for the action bar. */
   int themeColor = 0xFFFFFFFF;

   /**
    * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
    */
   private PlayerType playerType = PlayerType.STREAM;

   private ImageView backgroundImage;
    // ImageView that holds the background image. Its drawable is released in onDestroy.

   boolean needsPlaylistSync;
    // TRUE if the first track should be started once the list has been refreshed.

   /** The offset added to a list position to get the playlist index. */
   private int listOffset = 0;

   /** Our TextView for the time of the currently playing track. */
   TextView currentTimeView;

   /** Our SeekBar that shows position within the current track. */
   SeekBar seekBar;

   /**
    * Each of these flags gates two things: whether onCreateContextMenu adds the matching item, and
    * whether onContextItemSelected acts on it when it is chosen.
    */
   private boolean ringtoneAllowed = false;
    // True if ringtone context menu item is allowed.

   private boolean notificationAllowed = false;
    // True if notification sound context menu item is allowed.

   private boolean alarmAllowed = false;
    // True if alarm sound context menu item is allowed.

   private boolean playlistExpandable = false;
    // True if the playlist can be expanded. If false, don't bother trying to
       // refresh the playlist from the .JSON file.

   private boolean shareAllowed = true;
    // True if Share context menu item is allowed.

   private boolean showShareAction = false;
    // True if Share action bar item is shown.

   private MenuItem refreshMenuItem;
    // The refresh action bar item. Save it in onCreateOptionsMenu, then clean up in onStop.

   private boolean progressPending;
    // TRUE if we need to activate progress mode for the refresh action item when it's ready.

   private boolean needRefreshAction;
    // TRUE if we need to show the Refresh menu item on the action bar.

   private CacheRefreshTask cacheRefreshTask;
    // Background task cancelled in onStop.

   TrackInfoLoader trackInfoLoader;
    // Task that reads the tags for the track info dialog.

   CacheStore backgroundTask;

   /**
    * Used by onPrepareDialog to queue ShowTrackInfoFallback and ShowTrackInfoErrorToast, so they
    * run after the current dialog callback returns rather than inside it.
    */
   private final Handler handler = new Handler();
    // Handler for Runnables. Need to create on the UI thread so we get the right message queue.

   private int displayRotation = -1;
    // The display rotation (orientation) for this activity.

   private boolean configChanging;
    // TRUE while the activity is being retained for a configuration change.

   boolean serviceConnected = false;
    // TRUE when the audio service is connected.

   private boolean bindRequested = false;
    // Indicates bindService already called to connect to the audio service.

   /** Receiver for the audio service state. */
   private Radio48489_AudioServiceReceiver audioServiceReceiver;

   /** Receiver for the results of the setting a ringtone. */
   private Radio48489_SetRingtoneReceiver setRingtoneReceiver;

   /** Receiver for the results of the playlist manager. */
   private Radio48489_PlaylistManagerReceiver playlistManagerReceiver;

   /**
    * Looked up lazily by setTrackTitle. playTrack and onStop set it to null, and refreshPlaybackUi
    * treats null as the cue to write the service's now-playing text again.
    */
   private TextView trackTitleView;
    // TextView for the track name.

   private ImageButton playButton;
   /**
    * Looked up in onCreate; updatePlayPauseButtons repeats the lookup for the pause button if the
    * field is still null.
    */
   private ImageButton pauseButton;
   private ImageButton stopButton;

   /**
    * Holds the ListView state from onRestoreInstanceState until onResume applies it once and
    * clears it; onSaveInstanceState also assigns it before putting it in the Bundle.
    */
   private Parcelable listState;
    // Saved ListView state (scroll position).

   private Toast statusToast = null;
    // Reused toast for short status messages.

   boolean pendingRestore = false;

   /**
    * The same connection objects must reach unbindService in onStop; unbinding with a connection
    * that was never bound makes Android throw IllegalArgumentException.
    */
   private ServiceConnection audioServiceConnection = new RadioServiceConnection(this);
    // Connects the audio service.

   private ServiceConnection audioCacheConnection = new RadioCacheConnection(this);
    // Connects the audio cache service.

   /** Reference to the audio service. Null if not connected.*/
   AudioService audioService;

   /** Audio cache service is bound when this is TRUE, and is NOT bound when it's FALSE. */
   boolean audioCacheBound;

   /** Reference to the audio cache service. Null if not connected.*/
   AudioCacheService audioCacheService;

   /** Blinks the time while paused. */
   DelayedRunner timeBlinker = new DelayedRunner(new Radio48489_BlinkRunnable(this));

   /** Updates the current time field. */
   Runnable timeUpdater = new PlaybackProgressTask(this);

   /**
    * Takes no state and always returns true.
    */
   static boolean getTag() {
      return true;
   }

   /**
    * Takes no state and always returns true.
    */
   static boolean refreshServiceState() {
      return true;
   }

   /**
    * Always returns RepeatMode.OFF, the same mode the playlist builders in this class set.
    */
   static RepeatMode defaultRepeatMode() {
      return RepeatMode.OFF;
   }

   /**
    * The static helpers below take the activity as an argument and each change one thing on it.
    * This one goes through playTrack, so it needs the list adapter already set by refreshList.
    */
   static void playFirstTrack(Radio48489 radio) {
      radio.playTrack(0);
   }

   /**
    * Clears the flag that makes refreshList start track 0.
    */
   static void clearNeedsPlaylistSync(Radio48489 radio) {
      radio.needsPlaylistSync = false;
   }

   /**
    * Drops the reference to the CacheStore task without cancelling it.
    */
   static void clearBackgroundTask(Radio48489 radio) {
      radio.backgroundTask = null;
   }

   /**
    * Drops the reference to the tag loader without cancelling it, unlike onDestroy, which cancels
    * it first.
    */
   static void clearTrackInfoTask(Radio48489 radio) {
      radio.trackInfoLoader = null;
   }

   /**
    * Clears the item whose tags were being read, so onSaveInstanceState no longer saves it under
    * "GettingTrackInfo".
    */
   static void clearPendingTrackItem(Radio48489 radio) {
      radio.pendingTrackItem = null;
   }

   /**
    * Makes the next track info dialog open scrolled to the top.
    */
   static void resetTrackInfoScroll(Radio48489 radio) {
      radio.trackInfoScrollY = 0;
   }

    /** Returns a human-readable 'Listening to' status message from the specified audio item. Uses
     the item's title, artist, album and year to build the string.

     @param item The item for which to build the status message.

     */
    private String describeItem(final AudioItem item) {

       // Example: title "Song", artist "Band" and year "1999" give "Song (Band, 1999)",
       // followed by a space and the URI when the URI is shown. Without a title only the URI is
       // used, and a null item gives an empty argument.
       StringBuilder sb = new StringBuilder();

       if (item != null) {

          String title = item.getTitle();

          // The bracket part needs a title. For example, title "Song", album "Live" and year
          // "2001" with no artist give "Song (Live, 2001)"; a title with no artist, album or year
          // gives just "Song".
          if (title != null && title.length() > 0) {
             sb.append(title);

             String artist = item.getArtist();
             String album = item.getAlbum();
             String year = item.getYear();

             boolean hasArtist = (artist != null && artist.length() > 0);
             boolean hasAlbum = (album != null && album.length() > 0);
             boolean hasYear = (year != null && year.length() > 0);

             if (hasArtist || hasAlbum || hasYear) {
                sb.append(" (");

                if (hasArtist) {
                   sb.append(artist);

                   if (hasAlbum)
                      sb.append(", " + album);

                   if (hasYear)
                      sb.append(", " + year);
                }
                else if (hasAlbum) {
                   sb.append(album);

                   if (hasYear)
                      sb.append(", " + year);
                }
                else if (hasYear)
                   sb.append(year);

                sb.append(")");
             }

             // The URI follows the tags only when hasShareableUri() is true, separated by one
             // space.
             if (item.hasShareableUri()) {
                if (sb.length() > 0)
                   sb.append(" ");

                sb.append(item.getUri());
             }
          }
          else {
             // Without a title the URI is used alone, and hasShareableUri() is not checked on this
             // path.
             String url = item.getUri();

             if (url != null && url.length() > 0) {
                sb.append(item.getUri());
             }
          }
       }

       // The built text is wrapped in the listening_to format; an empty text stays empty.
       return sb.length() > 0 ? getString(R.string.listening_to, sb.toString()) : "";
    }

    /** Asks the SetRingtoneService to use the item at the given playlist index as a ringtone,
     notification sound or alarm sound. */
    private void setSoundFromItem(int trackIndex, int soundType) {
       // External storage must be mounted. Live streams are refused, and ringtones are refused
       // when hasTelephony() is false.
       if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
          // A missing playlist, an index that fails isValidIndex, and a null item each end in a
          // different long toast, and no service is started.
          if (playlist != null) {
             AudioItem audioItem;

             if (playlist.isValidIndex(trackIndex))
                audioItem = playlist.getItem(trackIndex);
             else
                audioItem = null;

             if (audioItem != null) {
                // The live-stream test comes first, so a live stream on a device without telephony
                // gets the live-stream message, not the ringtone one.
                if (audioItem.getType().isLiveStream()) {
                   // getSoundTypeName throws IllegalArgumentException for any type other than the
                   // three RingtoneManager constants, which are the only values
                   // onContextItemSelected passes.
                   Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                      Toast.LENGTH_LONG).show();
                }
                else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                   Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                   // The item, its playlist folder and the sound type travel as extras; the
                   // receiver registered in onStart listens for RINGTONE_SET and ERROR from this
                   // service.
                   Intent i = new Intent(this, SetRingtoneService.class);
                   i.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", audioItem);
                   i.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                   i.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE", soundType);
                   startService(i);
                }
             }
             else
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
          else
             Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
       }
       else
          Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
             Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the playlist manager to load the saved JSON file. Its answer comes back as
     * PLAYLIST_LOADED, handled by replacing the playlist, or PLAYLIST_NOT_LOADED, handled by
     * calling expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
       Intent i = new Intent("com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.action.LOAD", null, this,
          Radio48489_PlaylistManager.class);
       i.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48489_playlist.json");
       i.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
       startService(i);
    }

    /** Sets the list adapter and restores the saved list scroll position. */
    void refreshList(ListView listView) {
       if (listView != null) {
          // The first call creates the adapter; later calls hand the new playlist to the existing
          // adapter so the ListView keeps its adapter.
          if (getListAdapter() == null) {
             setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48489));
          }
          else {
             PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

             if (adapter != null)
                adapter.setPlaylist(playlist);
          }

          // Restores the position written by saveListPosition, defaulting to row 0 at offset 0
          // when nothing was saved.
          SharedPreferences prefs = getPreferences(MODE_PRIVATE);

          if (prefs != null) {
             int index = prefs.getInt("listIndex", 0);
             int top = prefs.getInt("listTop", 0);
             getListView().setSelectionFromTop(index, top);
          }

          // Runs only while needsPlaylistSync is set and both the playlist and the service are
          // present, and clears the flag afterwards so it acts at most once per setting.
          if (needsPlaylistSync && playlist != null && audioService != null) {
             boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

             // Whatever the playlist comparison gives, the condition is true exactly when the
             // service reports stopped, and then track 0 starts.
             if (audioService.isStopped() || audioService.isStopped() && !samePlaylist)
                playTrack(0);

             needsPlaylistSync = false;
          }
       }
    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist, which may be a
     * different object. It then saves the mode's name under PLAYLIST_MODE in the shared
     * "AudioActivity" preferences, not in the activity's own preferences used for the list
     * position.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
       if (playlist != null)
          playlist.setPlaylistMode(mode);

       Playlist servicePlaylist;

       if (audioService != null)
          servicePlaylist = audioService.getPlaylist();
       else
          servicePlaylist = null;

       if (servicePlaylist != null)
          servicePlaylist.setPlaylistMode(mode);

       SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);

       if (prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();

          if (editor != null) {
             editor.putString("PLAYLIST_MODE", mode.name());
             // commit() writes synchronously on the calling thread before the toast is shown.
             editor.commit();
          }
       }

       if (message != null && message.length() > 0)
          showStatusToast(message);
    }

    /**
     * Same pattern as setPlaylistMode: the service first, then the local playlist, then the
     * REPEAT_MODE preference. A null playlist still changes the service and the stored value.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
       if (audioService != null)
          audioService.setRepeatMode(mode);

       if (playlist != null)
          playlist.setRepeatMode(mode);

       SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);

       if (prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();

          if (editor != null) {
             editor.putString("REPEAT_MODE", mode.name());
             editor.commit();
          }
       }

       if (message != null && message.length() > 0)
          showStatusToast(message);
    }

    /**
     * Keeps one Toast and changes its text, so quick repeated taps on shuffle or repeat update one
     * toast instead of creating a new one each time.
     */
    private void showStatusToast(String message) {
       if (message != null && message.length() > 0) {
          if (statusToast == null)
             statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

          if (statusToast != null) {
             statusToast.setText(message);
             statusToast.show();
          }
       }
    }

    /** Shows the pause button while this playlist is playing, otherwise the play button. */
    void updatePlayPauseButtons(boolean playing) {
       // The pause button shows only if playback is on and the service holds this playlist. For
       // example, while the service plays a different playlist, a true argument still shows the
       // play button.
       boolean showPause = playing && isCurrentPlaylistPlaying();

       if (playButton == null)
          playButton = (ImageButton) findViewById(R.id.play);

       if (playButton != null) {
          if (showPause)
             playButton.setVisibility(View.GONE);
          else
             playButton.setVisibility(View.VISIBLE);
       }

       if (pauseButton == null)
          pauseButton = (ImageButton) findViewById(R.id.pause);

       if (pauseButton != null) {
          if (showPause)
             pauseButton.setVisibility(View.VISIBLE);
          else
             pauseButton.setVisibility(View.GONE);
       }
    }

    /** Returns TRUE if the cache service holds a local copy of the given URI. */
    boolean isCachedLocally(String uri) {
       // An empty or null URI returns false without asking the service; otherwise the service maps
       // the URI to a file path and the file must exist on disk.
       return audioCacheService != null && uri != null && uri.length() > 0
          && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Needs the list adapter set by refreshList, since the item is read through it. The playlist's
     * current index is set before the playlist is handed to the service, so the service sees the
     * chosen track.
     */
    void playTrack(int trackIndex) {
       if (playlist != null)
          playlist.setCurrentIndex(trackIndex);

       AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);

       // Without a connected service nothing is sent, though the playlist's current index has
       // already moved.
       if (audioItem != null && audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          audioService.setAutoPlay(false);

          Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          i.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", trackIndex);
          startService(i);

          // Clearing the cached title view makes refreshPlaybackUi write the new now-playing text.
          trackTitleView = null;

          // If onStart's bind has not connected yet, the play intent is bound as well, and
          // bindRequested makes onStop unbind it.
          if (!serviceConnected) {
             bindRequested = true;
             bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
          }
          else
             refreshPlaybackUi();
       }
    }

    /** Hands the given playlist to the audio service, keeping the current track if the service
     is playing the same playlist. */
    void syncPlaylist(Playlist newPlaylist) {
       // Copies the track the service is playing over to the new playlist. If the service is on an
       // unrelated playlist, it returns early and leaves the service's playlist in place.
       if (audioService != null && newPlaylist != null) {
          Playlist servicePlaylist = audioService.getPlaylist();

          if (servicePlaylist != null) {
             Playlist.validate();

             // When the service playlist already matches this.playlist, the index step is skipped
             // and only the player state is copied.
             if (!servicePlaylist.matches(playlist)) {
                if (!servicePlaylist.isSamePlaylist(newPlaylist))
                   return;

                int index = servicePlaylist.getCurrentIndex();

                // The old index is kept when it still points at the service's current item.
                // Otherwise the item is searched in newPlaylist, first as an item and then by URI;
                // for example, a track that moved from row 4 to row 6 ends with index 6.
                if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                   AudioItem current = audioService.getCurrentItem();

                   if (current != null) {
                      index = newPlaylist.indexOf(current);

                      if (index == -1)
                         index = newPlaylist.indexOf(current.getUri());
                   }
                   else
                      index = -1;
                }

                // -1 or any out-of-range index leaves newPlaylist's own current index untouched.
                if (newPlaylist.isValidIndex(index))
                   newPlaylist.setCurrentIndex(index);
             }

             // Copies the service state so the adapter can mark the playing row. A null service
             // playlist skips this and goes straight to handing over newPlaylist.
             newPlaylist.setPlayerState(audioService.getState());
          }

          audioService.setPlaylist(newPlaylist);
          audioService.refreshPlaylist();
       }
    }

    /**
     * The view is looked up on first use and kept; later calls write to the cached reference.
     */
    void setCurrentTime(String time) {
       if (currentTimeView == null)
          currentTimeView = (TextView) findViewById(R.id.time_current);

       if (currentTimeView != null)
          currentTimeView.setText(time);
    }

    /**
     * Maps a RingtoneManager type to its display name for toast messages.
     */
    private String getSoundTypeName(int soundType) {
       String name;

       switch (soundType) {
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
             throw new IllegalArgumentException("Invalid type: " + soundType);
       }

       return name;
    }

    /**
     * statusText is stored even when the view is missing, so onSaveInstanceState keeps it and the
     * receivers can compare it against the no_track text.
     */
    void setTrackTitle(String title) {
       statusText = title;

       if (trackTitleView == null)
          trackTitleView = (TextView) findViewById(R.id.track_title);

       if (trackTitleView != null)
          trackTitleView.setText(title);
    }

    /**
     * Builds a new playlist shell with PlaylistExpander and places it in the manager's static slot
     * before sending EXPAND. The intent carries the resource array ids plus SAVE_AFTER_EXPANDING,
     * and the refresh spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    final void expandPlaylist() {
       Intent i = new Intent("com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.action.EXPAND", null,
          getApplicationContext(), Radio48489_PlaylistManager.class);

       Playlist newPlaylist = new PlaylistExpander(this).setKey("Radio48489/radio_playlist_310943_315366_48489")
          .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
          .setOwner(getClass().getName()).build();

       // If the builder returns null, no expansion is sent; the user gets a toast and the list is
       // redrawn with the current playlist.
       if (newPlaylist != null) {
          Radio48489_PlaylistManager.setCurrentPlaylist(newPlaylist);

          i.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID",
             R.array.Radio48489_track_files);
          i.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID",
             R.array.Radio48489_track_titles);
          i.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
             R.array.Radio48489_track_descriptions);
          i.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID",
             R.array.Radio48489_track_types);
          i.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48489_playlist.json");
          i.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
          startService(i);

          showRefreshProgress();
       }
       else {
          Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
          refreshList(getListView());
       }
    }

    /**
     * Order of precedence: the activity's playlist, then the service, then SEQUENTIAL when neither
     * exists. onCreate calls this before any playlist is loaded.
     */
    final PlaylistMode getPlaylistMode() {
       PlaylistMode mode = null;

       if (mode == null) {
          if (playlist != null)
             mode = playlist.getPlaylistMode();
          else if (audioService != null)
             mode = audioService.getPlaylistMode();
          else
             mode = PlaylistMode.SEQUENTIAL;
       }

       return mode;
    }

    /**
     * Saves the first visible row and the pixel top of its view. A row scrolled partly off screen
     * gives a negative top, and setSelectionFromTop in refreshList restores that exact offset. An
     * empty list saves top 0.
     */
    private void saveListPosition() {
       int index = getListView().getFirstVisiblePosition();
       View first = getListView().getChildAt(0);
       int top = first == null ? 0 : first.getTop();

       SharedPreferences prefs = getPreferences(MODE_PRIVATE);

       if (prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();

          if (editor != null) {
             editor.putInt("listIndex", index);
             editor.putInt("listTop", top);

             // The player state and current track are stored only when a playlist exists.
             if (playlist != null) {
                editor.putString("playerState", playlist.getPlayerState().name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
             }

             editor.commit();
          }
       }
    }

    final boolean isCurrentPlaylistPlaying() {
       // The playlists must match by isSamePlaylist, not by identity. AudioServiceReceiver ignores
       // every broadcast unless this is true.
       return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    void stopBlinking() {
       // Nothing stops until the time view has been looked up; the time is then left visible.
       if (timeBlinker != null && currentTimeView != null) {
          timeBlinker.stop();
          currentTimeView.setVisibility(View.VISIBLE);
       }
    }

    /**
     * A null TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns false.
     */
    private boolean hasTelephony() {
       TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
       return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text comes from the service's now-playing text unless it equals the no_track string, with
     * the item URI appended when shareable. Without a current service track it comes from the
     * playlist's current item through describeItem.
     */
    private Intent createShareIntent() {
       String text = "";

       if (audioService != null && audioService.hasCurrentTrack()) {
          String nowPlaying = audioService.getNowPlayingText();

          if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
             text = getString(R.string.listening_to, nowPlaying);

          AudioItem audioItem = audioService.getCurrentItem();

          if (audioItem != null && audioItem.hasShareableUri()) {
             if (text.length() > 0)
                text = text + " ";

             text = text + audioItem.getUri();
          }
       }
       else if (playlist != null && playlist.getCurrentIndex() != -1) {
          text = describeItem(playlist.getCurrentItem());
       }

       // If both sources give nothing, the share text is "listening to" with the app title.
       String shareText = text.length() == 0
          ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor)) : text;

       Intent share = new Intent(Intent.ACTION_SEND);
       share.setType("text/plain");
       share.putExtra(Intent.EXTRA_TEXT, shareText);
       return share;
    }

    /**
     * The refresh action item may not exist yet, for example during onCreate. progressPending
     * remembers the request so onCreateOptionsMenu can replay it, and it survives recreation
     * through the saved Bundle.
     */
    private void showRefreshProgress() {
       if (refreshMenuItem != null) {
          refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
          progressPending = false;
       }
       else
          progressPending = true;
    }

    /**
     * Zeroes the seek bar, looking it up lazily like the other views, and shows "0:00".
     */
    void resetSeekBar() {
       if (seekBar == null)
          seekBar = (SeekBar) findViewById(R.id.seekbar);

       if (seekBar != null)
          seekBar.setProgress(0);

       setCurrentTime("0:00");
    }

    /**
     * setActionView(null) puts the plain refresh icon back. Clearing progressPending stops a later
     * menu creation from showing the spinner again.
     */
    final void hideRefreshProgress() {
       if (refreshMenuItem != null)
          refreshMenuItem.setActionView(null);

       progressPending = false;
    }

    /**
     * Does nothing unless the service holds this playlist. A position of -1 shows "0:00"; any
     * other value is formatted, and while playing, timeUpdater is posted to run after 1000 ms.
     */
    final void refreshPlaybackUi() {
       if (audioService != null && isCurrentPlaylistPlaying()) {
          if (audioService.hasCurrentTrack()) {
             // The title is written only when the cached view is null, which is the state after
             // playTrack or onStop cleared it.
             if (trackTitleView == null)
                setTrackTitle(audioService.getNowPlayingText());

             int position = audioService.getPosition();

             if (position != -1)
                setCurrentTime(DurationFormat.formatDuration(position));
             else
                setCurrentTime("0:00");

             if (audioService.isPlaying() && currentTimeView != null)
                currentTimeView.postDelayed(timeUpdater, 1000L);
          }
          else
             setCurrentTime("0:00");

          updatePlayPauseButtons(audioService.isPlaying());
       }
    }

    /**
     * The playlist is put in the manager's static slot before the SAVE intent goes out. The
     * manager answers with a PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
       Intent i = new Intent("com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.action.SAVE", null, this,
          Radio48489_PlaylistManager.class);
       i.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48489_playlist.json");
       Radio48489_PlaylistManager.setCurrentPlaylist(playlist);
       startService(i);
    }

    /**
     * Counterpart of stopBlinking; the receivers call it when the service reports Paused.
     */
    void startBlinking() {
       if (timeBlinker != null)
          timeBlinker.start();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
       ActivityTracker.onBackPressed(this);
       super.onBackPressed();
    }

    /**
     * Only views with a listener set reach here; a null view is ignored.
     */
    @Override
    public void onClick(View v) {

       if (v != null) {
          final int id = v.getId();

          // Play hands the activity playlist to the service each time. It sends the playlist's
          // current index, or 0 when there is no playlist.
          if (id == R.id.play) {
             if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();

                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX",
                   playlist != null ? playlist.getCurrentIndex() : 0);
                i.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
                startService(i);
                Analytics.trackEvent("Radio", "Play", "Radio48489");
             }
          }
          else if (id == R.id.pause) {
             if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, Radio48489.this, audioService.getClass()));
             }
          }
          else if (id == R.id.stop) {
             if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, Radio48489.this, audioService.getClass()));
             }
          }
          else if (id == R.id.prev) {
             // When the service is on this playlist it moves the track itself. Otherwise only the
             // playlist's current index moves and the rows are redrawn; nothing starts playing.
             if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getPreviousAction(), null, Radio48489.this,
                   audioService.getClass()));
             }
             else if (playlist != null){
                playlist.previous();

                BaseAdapter adapter = (BaseAdapter) getListAdapter();

                if (adapter != null)
                   adapter.notifyDataSetChanged();
             }
             else
                Toast.makeText(Radio48489.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          else if (id == R.id.next) {
             if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getNextAction(), null, Radio48489.this, audioService.getClass()));
             }
             else if (playlist != null) {
                playlist.advance(AdvanceMode.MANUAL);

                BaseAdapter adapter = (BaseAdapter) getListAdapter();

                if (adapter != null)
                   adapter.notifyDataSetChanged();
             }
             else
                Toast.makeText(Radio48489.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          else if (id == R.id.indicator_shuffle_box) {
             // Any mode other than SEQUENTIAL counts as on, so a tap from such a mode goes to
             // SEQUENTIAL.
             if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
             }
             else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
             }
          }
          else if (id == R.id.indicator_repeat_box) {
             // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. A null playlist counts as OFF, so the
             // tap sets ONE_TRACK on the service and in preferences only.
             switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                // Advance from the current mode to the next one.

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
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
       boolean handled = true;
       // onCreateContextMenu puts the list position in the item id and the action in the group id.
       // For example, with listOffset 0, position 3 gives track index 3; an id of -1 goes to
       // super.
       int viewIndex = item.getItemId();

       if (viewIndex != -1) {
          final int trackIndex = listOffset + viewIndex;

          switch (item.getGroupId()) {
             case 1:
                if (ringtoneAllowed)
                   setSoundFromItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

             case 2:
                if (notificationAllowed)
                   setSoundFromItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

             case 3:
                if (alarmAllowed)
                   setSoundFromItem(trackIndex, RingtoneManager.TYPE_ALARM);
                break;

             case 4:
                // Shares the text built by describeItem for the pressed row, or "listening to"
                // with the app title when that text is empty.
                if (shareAllowed) {
                   Intent share = null;

                   if (playlist != null) {
                      AudioItem audioItem = playlist.getItem(trackIndex);

                      if (audioItem != null) {
                         String statusText = describeItem(audioItem);

                         if (statusText.length() == 0)
                            statusText = getString(R.string.listening_to,
                               ActionBarHelper.getAppTitle(Radio48489.this, themeColor));

                         share = new Intent(Intent.ACTION_SEND);
                         share.setType("text/plain");
                         share.putExtra(Intent.EXTRA_TEXT, statusText);

                      }
                      else
                         Toast.makeText(Radio48489.this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                   }
                   else
                      Toast.makeText(Radio48489.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                   if (share != null)
                      startActivity(share);
                }
                break;

             case 6:
                // Show the track info dialog.

                if (playlist != null) {
                   // Remembers the item and opens progress dialog 3; onPrepareDialog for id 3 then
                   // starts the tag loader.
                   AudioItem audioItem = playlist.getItem(trackIndex);

                   if (audioItem != null) {
                      audioItem.getType().isLiveStream();

                      pendingTrackItem = audioItem;

                      showDialog(3);
                   }
                }
                break;

             case 11:
                // Download through the cache and play it.

                if (playlist != null) {
                   AudioItem audioItem = playlist.getItem(trackIndex);

                   // Only cacheable items that are not live streams are downloaded. A bound cache
                   // service is called directly; otherwise a DOWNLOAD intent with AUTOPLAY true
                   // starts the service.
                   if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                      if (audioCacheService != null)
                         audioCacheService.download(audioItem.getUri(), false, true);
                      else {
                         Intent i = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                         i.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
                         i.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", true);
                         startService(i);
                      }

                      Analytics.trackEvent("Radio", "Play", "Radio48489");
                   }
                }
                break;

             case 12:
                // Download the file without playing it.

                if (playlist != null) {
                   AudioItem audioItem = playlist.getItem(trackIndex);

                   // Same checks as the previous case; only the autoplay flag differs, false in
                   // both the direct call and the intent.
                   if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                      if (audioCacheService != null)
                         audioCacheService.download(audioItem.getUri(), false, false);
                      else {
                         Intent i = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                         i.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
                         i.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
                         startService(i);
                      }
                   }
                }
                break;

             case 13:
                // Cancelling needs the bound cache service; with no bound service nothing happens.
                if (playlist != null && audioCacheService != null) {
                   AudioItem audioItem = playlist.getItem(trackIndex);

                   if (audioItem != null)
                      audioCacheService.cancelDownload(audioItem.getUri());
                }
                break;

             case 14:
                playTrack(trackIndex);
                Analytics.trackEvent("Radio", "Play", "Radio48489");
                break;

             case 15:
                playTrack(trackIndex);
                Analytics.trackEvent("Radio", "Play", "Radio48489");
                break;

             case 16:
                // Pause.

                if (audioService != null && playlist != null) {
                   // Pause acts only when the pressed row is the current track of the playlist the
                   // service holds.
                   if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                      audioService.refreshPlaylist();
                      audioService.setAutoPlay(false);

                      startService(new Intent(audioService.getPauseAction(), null, Radio48489.this,
                         audioService.getClass()));
                   }
                }
                break;

             case 17:
                // Stop.

                if (audioService != null && playlist != null) {
                   // Stop acts only when the pressed row is the current track of the playlist the
                   // service holds.
                   if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                      audioService.refreshPlaylist();
                      audioService.setAutoPlay(false);

                      startService(new Intent(audioService.getStopAction(), null, Radio48489.this,
                         audioService.getClass()));
                   }
                }
                break;

             case 18:
                if (audioService != null && playlist != null) {
                   boolean redraw = false;

                   // For the service's current track, the service position is reset and 0 is
                   // stored under the item key. For any other row, only the stored 0 is written,
                   // and only when the cache service is bound.
                   if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                      // Stop playing this item if it's currently playing.

                      audioService.refreshPlaylist();
                      audioService.setAutoPlay(false);
                      audioService.resetPosition();

                      if (audioCacheService != null) {
                         audioCacheService.putInt(playlist.getItemKey(trackIndex), 0);
                      }

                      redraw = true;
                   }
                   else if (audioCacheService != null) {
                      audioCacheService.putInt(playlist.getItemKey(trackIndex), 0);
                      redraw = true;
                   }

                   // Rows are redrawn only when something changed, so the list reflects the stored
                   // value.
                   if (redraw) {
                      BaseAdapter adapter = (BaseAdapter) getListAdapter();

                      if (adapter != null)
                         adapter.notifyDataSetChanged();
                   }
                }

                break;

             case 19:
                // Delete only the local cache copy.

                if (playlist != null) {
                   AudioItem audioItem = playlist.getItem(trackIndex);

                   if (audioItem != null) {
                      if (audioCacheService != null) {
                         audioCacheService.deleteItem(audioItem.getUri());
                      }
                      else {
                         Intent i = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                         i.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
                         startService(i);
                      }
                   }
                }

                break;

             default:
                handled = super.onContextItemSelected(item);
                break;
          }
       }
       else
          handled = super.onContextItemSelected(item);

       return handled;
    }

    /**
     * Does work in this order: inflate the control stub, wire the buttons, apply the theme,
     * register the context menu, load the background, restore saved state, then start or build the
     * playlist.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.audio_list);

       ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);

       if (musicControls != null) {
          musicControls.setLayoutResource(R.layout.radio_controls);
          // The inflated controls keep the id of their own layout root.
          musicControls.setInflatedId(View.NO_ID);
          View inflated = musicControls.inflate();

          if (inflated == null) {
             // Hide the ViewStub so it's never visible.

             musicControls.setVisibility(View.GONE);
          }
          else {
             TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);

             if (trackTitle != null) {
                // A color that cannot be parsed is ignored and the layout's own color stays.
                try {
                   trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                }
                catch (IllegalArgumentException e) {
                }
             }
          }
       }

       if (playButton == null)
          playButton = (ImageButton)findViewById(R.id.play);

       if (playButton != null)
          playButton.setOnClickListener(this);

       if (pauseButton == null)
          pauseButton = (ImageButton)findViewById(R.id.pause);

       if (pauseButton != null)
          pauseButton.setOnClickListener(this);

       if (stopButton == null)
          stopButton = (ImageButton)findViewById(R.id.stop);

       if (stopButton != null)
          stopButton.setOnClickListener(this);

       Analytics.init(this);

       /** Set the theme color for the action bar. */

       if (themeColor == 0xFFFFFFFF)
          themeColor = ActionBarHelper.getThemeId(Radio48489.this);

       // themeColor still holds its initial 0xFFFFFFFF here on first creation, so the theme id
       // from ActionBarHelper replaces it.
       ActionBar actionBar = getSupportActionBar();

       if (actionBar != null) {
          ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getSetting(this, "list"));
          ActionBarHelper.applyTheme(this, actionBar, themeColor);
       }

       // Without this, a long press on a row would not call onCreateContextMenu.
       registerForContextMenu(getListView());

       backgroundImage = (ImageView)findViewById(R.id.background_image);

       if (backgroundImage != null)
          ImageLoader.loadResourceBitmap(backgroundImage, getResources(), R.drawable.radio48489_background_image);

       View backgroundFrosting = findViewById(R.id.background_frosting);

       if (backgroundFrosting != null)
          backgroundFrosting.setBackgroundColor(0x7F333333);

       // Check if we're recreating while the Track Info dialog was showing or being loaded.

       boolean fetchTrackItemInfo = false;

       // fetchTrackItemInfo becomes true if a tag load was in progress or the info dialog was
       // open, and it forces the playlist load below to use a max age of 0.
       if (savedInstanceState != null) {
          showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

          pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");

          fetchTrackItemInfo = pendingTrackItem != null || showingTrackInfo;

          trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
          trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
          trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
          trackInfoYear = savedInstanceState.getString("TrackInfoYear");
          trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
          trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
          trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
          statusText = savedInstanceState.getString("StatusText");

          if (statusText != null)
             setTrackTitle(statusText);

          // Show refresh progress indicator if it was pending.

          progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
          needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
          playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
       }

       needsPlaylistSync = false;

       // If the playlist manager isn't already loading or expanding, start it here.

       if (!Radio48489_PlaylistManager.isLoadingOrExpanding(Radio48489.this)) {
          // With the manager idle: an expandable playlist is loaded from JSON with a max age of 0
          // or one day (24*60*60*1000 = 86,400,000 ms). Otherwise the playlist is built directly
          // from the resource arrays and shown at once.
          playlistExpandable = Playlist.isExpandable(Radio48489.this, R.array.Radio48489_track_types,
             R.array.Radio48489_track_files);

          if (playlistExpandable) {
             // Expandable playlists get the refresh action in the action bar.
             needRefreshAction = true;

             // Load the playlist from the saved JSON file; it gets expanded if necessary.

             loadPlaylist(showingTrackInfo || fetchTrackItemInfo ? 0 : 1 * 24 * 60 * 60 * 1000);
          }
          else {
             PlaylistExpander expander = new PlaylistExpander(Radio48489.this);

             playlist = expander.setKey("Radio48489/radio_playlist_310943_315366_48489")
                .setResources(Radio48489.this, R.array.Radio48489_track_files, R.array.Radio48489_track_titles,
                   R.array.Radio48489_track_descriptions, R.array.Radio48489_track_types)
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();

             // This part sets the list adapter and syncs up the list scroll position with the playlist.

             refreshList(getListView());
          }
       }
       else {
          // With the manager busy, its broadcast delivers the playlist. The expandable flag is
          // recomputed only on a fresh start, since otherwise it came from the Bundle.
          if (savedInstanceState == null)
             needRefreshAction = playlistExpandable = Playlist.isExpandable(Radio48489.this,
                R.array.Radio48489_track_types, R.array.Radio48489_track_files);

          if (Radio48489_PlaylistManager.isExpanding(Radio48489.this)) {
             showRefreshProgress();
          }
       }

       // Use volume controls of the music stream.

       setVolumeControlStream(AudioManager.STREAM_MUSIC);

       ActivityTracker.onCreate(this);

       ServiceHelper.init(this);

       // Stores the rotation current at creation time.
       Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

       if (display != null)
          displayRotation = display.getRotation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       // The row's list position is passed as each item's id, and the group numbers (1 to 4 and 6)
       // are the ones onContextItemSelected switches on. An out-of-range index adds nothing here.
       super.onCreateContextMenu(menu, v, menuInfo);
       AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo)menuInfo);
       final int trackIndex = info.position + listOffset;

       if (playlist != null && playlist.isValidIndex(trackIndex)) {
          AudioItem audioItem = playlist.getItem(trackIndex);

          // Track info is offered only for a non-null item; the sound and share items are added
          // either way.
          if (audioItem != null) {
             menu.setHeaderTitle(audioItem.getTitle());
             menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
          }
          else
             menu.setHeaderTitle(R.string.audio_context_menu_title);

          // Ringtone is offered only when hasTelephony() is true, which is the same test
          // setSoundFromItem applies.
          if (ringtoneAllowed && hasTelephony())
             menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);

          if (notificationAllowed)
             menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

          if (alarmAllowed)
             menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

          if (shareAllowed)
             menu.add(4, info.position, 0, R.string.audio_context_menu_share);
       }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
       // Id 0 comes from DialogFactory, 2 is the track info dialog and 3 the indeterminate
       // progress shown while tags load. Each is created once and then refilled in
       // onPrepareDialog.
       Dialog dialog = null;

       switch (id) {
          case 0:
             dialog = DialogFactory.createDialog(this);
             break;

          case 2:
             LayoutInflater inflator = LayoutInflater.from(this);
             // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
             // read its scroll offset.
             trackInfoView = inflator.inflate(R.layout.audio_track_info, null);

             AlertDialog.Builder builder = new AlertDialog.Builder(this);

             dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
                .setOnCancelListener(new DismissFlagCancelListener(this))
                .create();
             break;

          case 3: {
             ProgressDialog progress = new ProgressDialog(this);

             dialog = progress;
             progress.setMessage(getString(R.string.getting_track_info));
             progress.setIndeterminate(true);
             progress.setOnCancelListener(new CancelTaskDialogListener(this));
             break;
          }

          default:
             dialog = super.onCreateDialog(id);
             break;
       }
       return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // The share provider gets an intent built at menu creation, so its text reflects playback
       // state at that moment.
       MenuInflater inflater = getSupportMenuInflater();

       inflater.inflate(R.menu.radio_list_options_menu, menu);

       // Set up the Share button in the action bar.

       if (showShareAction) {
          MenuItem item = menu.findItem(R.id.share);

          if (item != null) {
             ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();

             shareActionProvider.setShareHistoryFileName("share_history.xml");
             shareActionProvider.setShareIntent(createShareIntent());
          }
       }
       else
          menu.removeItem(R.id.share);

       ActionBarHelper.addMenuItems(inflater, menu);

       // The refresh item is kept so later showRefreshProgress and hideRefreshProgress calls reach
       // it, and a progress request made before the menu existed is replayed here.
       if (needRefreshAction) {
          refreshMenuItem = menu.findItem(R.id.refresh);

          if (progressPending)
             showRefreshProgress();
       }
       else {
          refreshMenuItem = null;
          menu.removeItem(R.id.refresh);
       }

       return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
       // Cancels the tag loader with interrupt, so a late result does not reach a destroyed
       // activity, and drops references to the service and item.
       ActivityTracker.onDestroy(this);
       super.onDestroy();

       AudioService oldAudioService = audioService;

       if (trackInfoLoader != null) {
          trackInfoLoader.cancel(true);
          trackInfoLoader = null;
       }

       pendingTrackItem = null;
       audioService = null;

       // Release the background drawable so it's not leaked.

       if (backgroundImage != null) {
          backgroundImage.setImageDrawable(null);
          backgroundImage.setBackgroundDrawable(null);
          backgroundImage = null;
       }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
       // A negative index is skipped, but super still gets the click.
       int trackIndex = listOffset + position;

       if (trackIndex >= 0) {
          playTrack(trackIndex);
          Analytics.trackEvent("Radio", "Play", "Radio48489");
       }

       super.onListItemClick(listView, v, position, id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       boolean handled = true;

       // Cases that leave handled false fall through to ActionBarHelper and then super, so shuffle
       // items are also passed on after the mode changes.
       switch (item.getItemId()) {
          case R.id.stop:
             if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, Radio48489.this, audioService.getClass()));
             break;

          // The list position is saved first so refreshList can restore it once PLAYLIST_EXPANDED
          // arrives.
          case R.id.refresh:
             // Save the list position before refreshing the list.

             saveListPosition();

             expandPlaylist();
             Analytics.trackEvent("Radio", "Refresh", "Radio48489");
             Analytics.trackEvent("Radio", "Refresh", null);
             break;

          case R.id.share:
             startActivity(createShareIntent());
             break;

          case R.id.shuffle_mode_on:
             setPlaylistMode(PlaylistMode.SHUFFLE, null);
             handled = false;
             break;

          case R.id.shuffle_mode_off:
             setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
             handled = false;
             break;

          case R.id.repeat_mode_off:
             if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
             }
             else
                handled = false;
             break;

          case R.id.repeat_mode_single:
             if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
             }
             else
                handled = false;
             break;

          case R.id.repeat_mode_all:
             if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
             }
             else
                handled = false;
             break;

          // This item always ends in the no_current_track toast.
          case R.id.goto_current_track:
             if (playlist != null) {
                AudioService currentService = audioService;
             }

             Toast.makeText(Radio48489.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
             break;

          default:
             handled = false;
             break;
       }

       // Handle any other action bar items.

       return handled || ActionBarHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saving the list position here covers both leaving the screen and recreation.
     */
    @Override
    protected void onPause() {
       ActivityTracker.onPause(this);
       super.onPause();

       // Save the list position into our SharedPreferences file.

       saveListPosition();

       configChanging = false;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
       super.onPrepareDialog(id, dialog);

       // Dialog 2 is filled only while showingTrackInfo is set and the view exists. Each of
       // artist, album, year, shoutcast and description shows its heading, line and text together,
       // or hides all three when its value is null or empty.
       if (id == 2) {
          if (showingTrackInfo && trackInfoView != null) {
             // Fill in the track info; hide the rows for info items that are blank.

             TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

             if (titleText != null) {
                // A missing title still shows a row, with the track_has_no_title text.
                if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                   titleText.setText(trackInfoTitle);
                else
                   titleText.setText(getString(R.string.track_has_no_title));
             }

             View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
             View artistLine = trackInfoView.findViewById(R.id.artist_line);
             TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

             if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null)
                   artistHeading.setVisibility(View.VISIBLE);

                if (artistLine != null)
                   artistLine.setVisibility(View.VISIBLE);

                if (artistText != null) {
                   artistText.setText(trackInfoArtist);
                   artistText.setVisibility(View.VISIBLE);
                }
             }
             else {
                if (artistHeading != null)
                   artistHeading.setVisibility(View.GONE);

                if (artistLine != null)
                   artistLine.setVisibility(View.GONE);

                if (artistText != null)
                   artistText.setVisibility(View.GONE);
             }

             View albumHeading = trackInfoView.findViewById(R.id.album_heading);
             View albumLine = trackInfoView.findViewById(R.id.album_line);
             TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

             if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null)
                   albumHeading.setVisibility(View.VISIBLE);

                if (albumLine != null)
                   albumLine.setVisibility(View.VISIBLE);

                if (albumText != null) {
                   albumText.setText(trackInfoAlbum);
                   albumText.setVisibility(View.VISIBLE);
                }
             }
             else {
                if (albumHeading != null)
                   albumHeading.setVisibility(View.GONE);

                if (albumLine != null)
                   albumLine.setVisibility(View.GONE);

                if (albumText != null)
                   albumText.setVisibility(View.GONE);
             }

             View yearHeading = trackInfoView.findViewById(R.id.year_heading);
             View yearLine = trackInfoView.findViewById(R.id.year_line);
             TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

             if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeading != null)
                   yearHeading.setVisibility(View.VISIBLE);

                if (yearLine != null)
                   yearLine.setVisibility(View.VISIBLE);

                if (yearText != null) {
                   yearText.setText(trackInfoYear);
                   yearText.setVisibility(View.VISIBLE);
                }
             }
             else {
                if (yearHeading != null)
                   yearHeading.setVisibility(View.GONE);

                if (yearLine != null)
                   yearLine.setVisibility(View.GONE);

                if (yearText != null)
                   yearText.setVisibility(View.GONE);
             }

             View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
             View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
             TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

             if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null)
                   shoutcastHeading.setVisibility(View.VISIBLE);

                if (shoutcastLine != null)
                   shoutcastLine.setVisibility(View.VISIBLE);

                if (shoutcastText != null) {
                   shoutcastText.setText(trackInfoShoutcast);
                   shoutcastText.setVisibility(View.VISIBLE);
                }
             }
             else {
                if (shoutcastHeading != null)
                   shoutcastHeading.setVisibility(View.GONE);

                if (shoutcastLine != null)
                   shoutcastLine.setVisibility(View.GONE);

                if (shoutcastText != null)
                   shoutcastText.setVisibility(View.GONE);
             }

             View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
             View descriptionLine = trackInfoView.findViewById(R.id.description_line);
             TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

             if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null)
                   descriptionHeading.setVisibility(View.VISIBLE);

                if (descriptionLine != null)
                   descriptionLine.setVisibility(View.VISIBLE);

                if (descriptionText != null) {
                   descriptionText.setText(trackInfoDescription);
                   descriptionText.setVisibility(View.VISIBLE);

                   final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                   // The scroll restore is posted so it runs after layout; before layout the
                   // ScrollView has no content height to scroll within.
                   if (scrollView != null)
                      scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                }
             }
             else {
                if (descriptionHeading != null)
                   descriptionHeading.setVisibility(View.GONE);

                if (descriptionLine != null)
                   descriptionLine.setVisibility(View.GONE);

                if (descriptionText != null)
                   descriptionText.setVisibility(View.GONE);
             }
          }
       }
       else if (id == 3) {
          // Picks the tag loader by item kind: a live stream reads remote tags from its URI, an
          // asset gets an AssetFileDescriptor, and any other item is read from its URI.
          // trackInfoLoader holds whichever task is running so onDestroy can cancel it.
          final AudioItem audioItem = pendingTrackItem;

          if (audioItem != null) {
             if (audioItem.getType().isLiveStream()) {
                pendingTrackItem = audioItem;

                Radio48489_TrackInfoCallback callback = new Radio48489_TrackInfoCallback(Radio48489.this, audioItem);

                RemoteFetchTask remoteTask = new RemoteFetchTask(callback);
                trackInfoLoader = remoteTask;
                remoteTask.execute(audioItem.getUri());
             }
             else {
                pendingTrackItem = audioItem;

                final TrackInfoMetadataCallback callback = new TrackInfoMetadataCallback(Radio48489.this, audioItem);

                if (audioItem.isAsset()) {
                   // Fetch in background.

                   MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                   trackInfoLoader = loadTask;

                   try {
                      String file = audioItem.getUri();
                      String fixedPath = file;

                      // Prepend the parent folder (relative path) for assets.

                      String parentFolder = playlist != null ? playlist.getFolder() : null;

                      // A null or empty folder leaves the URI as the asset path; otherwise they
                      // are joined with "/", for example "music" and "a.mp3" give "music/a.mp3".
                      if (parentFolder != null && !"".equals(parentFolder)) {
                         fixedPath = parentFolder + "/" + file;
                      }

                      AssetManager assetManager = getAssets();
                      AssetFileDescriptor afd = assetManager.openFd(fixedPath);

                      loadTask.execute(afd);
                   }
                   catch (IOException e) {
                      // If the asset cannot be opened, the loader and pending item are cleared and
                      // the info is shown without tags, queued on the handler.
                      e.printStackTrace();
                      trackInfoLoader = null;
                      pendingTrackItem = null;

                      // Just display the track info without any tags.

                      if (handler != null)
                         handler.post(new ShowTrackInfoFallback(Radio48489.this, audioItem));
                   }
                }
                else {
                   // Fetch in background.

                   LocalFetchTask fetchTask = new LocalFetchTask(callback);
                   trackInfoLoader = fetchTask;
                   fetchTask.execute(audioItem.getUri());
                }
             }
          }
          else {
             // A null pending item, for example after onDestroy cleared it, produces an error
             // toast and an analytics event instead of a loader.
             if (handler != null)
                handler.post(new ShowTrackInfoErrorToast(Radio48489.this));

             Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
          }
       }
       else if (id == 0) {
          // DialogFactory creates dialog 0 in onCreateDialog and refreshes it here.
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

       // Only expandable playlists check the manager's stored status. EXPANDED triggers a new
       // expansion; SAVED reloads the JSON with a one-day (86,400,000 ms) max age; any other
       // status does nothing.
       if (playlistExpandable) {
          ActivityTracker.onRestart();

          PlaylistStatus expandResult = Radio48489_PlaylistManager.readStatus(Radio48489.this);

          if (expandResult == PlaylistStatus.EXPANDED) {
             expandPlaylist();
          }
          else if (expandResult == PlaylistStatus.SAVED) {
             loadPlaylist(1 * 24 * 60 * 60 * 1000);
          }
       }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
       super.onRestoreInstanceState(state);

       // Kept until onResume, after onStart has run, and applied to the ListView there.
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
       configChanging = true;
       return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate reads back. The info dialog's scroll offset is
     * read from the live ScrollView only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
       super.onSaveInstanceState(state);

       // Save the ListView state (scroll position).

       listState = getListView().onSaveInstanceState();

       state.putParcelable("listState", listState);

       // "GettingTrackInfo" is written only while a tag load is pending, so onCreate reads null
       // otherwise.
       if (pendingTrackItem != null)
          state.putParcelable("GettingTrackInfo", pendingTrackItem);

       state.putBoolean("ShowingTrackInfo", showingTrackInfo);

       if (showingTrackInfo && trackInfoView != null) {
          View v = trackInfoView.findViewById(R.id.scrollview);

          if (v != null) {
             trackInfoScrollY = v.getScrollY();
             state.putInt("TrackInfoScrollY", trackInfoScrollY);
          }
       }

       state.putString("TrackInfoTitle", trackInfoTitle);
       state.putString("TrackInfoAlbum", trackInfoAlbum);
       state.putString("TrackInfoArtist", trackInfoArtist);
       state.putString("TrackInfoYear", trackInfoYear);
       state.putString("TrackInfoShoutcast", trackInfoShoutcast);
       state.putString("TrackInfoDescription", trackInfoDescription);

       state.putBoolean("StartProgressWhenActionReady", progressPending);
       state.putBoolean("NeedRefreshAction", needRefreshAction);
       state.putBoolean("PlaylistIsExpandable", playlistExpandable);
       state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
       super.onStart();

       // Track the current activity.

       ActivityTracker.onStart(this);

       // Color the ActionBar to match the theme.

       ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);

       // Read on every start so a changed preference takes effect without recreating the activity.
       playerType = PodcastPreferences.getPlayerType(Radio48489.this);

       // bindRequested blocks a second bind while the first is still pending. onStop resets it
       // after unbinding.
       if (!serviceConnected && !bindRequested) {
          bindRequested = true;

          Intent startIntent = new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, Radio48489.this,
             AudioService.class);
          startIntent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
          bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
          bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
       }

       // Each receiver is created only when its field is null; onStop unregisters it and nulls the
       // field, so each start registers exactly one fresh instance.
       if (audioServiceReceiver == null) {
          // Set up a filter to catch the broadcasts of the AudioService.

          IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");

          filter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
          filter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
          filter.addAction("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
          filter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
          filter.addCategory(Intent.CATEGORY_DEFAULT);
          audioServiceReceiver = new Radio48489_AudioServiceReceiver(Radio48489.this);

          if (audioServiceReceiver != null)
             registerReceiver(audioServiceReceiver, filter);
       }

       // Set up a receiver to get the result of the service to set a ringtone, notification
       // sound, or alarm sound.

       if (setRingtoneReceiver == null) {
          IntentFilter setRingtoneRecieverFilter =
             new IntentFilter("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");

          setRingtoneRecieverFilter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
          setRingtoneRecieverFilter.addCategory(Intent.CATEGORY_DEFAULT);
          setRingtoneReceiver = new Radio48489_SetRingtoneReceiver(Radio48489.this);

          if (setRingtoneReceiver != null) {
             registerReceiver(setRingtoneReceiver, setRingtoneRecieverFilter);
          }
       }

       if (playlistManagerReceiver == null) {
          IntentFilter playlistManagerRecieverFilter = new IntentFilter(
             "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_LOADED");

          playlistManagerRecieverFilter.addAction(
             "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          playlistManagerRecieverFilter.addAction(
             "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_SAVED");
          playlistManagerRecieverFilter.addAction(
             "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          playlistManagerRecieverFilter.addAction(
             "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.ERROR");
          playlistManagerRecieverFilter.addCategory(Intent.CATEGORY_DEFAULT);
          playlistManagerReceiver = new Radio48489_PlaylistManagerReceiver(Radio48489.this);

          if (playlistManagerReceiver != null) {
             registerReceiver(playlistManagerReceiver, playlistManagerRecieverFilter);
          }
       }

       // Set up the UI to see if we should show play or pause buttons.

       refreshPlaybackUi();

       // Start Analytics session.

       Analytics.startSession(Radio48489.this, "Radio");
    }

    @Override
    protected void onStop() {

       // Saving is skipped while the manager is already saving or expanding, since an expansion
       // started by expandPlaylist saves its own result.
       super.onStop();

       // Make sure we save any pending changes to the playlist in the file.

       if (playlistExpandable && !Radio48489_PlaylistManager.isSavingOrExpanding(Radio48489.this)) {
          savePlaylist();
       }

       // The cache refresh task is cancelled with interrupt and dropped.
       if (cacheRefreshTask != null) {
          cacheRefreshTask.cancel(true);
          cacheRefreshTask = null;
       }

       // Unbinds a connected service or a binding still pending.
       if (serviceConnected || bindRequested) {
          unbindService(audioServiceConnection);
          unbindService(audioCacheConnection);
          serviceConnected = false;
          bindRequested = false;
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

       // Free up references to views.

       trackTitleView = null;
       seekBar = null;

       hideRefreshProgress();

       ActivityTracker.onStop(this);

       // End the current Analytics session.

       Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
       AudioService currentService = audioService;
    }
}
