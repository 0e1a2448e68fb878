/*
 * Drives a list screen for one radio playlist, with play, pause and stop controls, by binding to
 * the audio service and the cache service and by handing playlist loading, expansion and saving to
 * Radio48492_PlaylistManager, whose results come back as broadcasts. onCreate inflates the
 * controls and either builds the playlist from four resource arrays or asks the manager to load
 * the saved JSON copy. onStart binds both services and registers three receivers, and onStop
 * saves, unbinds and unregisters in the reverse direction. The package-private fields and the
 * static helpers at the end are the shared state that the receiver, connection and callback
 * classes read and write. Context menu items carry adapter positions that listOffset turns into
 * playlist indexes.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Radio48492 extends SherlockListActivity implements View.OnClickListener {

    /**
     * List scroll state taken in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then nulls it, so later resumes keep the user's current scroll.
     */
    private Parcelable            listState;

    /**
     * Registered in onStart only while null, and unregistered and nulled in onStop, so the
     * activity holds at most one registration at a time.
     */
    private Radio48492_PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The playlist the list shows. The manager receiver replaces it on a load or expansion, and it
     * stays null until one of those finishes or onCreate builds it from resources.
     */
    Playlist playlist;
    CacheStore playlistLoader;
    boolean showTimeOnNextBlink = false;
    /**
     * Read by updateListAdapter: while true, and once a playlist and the service both exist, the
     * service is checked for a clash with this playlist, and then the flag is cleared.
     */
    boolean playlistNeedsSync;
    /**
     * Set from Playlist.isExpandable over the track type and file arrays. When true the playlist
     * comes from the manager (load, expand, save on stop, reload on restart) instead of being
     * built directly.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It survives recreation through
     * the saved state.
     */
    private boolean refreshNeeded;

    // For configuration change...
    private boolean retainingInstance;

    // Needed to finish and refresh menu...
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the refresh spinner made before the menu item existed.
     * onCreateOptionsMenu acts on it, and it is also kept across recreation.
     */
    private boolean progressPending;

    /**
     * Added to adapter positions to turn them into playlist indexes in list clicks and in both
     * context menu methods.
     */
    private int                     listOffset;

    // Ringtone stuff...
    private Radio48492_SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Each of the three allow flags gates both adding its context menu entry and acting on that
     * entry when it is chosen.
     */
    private boolean ringtoneAllowed = false;

    // Notification sound stuff...
    private boolean notificationAllowed = false;

    // Alarm sound stuff...
    private boolean alarmAllowed = false;

    // Share stuff...
    private boolean shareAllowed = true;
    /**
     * shareEnabled controls the action bar share item, while shareAllowed controls the per-track
     * share entry in the context menu.
     */
    private boolean shareEnabled = false;

    /**
     * Inflated when dialog 2 is created and filled in by onPrepareDialog. onSaveInstanceState
     * reads its scroll view to keep the description position.
     */
    private View trackInfoView;
    boolean showingTrackInfo;
    /**
     * Used to post track info error tasks, so they run after onPrepareDialog has returned and not
     * in the middle of dialog preparation.
     */
    private final Handler handler = new Handler();
    /**
     * Holds whichever fetch task onPrepareDialog(3) started: a RemoteFetchTask, a MetadataLoadTask
     * or a LocalFetchTask. onDestroy cancels it.
     */
    TrackInfoLoader infoTask;
    private Radio48492_CacheSyncTask cacheSyncTask;
    /**
     * The item whose info is being fetched. It is saved as "GettingTrackInfo", so a recreated
     * activity can tell that a fetch was under way.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
        trackInfoShoutcast, trackInfoDescription;
    /**
     * Vertical scroll offset of the track info description. It is saved with the instance state
     * and applied again when the dialog is prepared.
     */
    int trackInfoScrollY;

    /**
     * -1 means the theme has not been resolved yet. onCreate then fetches it from ActionBarHelper,
     * and later code passes it when it themes the action bar.
     */
    int themeId = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private static boolean flagEnabled = true;
    private int displayRotationValue = -1;

    /**
     * Started when the service is paused on this playlist, so the elapsed time blinks.
     */
    DelayedRunner timeBlinker = new DelayedRunner(new Radio48492_BlinkRunnable(this));

    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Posted on timeCurrentView one second after updatePlaybackUi while the service is playing, to
     * advance the elapsed time.
     */
    Runnable progressUpdater = new ProgressTicker(this);

    /**
     * A single Toast is reused, so a rapid run of messages replaces the text shown and does not
     * queue one toast after another.
     */
    private Toast toast = null;
    AudioService audioService;
    private Radio48492_AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private ImageView backgroundImage;

    private TextView trackTitleView;
    SeekBar seekBar;
    TextView timeCurrentView;

    String statusText;

    /**
     * Null until the cache connection delivers the service. Context menu actions fall back to
     * starting AudioCacheService with an intent while it is null.
     */
    AudioCacheService audioCacheService;

    /**
     * serviceBinding marks a bind in flight so onStart does not bind twice before the connection
     * callback runs. onStop clears both flags when a bind exists or is in flight.
     */
    boolean serviceBound  = false;
    private boolean serviceBinding = false;
    /**
     * The same connection objects must be handed to unbindService in onStop as were handed to
     * bindService. Keeping them in fields guarantees that.
     */
    private ServiceConnection audioConnection = new Radio48492_AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio48492_CacheServiceConnection(this);

    /**
     * Checks run in this order: external storage is mounted, a playlist exists, the index is
     * valid, and the item is not a live stream. The ringtone type is also refused when
     * hasPhoneHardware() is false. Only then does SetRingtoneService get the item, the playlist
     * folder and the type. Its outcome comes back as a broadcast to SetRingtoneReceiver. type must
     * be a RingtoneManager ringtone, notification or alarm type, because getRingtoneTypeLabel
     * throws for anything else.
     */
    private void setAsRingtone(int itemIndex, int type) {
        String externalStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            AudioItem targetItem = null;

            if (playlist != null) {
                if (playlist.isValidIndex(itemIndex)) {
                    targetItem = playlist.getItem(itemIndex);
                }

                if (targetItem != null) {
                    if (targetItem.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneHardware() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item, the playlist folder and the type all travel as extras. The
                        // folder is needed because item URIs can be relative to it.
                        intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", targetItem);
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
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist. Callers pass 0 or one
     * day. The result arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void requestPlaylistLoad(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.action.LOAD", null, this, Radio48492_PlaylistManager.class);
        // Uses the same file name as savePlaylist and expandPlaylist, so the load reads back what
        // they wrote.
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48492_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter the first time and later only swaps the playlist into the existing one,
     * so the list keeps its adapter and listeners. It then restores the scroll position that
     * saveListPosition stored and, if a sync is pending, checks the service for a clash. A null
     * listView does nothing at all.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48492));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);

                // Scrolls to the stored first visible row, offset by its stored top in pixels. The
                // defaults 0 and 0 scroll to the top of the list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (playlistNeedsSync && playlist != null && audioService != null) {
                boolean same = playlist.isSamePlaylist(audioService.getPlaylist());

                // For example, if the service holds a current track from another playlist, same is
                // false, so playback restarts at track 0 of this playlist. A busy service restarts
                // it even when the playlists match.
                if (audioService.isBusy() || (audioService.hasCurrentTrack() && !same)) {
                    playTrackAt(0);
                }
                playlistNeedsSync = false;
            }
        }
    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist, which can be
     * separate objects, and then persists it under PLAYLIST_MODE. commit writes synchronously.
     * Menu-driven callers pass a null message and stay silent, while the shuffle button passes
     * text that is shown as a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist ps = null;

        if (audioService != null) {
            ps = audioService.getPlaylist();
        }

        if (ps != null) {
            ps.setPlaylistMode(mode);
        }

        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev315366.app310943.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(
                        "PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unlike setPlaylistMode, the service receives the mode through its own setRepeatMode and not
     * through its playlist. The value is persisted under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev315366.app310943.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(
                        "REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Creates the shared toast with empty text on first use and then only changes its text. Null
     * or empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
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
     * The pause button is shown only when the service is playing this activity's playlist; in
     * every other case the play button is shown. The two visibilities are always opposite. Both
     * views are looked up once and cached.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean toPause = false;

        if (isPlaying && isPlayingThisPlaylist()) {
            toPause = true;
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (toPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (toPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a local copy of the given track.
    boolean isCached(String location) {
        // Maps the location to a file path through the cache service and checks that the file
        // exists. The result is false while the service is unbound or the location is empty.
        return audioCacheService != null && location != null && location.length() > 0
                && new File(audioCacheService.getFilePath(location)).exists();
    }

    /**
     * Makes trackIndex current, gives the playlist to the service and asks it to play that index.
     * The item is read through the adapter, so the adapter must already be set and the index must
     * be a valid adapter position. Binding happens here when no connection exists yet; otherwise
     * the UI is refreshed at once.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem target = (AudioItem)getListAdapter().getItem(trackIndex);

        if (target != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Autoplay is turned off before the explicit play request, so only the chosen track
            // starts.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra(
                    "com.mivorio.dev315366.app310943.extra.TRACK_INDEX",
                    trackIndex);
            startService(intent);
            // Clearing the cached title view makes the next updatePlaybackUi set the title again
            // from the service's new now-playing text.
            trackTitleView = null;

            // serviceBinding marks the bind in flight, so onStart does not bind a second time
            // before the connection callback runs.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    void setElapsedText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Builds the share or now-playing line. For example, title "Song", artist "A", no album and
     * year "1999" give "Song (A, 1999)". The location is appended after a space when the item asks
     * for it. With no title, the location alone is used. A non-empty result goes through the
     * listening_to format string; an empty one stays empty.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";

        if (audioItem != null) {
            String title = audioItem.getTitle();

            if (title != null && title.length() > 0) {
                text = title;
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";

                    // The first field present opens the parentheses and later ones follow after a
                    // comma. For example, with no artist, album "B" and year "1999", the text
                    // becomes "Song (B, 1999)".
                    if (hasArtist) {
                        text += artist;

                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;

                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }

                // The URI is appended only when the item allows sharing it, so "Song (A)" becomes
                // "Song (A) " followed by the URI.
                if (audioItem.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += audioItem.getUri();
                }
            } else {
                String url = audioItem.getUri();

                if (url != null && url.length() > 0) {
                    text = audioItem.getUri();
                }
            }
        }
        // Callers check for the empty result and put in the app title, as createShareIntent and
        // the share entry do.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Maps each of the three RingtoneManager types to its display label. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        String label = "";

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE :
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION :
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM :
                label = getString(R.string.alarm_sound);
                break;
            default :
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    void setTrackTitle(String title) {
        // Kept in statusText so onSaveInstanceState can store it and onCreate can show it again
        // after recreation.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist shell with the same key as in onCreate, the current shuffle mode
     * and repeat off, and publishes it through the manager's static setCurrentPlaylist. It then
     * asks the manager to fill it from the four resource arrays and save it. The result arrives as
     * PLAYLIST_EXPANDED, and the receiver hides the spinner started here. If the builder returns
     * null, the existing playlist is simply rebound to the list.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48492_PlaylistManager.class);

        Playlist pl = new PlaylistExpander(this)
                .setKey("Radio48492/radio_playlist_310943_315366_48492")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();

        if (pl != null) {
            // Must be published before startService, because the manager works on this shared
            // instance and not on anything in the intent.
            Radio48492_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48492_track_files);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48492_track_titles);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48492_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48492_track_types);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48492_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Order of preference: the activity's playlist, then the service's mode, then SEQUENTIAL when
     * neither exists. It is called while new playlists are built, so a rebuilt playlist keeps the
     * mode in effect.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel top, which updateListAdapter later restores. The
     * player state and current index are also stored when a playlist exists. Everything goes into
     * the activity's private preferences.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        // getTop can be negative when the first row is partly scrolled off, and that offset is
        // what lets setSelectionFromTop restore the exact position. It is 0 for an empty list.
        int listTop = item == null ? 0 : item.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist is the same playlist as this
     * activity's, as judged by isSamePlaylist.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Assumes phone hardware when TelephonyManager is unavailable. It reports none only for
     * PHONE_TYPE_NONE.
     */
    private boolean hasPhoneHardware() {
        boolean result = true;
        TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        if (telephony != null) {
            int phoneType = telephony.getPhoneType();

            result = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }

    /**
     * Prefers the service's now-playing text unless it equals the no_track string, and appends the
     * current item's URI when sharing is allowed. Without a current service track it uses the
     * playlist's current item through buildNowPlayingText. If both give nothing, the app title is
     * shared. The result is always a text/plain ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String listeningToText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String currentTitle = audioService.getNowPlayingText();

            if (currentTitle != null && currentTitle.length() > 0 &&
                    !currentTitle.equals(getString(R.string.no_track))) {
                listeningToText = getString(R.string.listening_to, currentTitle);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.hasShareableUri()) {
                if (listeningToText.length() > 0) {
                    listeningToText += " ";
                }
                listeningToText += item.getUri();
            }
        } else {
            // -1 means the playlist has no current track, so nothing is built and the app title is
            // used further down.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();

                listeningToText = buildNowPlayingText(item);
            }
        }

        if (listeningToText.length() == 0) {
            listeningToText = getString(R.string.listening_to,
                ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
        return shareIntent;
    }

    /**
     * Swaps an indeterminate progress view into the refresh item when that item exists. If it does
     * not, the request is remembered in progressPending, and onCreateOptionsMenu shows the spinner
     * once the item has been inflated.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also clears a pending request, so a menu created later does not show a spinner for work
        // that has already finished.
        progressPending = false;
    }

    /**
     * Does nothing unless the service is on this playlist. The title is set only when the cached
     * title view is null, as after playTrackAt or onStop. A position of -1 is shown as 0:00. The
     * progress ticker is scheduled only while the service is playing.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();

                if (position != -1) {
                    setElapsedText(DurationFormat.formatDuration(position));
                } else {
                    setElapsedText("0:00");
                }

                if (audioService.isPlaying()) {
                    // timeCurrentView stays null when setElapsedText found no such view in the
                    // layout, and then no tick is scheduled.
                    if (timeCurrentView != null) {
                        timeCurrentView
                                .postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setElapsedText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.action.SAVE", null, this, Radio48492_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48492_playlist.json");
        // The playlist is handed over through the static field before the service starts, because
        // the intent carries only the file name. The outcome comes back as PLAYLIST_SAVED.
        Radio48492_PlaylistManager.setCurrentPlaylist(playlist);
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

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    intent.putExtra(
                            "com.mivorio.dev315366.app310943.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.dev315366.app310943.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio48492");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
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
                PlaylistMode mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as shuffle here, so the next press turns
                // it off.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
                // cycle starts from OFF, so the first press selects ONE_TRACK.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        int selectedPosition = item.getItemId();
        if (selectedPosition != -1) {
            // Applies the same offset as onCreateContextMenu, so both methods resolve the same
            // playlist index.
            selectedPosition += listOffset;
            int groupId = item.getGroupId();

            switch (groupId) {
                case 6: // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(selectedPosition);

                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is stored before showDialog, because onPrepareDialog(3)
                            // reads it to choose and start the fetch task.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 13: // cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem target = playlist.getItem(selectedPosition);

                        if (target != null) {
                            audioCacheService.cancelDownload(target.getUri());
                        }
                    }
                    break;
                case 1: // ringtone
                    // The flag is checked again here, not only when the menu is built.
                    if (ringtoneAllowed) {
                        setAsRingtone(selectedPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (notificationAllowed) {
                        setAsRingtone(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmAllowed) {
                        setAsRingtone(selectedPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 14: // play now
                    // Play now and play next do the same thing: both jump straight to the chosen
                    // track.
                    playTrackAt(selectedPosition);
                    Analytics.trackEvent("Radio", "Play", "Radio48492");
                    break;
                case 15: // play next
                    playTrackAt(selectedPosition);
                    Analytics.trackEvent("Radio", "Play", "Radio48492");
                    break;
                case 16: // pause
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist =
                                playlist.isSamePlaylist(audioService.getPlaylist());

                        // Pause and stop act only when the chosen row is the current track of the
                        // playlist the service is playing; otherwise they do nothing.
                        if (isCurrentPlaylist && playlist.isCurrentIndex(selectedPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist =
                                playlist.isSamePlaylist(audioService.getPlaylist());

                        if (isCurrentPlaylist && playlist.isCurrentIndex(selectedPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18: // reset
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist =
                                playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean refresh = false;

                        // Reset zeroes the stored position under the item's key. For the service's
                        // current track it also resets the live position. The list is redrawn only
                        // if something was reset, so its progress display updates.
                        if (isCurrentPlaylist && playlist.isCurrentIndex(selectedPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(selectedPosition), 0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(selectedPosition), 0);
                            refresh = true;
                        }

                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // delete
                    if (playlist != null) {
                        AudioItem target = playlist.getItem(selectedPosition);

                        if (target != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(target.getUri());
                            } else {
                                // Without a bound cache service the delete is sent as an intent
                                // that carries the item URI.
                                Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", target.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem target = playlist.getItem(selectedPosition);

                        // Only cacheable items that are not live streams are downloaded. Live
                        // streams have no fixed length to store.
                        if (target != null && target.isCacheable() &&
                                !target.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The third argument matches the AUTOPLAY extra of the intent
                                // fallback: true here, false for a plain download.
                                audioCacheService.download(target.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", target.getUri());
                                intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio48492");
                        }
                    }
                    break;
                case 12: // download
                    if (playlist != null) {
                        AudioItem target = playlist.getItem(selectedPosition);

                        if (target != null && target.isCacheable() &&
                                !target.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(target.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", target.getUri());
                                intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 4: // share
                    if (shareAllowed) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(selectedPosition);

                            if (audioItem != null) {
                                // Shares the text for the chosen row, not for the track that is
                                // currently playing.
                                String text = buildNowPlayingText(audioItem);

                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                        ActionBarHelper.getAppTitle(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    // Returns straight away, so result is not forced to true for unknown groups.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the controls must be inflated before the buttons are looked up, and the
        // playlist is decided only after the saved state has been read, because that state changes
        // the load age.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if (stub != null) {
            // The layout has to be chosen before inflate, and a stub can be inflated only once.
            stub.setLayoutResource(R.layout.radio_controls);
            // The inflated layout keeps its own root id.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If the color cannot be parsed, the title keeps the color from its
                        // layout.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Nothing to do here...
                    }
                }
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

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, themeHelper.getSetting(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView listView = getListView();

        // Needed for onCreateContextMenu, which casts the menu info to AdapterContextMenuInfo and
        // so relies on the list view being the registered view.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadResourceBitmap(backgroundImage, getResources(),R.drawable.radio48492_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);

        if (frosting != null) {
            // A translucent grey tint drawn over the background image.
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoLoading = false;

        // The keys read here match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                // A saved item means a fetch was interrupted by recreation. That forces a fresh
                // load below.
                trackInfoLoading = true;
            }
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        playlistNeedsSync = false;

        // If the manager is idle, an expandable playlist is loaded from JSON and a fixed one is
        // built directly from the arrays. If the manager is busy, no second request is started:
        // the flags are recomputed only on a fresh create, and the spinner is shown while an
        // expansion runs.
        if (!Radio48492_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio48492_track_types, R.array.Radio48492_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;
                // The maximum age is 0 when track info was showing or loading, otherwise one day.
                requestPlaylistLoad(showingTrackInfo || trackInfoLoading ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                playlist = new PlaylistExpander(this)
                        .setKey("Radio48492/radio_playlist_310943_315366_48492")
                        .setResources(this, R.array.Radio48492_track_files,
                                R.array.Radio48492_track_titles, R.array.Radio48492_track_descriptions,
                                R.array.Radio48492_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                // Only the directly built playlist is bound here. The other path binds when the
                // manager's broadcast arrives.
                updateListAdapter(listView);
            }
        } else{
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio48492_track_types, R.array.Radio48492_track_files);
                refreshNeeded = playlistExpandable;
            }

            if (Radio48492_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys then adjust music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            // Recorded once at creation, as the display's Surface rotation constant.
            this.displayRotationValue = display.getRotation();
        }
    }

    /**
     * Items are added with the raw adapter position as their id. onContextItemSelected adds
     * listOffset to it. The ringtone entry needs both ringtoneAllowed and hasPhoneHardware() to be
     * true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo =
                (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The cast assumes the menu belongs to the list view registered in onCreate.
        int menuIndex = adapterMenuInfo.position;
        menuIndex += listOffset;

        if (playlist != null && playlist.isValidIndex(menuIndex)) {
            AudioItem item = playlist.getItem(menuIndex);
            String title = null;

            if (item != null) {
                title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, adapterMenuInfo.position,
                        0, R.string.audio_context_menu_track_info);
            } else {
                // An index that is valid but has no item gets a generic title and no track info
                // entry. The other entries are still added.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasPhoneHardware()) {
                menu.add(1, adapterMenuInfo.position,
                        0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0 : {
                dialog = DialogFactory.createDialog(this);
                break;
            }
            case 2 : { // track info
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog and onSaveInstanceState need to reach
                // into this view later.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DismissOnClick(this))
                        .setOnCancelListener(
                                new DismissOnCancel(this)).create();
                break;
            }
            case 3 : { // getting track info
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskOnCancel(this));
                dialog = pd;
                break;
            }
            default : {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        MenuItem menuItem = null;

        if (shareEnabled) {
            menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                // The provider gets an intent built now, so it reflects the track playing when the
                // menu was created.
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) menuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName(
                        "share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // Pending spinner state is applied only once the refresh item exists. Removing the item
        // also nulls refreshMenuItem, so show and hide cannot touch an item that has been removed.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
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

        AudioService localService = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Converts the clicked row into a playlist index. Negative results are ignored.
        int trackIndex = position + listOffset;

        if (trackIndex >= 0) {
            playTrackAt(trackIndex);
            Analytics.trackEvent("Radio", "Play", "Radio48492");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                result = true;
                break;
            }
            case R.id.refresh: {
                // The position is saved first, so updateListAdapter can restore it after the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio48492");
                Analytics.trackEvent("Radio", "Refresh", null);
                result = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                result = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    // The repeat entries report the item as handled only when a playlist exists.
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_single :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track :
                if (playlist != null) {
                    AudioService localService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }

       if (!result) {
            if (!ActionBarHelper.onMenuItemSelected(this, item)) {
                result = super.onOptionsItemSelected(item);
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving on every pause keeps the stored position current for the next updateListAdapter,
        // even if the process is later killed.
        saveListPosition();

        // Cleared here after onRetainNonConfigurationInstance set it during a configuration
        // change.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty or null title shows the track_has_no_title text instead of a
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
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll is posted because the view has not been laid out yet
                            // while the dialog is prepared, and scrollTo would otherwise act
                            // before there is content height.
                            sv.post(new Runnable() {
                                @Override
                                public void run() {
                                    sv.scrollTo(0, trackInfoScrollY);
                                }
                            });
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
        } else if (id == 3) {
            AudioItem item = trackInfoItem;

            if (item != null) {
                // Live streams fetch metadata from their URI. Asset items are read from the APK
                // through a file descriptor, and all other items are fetched locally by URI.
                if (item.getType().isLiveStream()) {
                    Radio48492_TrackInfoMetadataCallback callback =
                            new Radio48492_TrackInfoMetadataCallback(this, item);
                    infoTask = new RemoteFetchTask(callback);
                    trackInfoItem = item;
                    ((RemoteFetchTask) infoTask).execute(item.getUri());
                } else {
                    Radio48492_TrackInfoCallback callback =
                            new Radio48492_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        infoTask = new MetadataLoadTask(callback);
                        try {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                // The folder comes first, so folder "music" and URI "a.mp3" open
                                // the asset "music/a.mp3".
                                filename = folder + "/" + filename;
                            }
                            trackInfoItem = item;
                            ((MetadataLoadTask) infoTask).execute(
                                    getAssets().openFd(filename));
                        } catch (IOException ex) {
                            // A failed open clears the task and the item, and posts an error task
                            // for the item instead of starting a fetch.
                            ex.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio48492_TrackInfoErrorTask(
                                        this, item));
                            }
                        }
                    } else {
                        infoTask = new LocalFetchTask(callback);
                        trackInfoItem = item;
                        ((LocalFetchTask) infoTask).execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    // No item to fetch: an error toast is posted and the case is logged as an
                    // analytics event.
                    handler.post(new TrackInfoErrorToast(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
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

        // Only manager-backed playlists are refreshed. EXPANDED expands again from resources, and
        // SAVED reloads the JSON copy if it is less than a day old.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio48492_PlaylistManager.getStoredStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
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
        // Marks a configuration change in progress. onPause clears the flag again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        // Stored only while a fetch is pending, so onCreate can tell that a fetch was interrupted.
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live view only while the dialog is showing. Otherwise
        // no offset is stored, and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);

                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    state.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", progressPending);
        state.putBoolean("NeedRefreshAction", refreshNeeded);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // Refreshed on each start from the preferences.
        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent =
                    new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, this,
                            AudioService.class);
            intent.putExtra(
                    "com.mivorio.dev315366.app310943.extra.PLAYER_TYPE",
                    3);
            // The audio and cache services are bound together and unbound together in onStop, and
            // the serviceBound and serviceBinding flags track both bindings.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new
                    IntentFilter("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio48492_AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio48492_SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio48492_PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Covers the case where the service was still bound from an earlier start. Right after a
        // fresh bind, audioService is null and the call does nothing.
        updatePlaybackUi();
        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio48492_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds if the connection completed or is still in flight, and clears both binding
        // flags in that case.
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

        // The cached title view and seek bar are dropped, so the next updatePlaybackUi looks them
        // up and sets the title again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService as = audioService;
    }

    // Accessors for the helper classes (connections, runnables, track info callbacks)

    static void syncPlaybackStatus() {
    }

    static void refreshPlaybackState() {
    }

    /**
     * The same fallback that getPlaylistMode uses when there is neither a playlist nor a service.
     */
    static PlaylistMode defaultPlaylistMode() {
        return PlaylistMode.SEQUENTIAL;
    }

    /**
     * Paused on connect: the elapsed time blinks.
     */
    static void startBlinking(Radio48492 radio) {
        if (radio.timeBlinker != null) {
            radio.timeBlinker.start();
        }
    }

    static void playFirstTrack(Radio48492 radio) {
        // Goes through playTrackAt, so the list adapter must already be set.
        radio.playTrackAt(0);
    }

    static void clearPlaylistNeedsSync(Radio48492 radio) {
        radio.playlistNeedsSync = false;
    }

    static void clearPlaylistLoader(Radio48492 radio) {
        radio.playlistLoader = null;
    }

    /**
     * Track info finished or cancelled: the fetch task, then the pending item, is dropped, and the
     * next info dialog starts scrolled to the top.
     */
    static void clearInfoTask(Radio48492 radio) {
        radio.infoTask = null;
    }

    static void clearTrackInfoItem(Radio48492 radio) {
        radio.trackInfoItem = null;
    }

    static void resetTrackInfoScroll(Radio48492 radio) {
        // A value of 0 makes the next track info dialog open scrolled to the top.
        radio.trackInfoScrollY = 0;
    }
}
