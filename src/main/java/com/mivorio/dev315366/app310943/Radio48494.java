/*
 * Runs a radio screen: a list of playlist tracks with play, pause, stop, previous and next
 * controls that send command intents to a bound AudioService instead of playing audio here.
 * onStart binds the audio and cache services and registers three broadcast receivers, which call
 * back into this activity's package-visible fields and methods (playlist, audioService,
 * setTrackTitle, refreshPlaybackState and others); onStop undoes all of it. The playlist is built
 * directly from resource arrays, or, when it is expandable, loaded, expanded and saved by
 * Radio48494_PlaylistManager, which hands the result back through its static current playlist and
 * a broadcast. Shuffle and repeat changes go to both the local and the service playlist and are
 * stored in shared preferences. List scroll position, track info dialog contents and refresh
 * spinner state survive recreation through the saved instance bundle.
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

public class Radio48494 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugMode = true;
    /**
     * Shared by every instance; onCreate reads its "list" setting when it sets up the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means the theme colour is not resolved yet; onCreate replaces it with
     * ActionBarHelper.getThemeId, and later share text and theme updates use the stored value.
     */
    int accentColor = -1;
    /**
     * Read again from PodcastPreferences on every onStart, so a change made elsewhere is picked up
     * when the screen returns.
     */
    private PlayerType sourceType = PlayerType.STREAM;

    /**
     * List view state taken in onSaveInstanceState and read back in onRestoreInstanceState;
     * onResume applies it once and then clears it, so a later resume does not jump back to an old
     * position.
     */
    private Parcelable listState;
    /**
     * Added to every list position (row clicks, context menu items) to turn it into a playlist
     * index, so position 0 maps to playlist index listOffset.
     */
    private int listOffset;

    /**
     * The control buttons are looked up lazily with findViewById and cached; updatePlayButtons
     * repeats the lookup while a field is still null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Looked up lazily by setElapsedText. Unlike trackTitleView and seekBar, onStop does not clear
     * it, so the cached view is kept across stop and start.
     */
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    SeekBar seekBar;

    /**
     * True while the track info dialog is meant to be open. It is saved in the bundle, and a
     * recreation that finds it set loads the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Text shown by the track info dialog (id 2) in onPrepareDialog. Each value is written to the
     * saved bundle and read back in onCreate, so the dialog can be rebuilt after rotation without
     * fetching again.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
            trackInfoDescription;

    /**
     * Scroll offset of the track info dialog's scroll view. It is captured in onSaveInstanceState
     * only while the dialog is showing, restored in onCreate with a default of 0, and reset
     * through resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    String trackInfoShoutcast;

    /**
     * One Toast reused by showToast, so each new mode message replaces the one on screen instead
     * of queuing behind it.
     */
    private Toast toast = null;

    /**
     * Null until a service instance is stored here, and cleared again in onDestroy; every use in
     * this class checks it first. Commands always go out as startService intents built from its
     * action names and class.
     */
    AudioService audioService;
    /**
     * The playlist this screen lists. It can differ from the service's playlist; isPlayingPlaylist
     * tells whether the two are the same.
     */
    Playlist playlist;

    boolean cacheBound;
    /**
     * When set, downloads, cancels, deletes and position resets call it directly. Without it,
     * downloads and deletes fall back to intents for AudioCacheService, and cancel and reset do
     * nothing.
     */
    AudioCacheService cacheService;

    /**
     * bindRequested is set before bindService returns, so a second onStart or playTrackAt does not
     * bind again while the connection is still pending. onStop unbinds when either flag is set and
     * then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Cancelled and dropped in onStop.
     */
    private Radio48494_CacheSyncTask cacheSyncTask;
    TrackInfoLoader pendingJob;

    /**
     * Set to true just before a configuration change retains the instance and back to false on
     * every onPause.
     */
    private boolean retainingInstance;
    /**
     * When set, the next refreshListAdapter with both a playlist and a service may start track 0
     * and then clears the flag, so this happens at most once per request. onCreate starts it at
     * false.
     */
    boolean pendingSync;
    /**
     * These four flags decide both whether onCreateContextMenu adds the ringtone, notification,
     * alarm and share entries and whether onContextItemSelected acts on them. As initialised here
     * only sharing is on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * True when the track resources describe a playlist that must be expanded by
     * Radio48494_PlaylistManager instead of being built in place. It controls loading in onCreate,
     * onRestart and onStop and is kept in the saved bundle.
     */
    private boolean playlistIsExpandable;

    /**
     * False removes the share item from the options menu in onCreateOptionsMenu, so the
     * ShareActionProvider is not set up.
     */
    private boolean showShareAction = false;
    /**
     * The refresh menu item exists only after onCreateOptionsMenu. Until then showRefreshProgress
     * records the request in refreshSpinnerPending, and onCreateOptionsMenu shows the spinner once
     * the item is available.
     */
    private MenuItem refreshItem;
    private boolean refreshSpinnerPending;

    /**
     * Keeps the refresh item in the options menu. It is set when the playlist is expandable and
     * kept in the saved bundle.
     */
    private boolean needRefreshAction;

    /**
     * Used to post error runnables from onPrepareDialog so they run after the dialog preparation
     * has returned.
     */
    private final Handler handler = new Handler();

    boolean showTimeOnNextBlink = false;

    // rotation support
    private int lastRotation = -1;

    /**
     * The same connection object is used for every bind and unbind of AudioService, as
     * unbindService must be given the instance that was bound.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio48494_CacheServiceConnection(this);

    // -- broadcast receivers
    private Radio48494_AudioServiceReceiver audioReceiver;
    /**
     * Each receiver field is non-null only between its registration in onStart and its
     * unregistration in onStop, so the null checks there stop a receiver from being registered
     * twice.
     */
    private Radio48494_PlaylistManagerReceiver playlistManagerReceiver;
    private Radio48494_SetRingtoneReceiver ringtoneReceiver;

    // -- Progress
    DelayedRunner timeBlinker =
            new DelayedRunner(new Radio48494_BlinkRunnable(this));

    /**
     * Posted one second after refreshPlaybackState sees the service playing, to keep the elapsed
     * time moving between broadcasts.
     */
    Runnable progressRunnable =
            new Radio48494_ProgressUpdater(this);

    /**
     * Dispatches the control buttons by view id; a null view does nothing. Play, pause and stop
     * need a service and otherwise do nothing; previous and next fall back to moving the local
     * playlist when the service is not playing it.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this screen's playlist before the play intent, so it
                    // plays from the list shown here rather than from a list it held earlier.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    // Send the play command (will initiate connection if needed):
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // With no playlist the play intent asks for index 0.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", index);
                    // Carries the same PLAYER_TYPE value, 3, that onStart puts on its bind intent.
                    playIntent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
                    startService(playIntent);

                    Analytics.trackEvent("Radio", "Play", "Radio48494");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if ((id == R.id.prev)){
                // While the service plays this playlist, the service moves the track. Otherwise
                // only the local current index moves and the list is redrawn so the highlighted
                // row follows, with no sound.
                if (isPlayingPlaylist()) {
                    Intent previousIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(previousIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else {
                    if (playlist != null) {
                        // MANUAL is used because the user asked for the skip, as opposed to the
                        // service advancing on its own.
                        playlist.advance(AdvanceMode.MANUAL);

                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a tap in that state turns
                // shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode
                // counts as OFF, so the first tap asks for ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
    }

    /**
     * Builds the share text for an item. Title "Song" with artist "A" and year "1999" gives "Song
     * (A, 1999)". When the item shares its URI, a space and the URI follow. A null item
     * contributes "". A non-empty result is wrapped in the listening_to string.
     */
    private String buildListeningText(AudioItem item) {
        String result;
        if (item != null) {
            result = item.getTitle();
            if (result != null && result.length() > 0) {
                String artistText = item.getArtist();
                String albumText = item.getAlbum();
                String yearText = item.getYear();

                boolean hasArtist = (artistText != null && artistText.length() > 0);
                boolean hasAlbum = (albumText != null && albumText.length() > 0);
                boolean hasYear = (yearText != null && yearText.length() > 0);
                // Only the parts present are joined with ", ". For example album "B" and year
                // "2001" with no artist give "Song (B, 2001)", and an artist alone gives "Song
                // (A)".
                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artistText;
                        if (hasAlbum) {
                            result += ", " + albumText;
                        }
                        if (hasYear) {
                            result += ", " + yearText;
                        }
                    }
                    else if (hasAlbum) {
                        result += albumText;
                        if (hasYear) {
                            result += ", " + yearText;
                        }
                    }
                    else if (hasYear) {
                        result += yearText;
                    }

                    result += ")";
                }

                if (item.hasShareableUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            }
            else {
                // With no title the URI is used on its own, whether or not hasShareableUri is
                // true. With neither title nor URI the result stays empty and the method returns
                // "".
                String fileName = item.getUri();
                if (fileName != null && fileName.length() > 0) {
                    result = item.getUri();
                }
                else {
                    result = "";
                }
            }
        }
        else {
            result = "";
        }

        return result.length() > 0 ? getString(R.string.listening_to, result) : "";
    }

    // set as ringtone
    private void setAsSound(int index, int soundType) {
        // Checks run in order: external storage mounted, playlist present, index valid and item
        // found, item not a live stream, and for ringtones a device with telephony. Each failure
        // shows a toast and returns. getSoundTypeName is called only to build those toasts, so its
        // exception for an unknown type can be thrown only on a failure path.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
            }

            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(soundType)),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isPhone() && soundType ==
                        RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // The ringtone work is done by SetRingtoneService. Its outcome comes back as a
                // RINGTONE_SET or ERROR broadcast to ringtoneReceiver, which is registered only
                // between onStart and onStop.
                Intent intent = new Intent(Radio48494.this,
                        SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE",
                        soundType);
                startService(intent);
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio48494_PlaylistManager to load the saved JSON playlist. The outcome arrives later
     * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to playlistManagerReceiver, and the second of
     * these leads on to expandPlaylist. The max age goes out unchanged as an extra: 86400000 ms
     * (24 hours) from onRestart and normally from onCreate, and 0 from onCreate while track info
     * is shown.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.action.LOAD", null, this,
                Radio48494_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME",
                "Radio48494_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);

        startService(intent);
    }

    /**
     * Called after every change of playlist. It creates the PlaylistAdapter once and afterwards
     * only swaps its playlist, puts the list back at the row saved by savePlaybackPosition, and
     * performs a pending start of track 0. A null list view makes it do nothing at all.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                int layoutResId = R.layout.audio_list_row_radio48494;
                setListAdapter(new PlaylistAdapter(this,
                        playlist, layoutResId));
            }
            else {
                // The cast relies on the adapter being the PlaylistAdapter created above, the only
                // adapter this class sets.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the state...
            SharedPreferences prefs =
                    getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 and 0 put the list at its top before savePlaybackPosition has ever
                // run.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Refresh state for playlist if it was loaded on background task:
            if (pendingSync && playlist != null && audioService != null) {
                // Checked before any track is started: track 0 starts when the service is stopped,
                // or when it is busy with a different playlist.
                boolean isSamePlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        (audioService.isBusy() && !isSamePlaylist)) {
                    playTrackAt(0);
                }

                pendingSync = false;
            }
        }
    }

    /**
     * Keeps the local and the service playlist in the same mode, then stores the mode name under
     * PLAYLIST_MODE in the shared "AudioActivity" preferences. commit writes the value before
     * returning. A null or empty text skips the toast, which is how the options menu changes the
     * mode without a message.
     */
    private void setPlaylistMode(PlaylistMode mode, String announceText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist audioServicePlaylist =
                (audioService != null) ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences settings =
                getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor =
                    settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        mode.name());
                editor.commit();
            }
        }

        if (announceText != null && announceText.length() > 0) {
            showToast(announceText);
        }
    }

    /**
     * The service gets the mode through its own setRepeatMode, not through its playlist as
     * setPlaylistMode does. The name is stored under REPEAT_MODE in the same preferences file, and
     * a null or empty text skips the toast.
     */
    private void setRepeatMode(RepeatMode mode, String announceText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        mode.name());
                editor.commit();
            }
        }

        if (announceText != null && announceText.length() > 0) {
            showToast(announceText);
        }
    }

    /**
     * Creates the Toast on first use and afterwards only changes its text, so quick repeated
     * messages replace each other. A null or empty message shows nothing.
     */
    private void showToast(String result) {
        if (result != null && result.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(result);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when playing is true and the service is on this playlist; in
     * every other case the play button shows. So a service playing another playlist leaves play
     * visible.
     */
    void updatePlayButtons(boolean playing) {
        boolean buttonsEnabled = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (buttonsEnabled) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (buttonsEnabled) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the local current index, then takes the item from the list adapter, which must already
     * be set. With no item or no service nothing is sent, but the local index has still moved.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem)
                getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Auto-play is turned off on the service before the play intent for the chosen index
            // is sent.
            audioService.setAutoPlay(false);

            // Send the skip command (will initiate connection if needed):
            Intent skipIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            skipIntent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", index);
            startService(skipIntent);

            // Clearing the cached title view makes the next refreshPlaybackState fetch the view
            // again and set the now-playing text, since it sets the title only while this field is
            // null.
            trackTitleView = null;

            // If the service is not bound yet, it is bound with the same intent and the screen
            // updates once the connection is made. If it is bound, the screen updates now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(skipIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshPlaybackState();
            }
        }
    }

    void setElapsedText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * The last title passed to setTrackTitle. It is kept in the saved bundle, and
     * Radio48494_AudioServiceReceiver compares it with the no_track string to decide whether to
     * blank it.
     */
    String statusText;

    void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String result;

        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Builds a playlist under this screen's key with the current playlist mode and repeat OFF, and
     * hands it to Radio48494_PlaylistManager through its static current playlist. It then sends
     * EXPAND with the track resource arrays and shows the refresh spinner until PLAYLIST_EXPANDED
     * or an expansion error arrives. The local variable hides the playlist field, so the field is
     * not replaced here; that happens in the receiver.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio48494_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setKey("Radio48494/radio_playlist_310943_315366_48494")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        // If build returns null, a toast appears and the list is refreshed with the existing
        // playlist, and no spinner is shown.
        if (playlist != null) {
            Radio48494_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio48494_track_files);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio48494_track_titles);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio48494_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio48494_track_types);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME",
                    "Radio48494_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);

            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Takes the mode from the local playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                result = audioService.getPlaylistMode();
            }
            else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }

        return result;
    }

    // -- BEGIN ListActivity life cycle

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
     * The item id is the list position given by onCreateContextMenu and the group id picks the
     * action. Every handled group returns true even when its guards stop it from acting; unknown
     * groups and an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        Intent intent;

        int id = item.getItemId();
        if (id != -1) {
            // Adding listOffset back gives the same playlist index that onCreateContextMenu
            // computed from info.position.
            int index = listOffset + id;
            switch (item.getGroupId()) {
                case 1: // ringtone
                    if (ringtoneAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound:
                    if (notificationAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Uses the same text as the share action. If buildListeningText returns "",
                    // the text is listening_to with the app title instead, so an empty message is
                    // never sent.
                    if (shareAllowed) {
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(index);
                            if (item2 != null) {
                                String desc = buildListeningText(item2);

                                if (desc.length() == 0) {
                                    String appTitle = ActionBarHelper
                                            .getAppTitle(this, accentColor);
                                    desc = getString(
                                            R.string.listening_to,
                                            appTitle);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, desc);
                            }
                            else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is remembered for onPrepareDialog, which starts the fetch
                            // when dialog 3 is shown and stores the task in trackInfoTask.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Group 11 downloads a cacheable, non-live item and asks for playback when it
                // finishes. It calls the bound cache service directly, or otherwise starts
                // AudioCacheService with the same request as intent extras.
                case 11:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null && item2.isCacheable() &&
                                !item2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.getUri(), false, true);
                            }
                            else {
                                Intent downloadItem = new Intent(
                                        "com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                downloadItem.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI",
                                        item2.getUri());
                                downloadItem.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY",
                                        true);
                                startService(downloadItem);
                            }

                            Analytics.trackEvent("Radio", "Play", "Radio48494");
                        }
                    }
                    break;
                // The same as group 11 except that auto-play is false in both paths.
                case 12:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null && item2.isCacheable() &&
                                !item2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.getUri(), false, false);
                            }
                            else {
                                Intent downloadItem = new Intent(
                                        "com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                downloadItem.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI",
                                        item2.getUri());
                                downloadItem.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY",
                                        false);
                                startService(downloadItem);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; with no binding, this group does
                    // nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback at the selected index.
                case 14:
                    playTrackAt(index);
                    Analytics.trackEvent("Radio", "Play",
                            "Radio48494");
                    break;
                case 15:
                    playTrackAt(index);
                    Analytics.trackEvent("Radio", "Play",
                            "Radio48494");
                    break;
                case 16:
                    // Pause applies only when the service is on this playlist and the selected row
                    // is its current track; in any other case the item is ignored.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);

                        Intent pauseIntent = new Intent(
                                audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);

                        Intent stopIntent = new Intent(
                                audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case 18:
                    // Reset track:
                    if (audioService != null && playlist != null) {
                        // Resetting the current track rewinds the service and also zeroes the
                        // stored position kept under the item key. For any other track only the
                        // stored position is zeroed, and that needs the cache service. The list is
                        // redrawn only when something was reset.
                        boolean positionReset = false;

                        boolean playThisItem =
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        playlist.isCurrentIndex(index);
                        if (playThisItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            audioService.resetPosition();

                            if (cacheService != null) {
                                cacheService.putInt(playlist.getItemKey(index), 0);
                            }

                            positionReset = true;
                        }
                        else if (cacheService != null) {
                            cacheService.putInt(playlist.getItemKey(index), 0);

                            positionReset = true;
                        }

                        if (positionReset) {
                            BaseAdapter adapter =
                                    (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            if (cacheService != null) {
                                // Deletes the cached copy through the bound service, or otherwise
                                // through a DELETE intent for AudioCacheService.
                                cacheService.deleteItem(item2.getUri());
                            }
                            else {
                                Intent deleteItem = new Intent(
                                        "com.mivorio.dev315366.app310943.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                deleteItem.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI",
                                        item2.getUri());
                                startService(deleteItem);
                            }
                        }
                    }
                    break;
                default:
                    // Returns at once, so result is not forced to true for unknown groups.
                    return super.onContextItemSelected(item);
            }
            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the list and the radio controls, wires the buttons, themes the action bar, reads
     * the saved bundle, and then either asks for a playlist load or builds the playlist in place.
     * The order matters: track info flags must be restored before the max age for the load is
     * chosen.
     */
    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        setContentView(R.layout.audio_list);

        // The music_controls stub is given the radio_controls layout before inflation. If inflate
        // returns null, the stub is hidden instead.
        ViewStub stub =
                (ViewStub) findViewById(
                        R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(
                    R.layout.radio_controls);
            // The inflated controls keep the IDs from their own layout.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view != null) {
                TextView trackTitle = (TextView)
                        view.findViewById(
                                R.id.track_title);
                if (trackTitle != null) {
                    // If ColorParser rejects the colour, the title keeps the colour from the
                    // layout.
                    try {
                        trackTitle.setTextColor(
                                ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ignore) {
                    }
                }

            }
            else {
                stub.setVisibility(View.GONE);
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

        // Resolved only while the field still holds the -1 marker.
        if (accentColor == -1) {
            accentColor = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false,
                    themeHelper.getSetting(this, "list"));
            ActionBarHelper.applyTheme(this, bar, accentColor);
        }

        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadResourceBitmap(backgroundImage, getResources(),
                    R.drawable.radio48494_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // The value is an ARGB colour whose alpha byte, 0x7f, makes the grey layer about half
            // opaque over the background image.
            frosting.setBackgroundColor(0x7f333333);
        }

        // Becomes true when a track info fetch was running (GettingTrackInfo saved) or the dialog
        // was showing. Either case chooses a max age of 0 for the playlist load below.
        boolean showTrackInfo = false;
        if (saved != null) {
            showingTrackInfo = saved.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem =
                    (AudioItem) saved.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                showTrackInfo = true;
            }
            else {
                showTrackInfo = showingTrackInfo;
            }

            trackInfoTitle = saved.getString("TrackInfoTitle");
            trackInfoAlbum = saved.getString("TrackInfoAlbum");
            trackInfoArtist = saved.getString("TrackInfoArtist");
            trackInfoYear = saved.getString("TrackInfoYear");
            trackInfoShoutcast = saved.getString("TrackInfoShoutcast");
            trackInfoDescription = saved.getString("TrackInfoDescription");
            trackInfoScrollY = saved.getInt("TrackInfoScrollY", 0);

            statusText = saved.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restoring these three keeps the refresh item and its spinner as they were before
            // recreation, even when the manager is still busy and the code below does not
            // recompute them.
            refreshSpinnerPending =
                    saved.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    saved.getBoolean("NeedRefreshAction");
            playlistIsExpandable =
                    saved.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;

        // If the manager is not already loading or expanding, the playlist is requested or built
        // now. While it is busy, its result will come in through playlistManagerReceiver and
        // nothing is started here.
        if (!Radio48494_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Radio48494_track_types,
                    R.array.Radio48494_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;

                // Never refresh the playlist while track info is shown
                long maxAge = 86400000L;
                if (showingTrackInfo || showTrackInfo) {
                    maxAge = 0L;
                }
                loadPlaylist(maxAge);
            }
            else {
                PlaylistExpander expander = new PlaylistExpander(this);

                // A playlist that cannot be expanded is built in place from the four resource
                // arrays and listed at once, with no load broadcast involved.
                playlist = expander.setKey("Radio48494/radio_playlist_310943_315366_48494")
                        .setResources(this, R.array.Radio48494_track_files,
                                R.array.Radio48494_track_titles,
                                R.array.Radio48494_track_descriptions,
                                R.array.Radio48494_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshListAdapter(listView);
            }
        }
        else {
            // With no saved state the expandable flags must be worked out here. After recreation
            // the values read from the bundle are kept.
            if (saved == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Radio48494_track_types,
                        R.array.Radio48494_track_files);
                needRefreshAction = playlistIsExpandable;
            }

            if (Radio48494_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ServiceHelper.init(this);

        Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Each entry uses the row position as its item id and the group id to choose the action in
     * onContextItemSelected. Nothing is added when the index is outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The track info entry appears only when the item exists. Without it the header
                // falls back to the generic menu title, while the other entries are still offered.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone needs both the flag and a telephony device; the same device check is made
            // again in setAsSound.
            if (ringtoneAllowed && isPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 0 comes from DialogFactory, id 2 is the track info dialog, and id 3 is the indeterminate
     * progress dialog shown while track info is fetched; any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case 0:
                result = DialogFactory.createDialog(this);
                break;
            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView =
                        LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                                null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio48494_DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                result = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new Radio48494_TaskCancelListener(this));
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Inflates the radio menu and then removes whatever the current state does not allow: share
     * unless showShareAction, refresh unless needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Hook up share action:
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider share = (ShareActionProvider)
                        shareItem.getActionProvider();
                // The share intent is fixed when the menu is created and is not rebuilt when the
                // track changes.
                share.setShareHistoryFileName("share_history.xml");
                Intent intent = createShareIntent();
                share.setShareIntent(intent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // Handle refresh:
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            // Shows a spinner that was requested before this menu item existed.
            if (refreshSpinnerPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info fetch and drops references to the service, the pending item
     * and the background bitmap. The service is not unbound here; that happens in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;
        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // Turns the row position into a playlist index; a negative index plays nothing, but the
        // superclass is called either way.
        int index = position + listOffset;
        if (index >= 0) {
            playTrackAt(index);
            Analytics.trackEvent("Radio", "Play",
                    "Radio48494");
        }

        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Items this switch leaves with result false go on to ActionBarHelper and then to the
     * superclass. The shuffle items and the repeat items with no playlist take that path after
     * they run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(
                            this.audioService.getStopAction(),
                            null, this, this.audioService.getClass());
                    startService(stopIntent);
                }

                result = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding, so refreshListAdapter can restore
                // it once the new playlist arrives.
                savePlaybackPosition();

                expandPlaylist();

                Analytics.trackEvent("Radio", "Refresh",
                        "Radio48494");
                Analytics.trackEvent("Radio", "Refresh", null);

                result = true;
                break;

            case R.id.share:
                result = true;
                Intent intent = createShareIntent();
                startActivity(intent);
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
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }

                // With or without a playlist, this item shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
                break;

            default:
                break;
        }

        if (!result) {
            result = ActionBarHelper.onMenuItemSelected(this, item);
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // Saves the list position and current track each time the screen leaves the foreground.
        savePlaybackPosition();

        retainingInstance = false;
    }

    /**
     * The running fetch for dialog 3, cancelled in onDestroy.
     */
    TrackInfoLoader trackInfoTask;
    /**
     * The item whose info is being fetched. It is saved in the bundle, and onCreate treats its
     * presence as a fetch to resume.
     */
    AudioItem pendingTrackInfoItem;

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set. Each optional section (artist,
        // album, year, shoutcast and description) shows its heading, rule and text only for a
        // non-empty value and is hidden otherwise, and an empty title shows track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView)
                            trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                        else {
                            titleText.setText(trackInfoTitle);
                        }
                    }

                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView textView = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView)
                                    trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted to the scroll view instead of being done
                                // now, so it runs after the current pass, once the new description
                                // text has been laid out.
                                scrollView.post(new Radio48494_ScrollToPositionRunnable(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == 3) {
            // Picks a loader by item kind: live streams use RemoteFetchTask on the URI, assets use
            // MetadataLoadTask on an opened asset descriptor, and anything else uses
            // LocalFetchTask on the URI. Each task is stored in trackInfoTask so it can be
            // cancelled.
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    final AudioItem origItem = item;
                    pendingTrackInfoItem = origItem;
                    MetadataTrackInfoListener listener =
                            new MetadataTrackInfoListener(this, origItem);
                    RemoteFetchTask fetcher = new RemoteFetchTask(listener);
                    trackInfoTask = fetcher;
                    fetcher.execute(item.getUri());
                }
                else {
                    final AudioItem origItem = item;
                    pendingTrackInfoItem = origItem;
                    TrackInfoListener listener =
                            new TrackInfoListener(this, origItem);
                    if (item.isAsset()) {
                        MetadataLoadTask fetcher = new MetadataLoadTask(listener);
                        trackInfoTask = fetcher;

                        try {
                            String fileName = item.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is put in front of the asset name; for
                            // example folder "music" and URI "a.mp3" open "music/a.mp3".
                            if (folderName != null && !"".equals(folderName)) {
                                fileName = folderName + "/" +
                                        fileName;
                            }
                            AssetFileDescriptor fd = getAssets()
                                    .openFd(fileName);
                            fetcher.execute(fd);
                        }
                        catch (IOException e) {
                            e.printStackTrace();

                            // When the asset cannot be opened, the task and pending item are
                            // cleared and the error runnable is posted, so it runs after dialog
                            // preparation has finished.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(
                                        new ErrorTrackInfoRunnable(this, origItem));
                            }
                        }
                    }
                    else {
                        LocalFetchTask fetcher = new LocalFetchTask(listener);
                        trackInfoTask = fetcher;
                        fetcher.execute(item.getUri());
                    }
                }
            }
            else {
                // With no pending item an error toast is posted and the failure is logged to
                // analytics.
                if (handler != null) {
                    handler.post(new Radio48494_TrackInfoErrorToast(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info",
                        "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, a status of EXPANDED expands again and SAVED reloads with a max
     * age of 86400000 ms (24 hours). Any other status, or a playlist that is not expandable, does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio48494_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        // Only stored here; onResume applies it to the list view.
        listState = savedState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update and restore the ListView
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here must match those read in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is read from the dialog only while it is showing; otherwise no
                // TrackInfoScrollY key is written and onCreate's default of 0 applies.
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", refreshSpinnerPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds both services once, registers the three receivers, and brings the controls up to date
     * with refreshPlaybackState. onStop undoes each of these.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), accentColor);

        sourceType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            // Bind to the service so that we are notified of changes,
            // such as track change:
            Intent bindIntent = new Intent("com.mivorio.dev315366.app310943.audio.action.START",
                    null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound under the same guard as the audio service, so both are
            // bound together; onStop unbinds them together as well.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio48494_AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio48494_SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio48494_PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackState();

        Analytics.startSession(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the sync task, unbinds, unregisters the receivers and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistIsExpandable) {
            if (!Radio48494_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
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

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These cached views are dropped so they are looked up again after the next start.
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

    // END ListActivity life cycle

    // BEGIN helper methods

    final boolean isPlayingPlaylist() {
        // True only when the service is bound and holds a playlist that isSamePlaylist this one. It
        // gates button state, broadcast handling and next/previous routing.
        return (audioService != null && playlist != null && playlist.isSamePlaylist
                (audioService.getPlaylist()));
    }

    // Ringtones can only be set on devices with telephony (or when unknown).
    private boolean isPhone() {
        TelephonyManager tm =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    boolean isCached(String uri) {
        // False when the cache service is not bound or the URI is null or empty; otherwise the
        // answer is whether a file exists at the path the cache service gives for that URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    // Carries the service's current track and state over to a newly loaded playlist.
    void syncServicePlaylist(Playlist newPlaylist) {
        // If the service playlist no longer matches the current local playlist and is not the same
        // as the new one, the method returns and the service keeps its own playlist. Otherwise it
        // uses the service's current index when that slot still holds the service's current item,
        // or else looks the item up in newPlaylist by item and then by URI. For example, service
        // index 4 holding the current item keeps 4, while a lookup that finds the item at 2 gives
        // 2. An index that is not valid leaves newPlaylist's own index, and the player state is
        // copied either way.
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.validate();
                if (!audioServicePlaylist.matches(playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = audioServicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOf(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Reached even when the service has no playlist, in which case the new one is handed
            // over without any index or state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    void stopBlinking() {
        // Does nothing until the elapsed time view is known; when it runs, the time is left
        // visible.
        if (timeBlinker != null && timeCurrentView != null) {
            timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static void updateServiceState() {
    }

    /**
     * These static helpers let other classes clear one field of a given activity each, without
     * touching the activity directly.
     */
    static void clearPendingSync(Radio48494 radio) {
        radio.pendingSync = false;
    }

    static void clearTrackInfoTask(Radio48494 radio) {
        radio.trackInfoTask = null;
    }

    static void resetTrackInfoScroll(Radio48494 radio) {
        radio.trackInfoScrollY = 0;
    }

    static void clearPendingTrackInfoItem(Radio48494 radio) {
        radio.pendingTrackInfoItem = null;
    }

    static void clearPendingJob(Radio48494 radio) {
        radio.pendingJob = null;
    }

    /**
     * Fetches the seek bar if onStop cleared it, then moves it to 0 and sets the elapsed text to
     * "0:00".
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setElapsedText("0:00");
    }

    /**
     * Takes the text from the service's current track first: its now-playing text, unless it is
     * the no_track placeholder, followed by a shareable URI. Next comes the local playlist's
     * current item, and last listening_to with the app title, so the shared text is never empty.
     */
    private Intent createShareIntent() {
        String desc = "";

        // Try currently playing or paused if playing from playlist:
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            desc = buildListeningText(item);
        }

        if (desc.length() == 0) {
            String appTitle = ActionBarHelper.getAppTitle(this,
                    accentColor);
            desc = getString(R.string.listening_to,
                    appTitle);
        }

        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, desc);

        return result;
    }

    /**
     * Shows the spinner now if the refresh item exists; otherwise it records the request for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            refreshSpinnerPending = false;
        }
        else {
            refreshSpinnerPending = true;
        }
    }

    /**
     * Also clears a pending request, so a spinner asked for before the menu existed does not
     * appear later.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshSpinnerPending = false;
    }

    /**
     * Does nothing unless the service is playing this playlist. It sets the title only when the
     * title view is not cached (see playTrackAt), shows "0:00" for a position of -1 or no current
     * track, and sets the buttons from the service's playing state.
     */
    final void refreshPlaybackState() {
        if (audioService != null &&
                this.isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                if (pos != -1) {
                    setElapsedText(DurationFormat.formatDuration(pos));
                }
                else {
                    setElapsedText("0:00");
                }

                if (audioService.isPlaying() &&
                        timeCurrentView != null) {
                    final long delayMillis = 1000;
                    timeCurrentView.postDelayed(progressRunnable, delayMillis);
                }
            }
            else {
                setElapsedText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed over through the manager's static slot before the SAVE intent; the
     * manager answers with a PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.action.SAVE",
                null,
                this,
                Radio48494_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME",
                "Radio48494_playlist.json");
        Radio48494_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void savePlaybackPosition() {
        // Stores the first visible row and its top offset. For example, row 12 scrolled 30 pixels
        // up stores 12 and -30, which refreshListAdapter passes back to setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        // Save our currently playing song and position:
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
}
