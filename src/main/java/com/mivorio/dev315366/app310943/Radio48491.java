/*
 * Lists a radio playlist and controls playback through two bound services, AudioService for
 * playing and AudioCacheService for downloads and per-item values, mostly by sending them command
 * intents. The playlist is either built at once from resource arrays or, when expandable, loaded,
 * expanded and saved by Radio48491_PlaylistManager, whose replies reach
 * Radio48491_PlaylistManagerReceiver. Playback broadcasts reach Radio48491_AudioServiceReceiver,
 * and both receivers call back into this activity's package-level fields and methods. onStart
 * binds the services and registers the receivers, and onStop undoes both. Track info is loaded
 * when its progress dialog is prepared, and it survives recreation with the status line and list
 * position.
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

/**
 * A list screen whose onClick dispatches on view id: play, pause and stop go to the audio service
 * as intents, prev and next either command the service or only move the local cursor, and the
 * shuffle and repeat indicators step through their modes.
 */
public class Radio48491 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Named preferences file for the shuffle and repeat modes written by setPlaylistMode and
     * setRepeatMode. The list scroll position is kept elsewhere, in the activity's own
     * getPreferences file.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app310943.AudioActivity";

    /**
     * Both keys store an enum's name() string, so renaming a PlaylistMode or RepeatMode constant
     * makes earlier stored values no longer match it.
     */
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Written by savePlaylistPosition and read back by refreshList into setSelectionFromTop: the
     * first visible row and that row's top edge in pixels.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_LIST_TOP = "listTop";

    /**
     * Instance-state keys. STATE_GETTING_TRACK_INFO holds the pending AudioItem as a Parcelable,
     * not a flag, and is only written when an item is pending, so a restore without it yields
     * null.
     */
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_STATUS_TEXT = "StatusText";
    /**
     * Holds progressVisible, the deferred request to show the refresh spinner once the options
     * menu exists.
     */
    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * One file name shared by the LOAD, SAVE and EXPAND requests, so all three requests use the
     * same file name.
     */
    private static final String PLAYLIST_FILENAME = "Radio48491_playlist.json";

    /**
     * These values are used as menu group ids, not item ids: onCreateContextMenu puts the row
     * position in the item id, and onContextItemSelected switches on getGroupId and rebuilds the
     * playlist index from getItemId.
     */
    private static final int CONTEXT_MENU_ITEM_SET_AS_RINGTONE = 1;
    private static final int CONTEXT_MENU_ITEM_SET_AS_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_ITEM_SET_AS_ALARM = 3;
    private static final int CONTEXT_MENU_ITEM_SHARE = 4;
    private static final int CONTEXT_MENU_ITEM_SHOW_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_ITEM_PLAY = 14;
    private static final int CONTEXT_MENU_ITEM_PLAY_CURRENT = 15;
    private static final int CONTEXT_MENU_ITEM_PAUSE_AFTER_CURRENT = 16;
    private static final int CONTEXT_MENU_ITEM_STOP_AFTER_CURRENT = 17;
    private static final int CONTEXT_MENU_ITEM_CANCEL_PLAY_AFTER_CURRENT = 18;
    private static final int CONTEXT_MENU_ITEM_DELETE = 19;

    // Dialog provided by DialogFactory.
    private static final int DIALOG_COMMON = 0;
    /**
     * Ids for showDialog. The progress dialog's onPrepareDialog starts the info load; the info
     * dialog then renders the fields that load produced.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static boolean debugLogging = true;
    /**
     * Shared by every instance of this activity; onCreate reads its "list" setting when setting up
     * the action bar.
     */
    private static ThemeHelper listHelper = new ThemeHelper();

    /**
     * Looked up lazily by id and cached; onCreate and updatePlayButtons each fetch a button again
     * only while its field is still null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;

    /**
     * Together with bindRequested, this keeps onStart from binding again while a bind is pending.
     * onStop clears both, whether the bind has completed or is still pending.
     */
    boolean serviceConnected = false;
    /**
     * playTrack also sets this when it binds because no connection is up yet, so onStart won't
     * issue a second bind while that one is pending.
     */
    private boolean bindRequested = false;

    /**
     * The same connection instances must be passed to unbindService in onStop as were passed to
     * bindService, so these fields are created once and never replaced.
     */
    private ServiceConnection audioServiceConnection = new Radio48491_AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio48491_CacheServiceConnection(this);

    /**
     * Cleared in onDestroy but not in onStop; code in this class and in the receivers checks it
     * for null before use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Built from resources in onCreate for a non-expandable playlist, otherwise replaced by the
     * playlist manager receiver when a load or expansion finishes.
     */
    Playlist playlist;

    /**
     * Created with the activity on the main thread, so runnables posted to it from onPrepareDialog
     * run on the UI thread.
     */
    private final Handler handler = new Handler();

    private boolean retainingInstance;
    /**
     * Carries the ListView state from onRestoreInstanceState to onResume, which applies it once
     * and clears it.
     */
    private Parcelable listState;

    private Radio48491_AudioServiceReceiver audioServiceReceiver;
    private Radio48491_SetRingtoneReceiver setRingtoneReceiver;
    private Radio48491_PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Inflated once in onCreateDialog for the info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper only while it is still -1.
     */
    int themeId = -1;

    /**
     * timeBlinker drives the blinking while paused. timeUpdateRunnable is posted one second ahead
     * by updateNowPlaying while playing.
     */
    DelayedRunner timeBlinker = new DelayedRunner(new Radio48491_BlinkRunnable(this));
    Runnable timeUpdateRunnable = new Radio48491_ProgressUpdateRunnable(this);
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * trackInfoLoadTask is the fetch started in onPrepareDialog and is cancelled by both dialogs'
     * cancel listeners and by onDestroy; trackInfoTask is cancelled only in onStop; pendingTask is
     * cleared by clearPendingTask.
     */
    TrackInfoLoader trackInfoLoadTask;
    private TrackInfoLoader trackInfoTask;
    TrackInfoLoader pendingTask;

    /**
     * Contents of the info dialog. onPrepareDialog renders them only while showingTrackInfo is
     * true, and all of them are saved and restored with the instance state.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Mirrors the last text passed to setTrackTitle, even when the view is missing, so a recreated
     * activity can show it again before the service reconnects.
     */
    String statusText;
    /**
     * Captured from the dialog's scroll view in onSaveInstanceState and applied by a runnable
     * posted in onPrepareDialog; resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY;

    /**
     * Set before showDialog(DIALOG_GETTING_TRACK_INFO) so onPrepareDialog knows which item to
     * load; onCreate passes a maximum age of 0 to loadPlaylist while it or showingTrackInfo is
     * set.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Non-null only when the last options menu kept its refresh item, which happens when
     * needRefreshAction was true.
     */
    private MenuItem refreshMenuItem;

    /**
     * True means a spinner was requested while refreshMenuItem was null; onCreateOptionsMenu shows
     * it once the item exists, and hideRefreshProgress drops the request.
     */
    private boolean progressVisible;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it for expandable playlists
     * and it is saved with the instance state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Added to every list position to get a playlist index, in clicks, context menus and the item
     * ids decoded in onContextItemSelected.
     */
    private int listOffset;

    // Sound and share actions are checked both when the context menu is
    // built and when one of its items is selected.
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    /**
     * shareAllowed gates the context-menu share item; shareAvailable separately gates the share
     * action provider in the options menu.
     */
    private boolean shareAllowed = true;
    private boolean shareAvailable = false;
    boolean showTimeOnNextBlink = false;
    /**
     * When true, the next refreshList with a playlist and a service may start track 0 and then
     * clears it; onCreate resets it to false.
     */
    boolean pendingSelectionRestore;

    boolean cacheServiceConnected;

    /**
     * One toast reused by showToast, so a new shuffle or repeat message replaces the text of the
     * previous toast rather than creating another toast.
     */
    private Toast toast = null;

    /**
     * Cached lazily; onStop and playTrack set it to null, which also lets updateNowPlaying set the
     * title again on its next call.
     */
    private TextView trackTitleView;
    TextView currentTimeView;
    /**
     * Set to null in onStop and found again by resetTimeViews; the audio receiver moves it only
     * while it is non-null.
     */
    SeekBar seekBar;

    /**
     * Builds the share text for one item. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)", followed by a space and the URI when hasShareableUri is true. With an
     * empty title only the URI is used, and artist, album and year are ignored. A null item gives
     * an empty description, and an empty description gives an empty result.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        String description = "";

        if (audioItem != null)
        {
            description = audioItem.getTitle();

            // An item without a title falls back to its URI alone, and the shareable-URI check
            // below is skipped in that case.
            if (description == null || description.length() <= 0)
            {
                final String uri = audioItem.getUri();
                description = uri != null && uri.length() > 0 ? audioItem.getUri() : "";
            }
            else
            {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();

                final boolean haveArtist = artist != null && artist.length() > 0;
                final boolean haveAlbum = album != null && album.length() > 0;
                final boolean haveYear = year != null && year.length() > 0;

                if (haveArtist || haveAlbum || haveYear)
                {
                    description += " (";

                    if (haveArtist)
                    {
                        description += artist;

                        if (haveAlbum)
                        {
                            description += ", " + album;
                        }

                        if (haveYear)
                        {
                            description += ", " + year;
                        }
                    }
                    else if (haveAlbum)
                    {
                        // Without an artist the album leads: title "Song", album "Live", year
                        // "2001" gives "Song (Live, 2001)"; a year alone gives "Song (2001)".
                        description += album;

                        if (haveYear)
                        {
                            description += ", " + year;
                        }
                    }
                    else if (haveYear)
                    {
                        description += year;
                    }

                    description += ")";
                }

                // Example: "Song (A)" with a shareable URI becomes "Song (A) " followed by the
                // URI, before the listening_to wrapper is applied.
                if (audioItem.hasShareableUri())
                {
                    if (description.length() > 0)
                    {
                        description += " ";
                    }

                    description += audioItem.getUri();
                }
            }
        }

        // The listening_to string takes the description as its format argument; an empty
        // description returns "" so callers can detect it and pick their own fallback.
        return description.length() > 0 ? getString(R.string.listening_to, description) : "";
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for a ringtone only, that the device has telephony; then
     * SetRingtoneService does the work. Its result arrives as RINGTONE_SET or ERROR broadcasts
     * caught by setRingtoneReceiver. type must be a RingtoneManager ringtone, notification or
     * alarm constant, since getSoundTypeName throws for anything else.
     */
    private void setItemAsSound(int which, int type)
    {
        final String externalStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
        {
            if (playlist != null)
            {
                // An out-of-range index yields null and the could-not-get-item toast rather than
                // an exception from getItem.
                final AudioItem selectedTrack = playlist.isValidIndex(which) ? playlist.getItem(which) : null;

                if (selectedTrack != null)
                {
                    if (selectedTrack.getType().isLiveStream())
                    {
                        final String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneHardware() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        // Only the ringtone type is blocked without phone hardware; notification
                        // and alarm sounds continue to the service below.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The service gets the item itself plus the playlist folder and the sound
                        // type as extras.
                        final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(setRingtoneIntent);
                    }
                }
                else
                {
                    final String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                final String message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Storage is unavailable.

            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before super, which by default finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop only act when a service reference is held. Prev and next send the
     * service command when it is playing this playlist; otherwise they only move the local
     * playlist cursor and redraw the rows. Shuffle flips SEQUENTIAL and SHUFFLE; repeat cycles
     * OFF, ONE_TRACK, ALL_TRACKS, then OFF, and with no playlist it starts from OFF, so the first
     * tap selects ONE_TRACK.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            final int id = view.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Handing the service this playlist before the play intent makes TRACK_INDEX
                    // refer to this activity's tracks; with no playlist the index sent is 0.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    // The explicit component makes the service class receive the intent, while the
                    // action string taken from the service chooses the command.
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);

                    startService(intent);

                    Analytics.trackEvent("Radio", "Play", "Radio48491");
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingThisPlaylist())
                {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    final String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.advance(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    final String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // The switch reads the current mode from the local playlist; setRepeatMode then
                // writes the new mode to the service, the playlist and preferences.
                final RepeatMode currentRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (currentRepeatMode)
                {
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
     * Both the service and a local playlist must exist and the service's playlist must be
     * isSamePlaylist with this one; the audio receiver ignores every broadcast while this is
     * false.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * @return True if the device has phone hardware so that it makes sense
     * to call the setRingtone function with TYPE_RINGTONE.
     */
    private boolean hasPhoneHardware()
    {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone, so the ringtone option is offered
        // rather than hidden.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Group id picks the action and item id carries the row position set in onCreateContextMenu.
     * An item id of -1 or an unknown group is reported as unhandled and passed to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        final int id = item.getItemId();
        boolean handled = id != -1;

        if (handled)
        {
            if (id != -1)
            {
                // Example: with listOffset 0, a long-press on the third row gives item id 2 and
                // playlist index 2.
                final int which = listOffset + id;

                switch (item.getGroupId())
                {
                    case CONTEXT_MENU_ITEM_PLAY:
                    {
                        playTrack(which);

                        Analytics.trackEvent("Radio", "Play", "Radio48491");

                        break;
                    }
                    case CONTEXT_MENU_ITEM_PLAY_CURRENT:
                    {
                        playTrack(which);

                        Analytics.trackEvent("Radio", "Play", "Radio48491");

                        break;
                    }
                    case CONTEXT_MENU_ITEM_SET_AS_RINGTONE:
                    {
                        if (ringtoneAllowed)
                        {
                            setItemAsSound(which, RingtoneManager.TYPE_RINGTONE);
                        }

                        break;
                    }
                    case CONTEXT_MENU_ITEM_SET_AS_NOTIFICATION:
                    {
                        if (notificationSoundAllowed)
                        {
                            setItemAsSound(which, RingtoneManager.TYPE_NOTIFICATION);
                        }

                        break;
                    }
                    case CONTEXT_MENU_ITEM_SET_AS_ALARM:
                    {
                        if (alarmSoundAllowed)
                        {
                            setItemAsSound(which, RingtoneManager.TYPE_ALARM);
                        }

                        break;
                    }
                    // Pause-after and stop-after act only when the service is playing this
                    // playlist and the row is its current track; turning auto-play off before the
                    // command means the service won't move on to the next track.
                    case CONTEXT_MENU_ITEM_PAUSE_AFTER_CURRENT:
                    {
                        if (audioService != null && playlist != null)
                        {
                            if (!isPlayingThisPlaylist() || !playlist.isCurrentIndex(which))
                            {
                                break;
                            }

                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }

                        break;
                    }
                    case CONTEXT_MENU_ITEM_STOP_AFTER_CURRENT:
                    {
                        if (audioService != null && playlist != null)
                        {
                            if (!isPlayingThisPlaylist() || !playlist.isCurrentIndex(which))
                            {
                                break;
                            }

                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);

                            final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }

                        break;
                    }
                    // For the current track of this playlist it also resets the service position;
                    // for any other row only the cache service's value under the item key is set
                    // to 0. The rows are redrawn only when something changed.
                    case CONTEXT_MENU_ITEM_CANCEL_PLAY_AFTER_CURRENT:
                    {
                        if (audioService != null && playlist != null)
                        {
                            boolean modified = false;

                            if (isPlayingThisPlaylist() && playlist.isCurrentIndex(which))
                            {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();

                                if (audioCacheService != null)
                                {
                                    audioCacheService.putInt(playlist.getItemKey(which), 0);
                                }

                                modified = true;
                            }
                            else if (audioCacheService != null)
                            {
                                audioCacheService.putInt(playlist.getItemKey(which), 0);
                                modified = true;
                            }

                            if (modified)
                            {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        break;
                    }
                    // Only cacheable items that aren't live streams are downloaded. With the cache
                    // service bound it is called directly; otherwise an intent starts the service
                    // with the URI and AUTOPLAY set to true.
                    case CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY:
                    {
                        if (playlist != null)
                        {
                            final AudioItem item2 = playlist.getItem(which);

                            if (item2 != null)
                            {
                                if (item2.isCacheable())
                                {
                                    if (!item2.getType().isLiveStream())
                                    {
                                        if (audioCacheService != null)
                                        {
                                            audioCacheService.download(item2.getUri(), false, true);
                                        }
                                        else
                                        {
                                            final Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", item2.getUri());
                                            intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", true);
                                            startService(intent);
                                        }

                                        Analytics.trackEvent("Radio", "Play", "Radio48491");
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Same path as download-and-play, with AUTOPLAY false in both the direct call
                    // and the intent.
                    case CONTEXT_MENU_ITEM_DOWNLOAD:
                    {
                        if (playlist != null)
                        {
                            final AudioItem item2 = playlist.getItem(which);

                            if (item2 != null)
                            {
                                if (item2.isCacheable())
                                {
                                    if (!item2.getType().isLiveStream())
                                    {
                                        if (audioCacheService != null)
                                        {
                                            audioCacheService.download(item2.getUri(), false, false);
                                        }
                                        else
                                        {
                                            final Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", item2.getUri());
                                            intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
                                            startService(intent);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Cancelling needs a bound cache service; without one nothing happens.
                    case CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD:
                    {
                        if (playlist != null && audioCacheService != null)
                        {
                            final AudioItem item2 = playlist.getItem(which);

                            if (item2 != null)
                            {
                                audioCacheService.cancelDownload(item2.getUri());
                            }
                        }
                        break;
                    }
                    case CONTEXT_MENU_ITEM_SHOW_TRACK_INFO:
                    {
                        if (playlist != null)
                        {
                            final AudioItem item2 = playlist.getItem(which);

                            if (item2 != null)
                            {
                                item2.getType().isLiveStream();

                                // The item is stored first because onPrepareDialog of the progress
                                // dialog reads it to start the load.
                                pendingTrackInfoItem = item2;

                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                        break;
                    }
                    case CONTEXT_MENU_ITEM_DELETE:
                    {
                        if (playlist != null)
                        {
                            final AudioItem item2 = playlist.getItem(which);

                            if (item2 != null)
                            {
                                // Deletion goes directly to the bound cache service, or else
                                // through a DELETE intent that starts it with the item's URI.
                                if (audioCacheService != null)
                                {
                                    audioCacheService.deleteItem(item2.getUri());
                                }
                                else
                                {
                                    final Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", item2.getUri());
                                    startService(intent);
                                }
                            }
                        }

                        break;
                    }
                    case CONTEXT_MENU_ITEM_SHARE:
                    {
                        if (shareAllowed)
                        {
                            Intent intent = null;

                            if (playlist != null)
                            {
                                final AudioItem audioItem = playlist.getItem(which);

                                if (audioItem != null)
                                {
                                    // An item whose description is empty is shared as "listening
                                    // to" plus the action-bar title, so the shared text is never
                                    // blank.
                                    String nowPlayingText = buildNowPlayingText(audioItem);

                                    if (nowPlayingText.length() == 0)
                                    {
                                        nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                    }

                                    // The plain-text send intent is started directly, without a
                                    // chooser wrapper.
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                                }
                                else
                                {
                                    final String message = getString(R.string.error_could_not_get_selected_item);
                                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                final String message = getString(R.string.error_no_playlist);
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            }

                            if (intent != null)
                            {
                                startActivity(intent);
                            }
                        }

                        break;
                    }
                    default:
                        handled = false;
                        break;
                }
            }
        }

        return handled || super.onContextItemSelected(item);
    }

    /**
     * Sets up the view, controls, theme and context menu, restores the saved bundle, then obtains
     * a playlist. When the manager isn't busy, an expandable playlist is requested through
     * loadPlaylist and other playlists are built and shown here; the services are not bound until
     * onStart.
     */
    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);

        setContentView(R.layout.audio_list);

        // The stub is swapped for the radio control layout; if inflation returns null the stub is
        // hidden instead.
        final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null)
        {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // The inflated controls keep the id from their own layout.
            musicControlsStub.setInflatedId(View.NO_ID);
            View view = musicControlsStub.inflate();

            if (view != null)
            {
                final TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null)
                {
                    try
                    {
                        final int textColor = ColorParser.parseColor("#bebebe");
                        textView.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Keep the default text color.
                    }
                }
            }
            else
            {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // Only play, pause and stop get this activity as click listener here.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();

        if (ab != null)
        {
            ActionBarHelper.setupActionBar(ab, false, listHelper.getSetting(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        final ListView listView = getListView();
        // Long-pressing a row builds its menu through onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            // onDestroy clears both drawables of this view again.
            ImageLoader.loadResourceBitmap(backgroundImage, getResources(), R.drawable.radio48491_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(0x7F333333);
        }

        // A null bundle means a fresh start; every restored field keeps its default otherwise.
        if (state != null)
        {
            showingTrackInfo = state.getBoolean(STATE_SHOWING_TRACK_INFO);

            pendingTrackInfoItem = state.getParcelable(STATE_GETTING_TRACK_INFO);

            trackInfoTitle = state.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = state.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = state.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = state.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = state.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = state.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = state.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);

            statusText = state.getString(STATE_STATUS_TEXT);
            // Showing the restored status at once keeps the title visible before the audio service
            // reconnects and sends its own text.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            // If a spinner was pending when the state was saved, onCreateOptionsMenu shows it
            // again once the refresh item exists.
            progressVisible = state.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = state.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = state.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }

        pendingSelectionRestore = false;

        // While the manager is not loading or expanding, an expandable playlist is requested from
        // the manager's saved file, and any other playlist is built directly from the resource
        // arrays and shown.
        if (!Radio48491_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio48491_track_types, R.array.Radio48491_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;

                // Worked values: the maximum age sent is DateUtils.DAY_IN_MILLIS, 86,400,000 ms,
                // when no track info is showing or pending, and 0 otherwise.
                loadPlaylist(!showingTrackInfo && pendingTrackInfoItem == null ? DateUtils.DAY_IN_MILLIS : 0);
            }
            else
            {
                // On a fresh instance both playlist and audioService are still null here, so
                // getPlaylistMode() supplies SEQUENTIAL; repeat starts OFF.
                playlist = new PlaylistExpander(this).setKey("Radio48491/radio_playlist_310943_315366_48491")
                        .setResources(this, R.array.Radio48491_track_files, R.array.Radio48491_track_titles,
                            R.array.Radio48491_track_descriptions, R.array.Radio48491_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();

                refreshList(listView);
            }
        }
        else
        {
            // While the manager is already working, only a fresh start recomputes
            // expandability; a recreated activity keeps the flags from its bundle.
            if (state == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio48491_track_types, R.array.Radio48491_track_files);
                needRefreshAction = playlistExpandable;
            }

            // refreshMenuItem doesn't exist yet, so this only records the request in
            // progressVisible for onCreateOptionsMenu.
            if (Radio48491_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);

        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Only valid playlist indexes get a menu. Each item uses the row position as item id, and
     * onContextItemSelected adds listOffset again. The cast assumes the menu comes from an adapter
     * view, which the registration in onCreate provides.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int which = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(which))
        {
            final AudioItem item = playlist.getItem(which);

            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());

                menu.add(CONTEXT_MENU_ITEM_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs both its flag and phone hardware; the notification, alarm
            // and share entries need only their flags.
            if (ringtoneAllowed && hasPhoneHardware())
            {
                menu.add(CONTEXT_MENU_ITEM_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundAllowed)
            {
                menu.add(CONTEXT_MENU_ITEM_SET_AS_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundAllowed)
            {
                menu.add(CONTEXT_MENU_ITEM_SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed)
            {
                menu.add(CONTEXT_MENU_ITEM_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs: this runs once per id, and onPrepareDialog runs before every show, which is
     * why the info fetch starts there.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DIALOG_COMMON:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
            {
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill the same
                // view on each show.
                final LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // OK copies the loaded title into the status line only when it
                                    // is non-empty; either button path ends with showingTrackInfo
                                    // false.
                                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                                    {
                                        statusText = trackInfoTitle;
                                        setTrackTitle(trackInfoTitle);
                                    }

                                    showingTrackInfo = false;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    if (trackInfoLoadTask != null)
                                    {
                                        trackInfoLoadTask.cancel(true);
                                        trackInfoLoadTask = null;
                                    }

                                    showingTrackInfo = false;
                                }
                            }).create();
                break;
            }

            // Cancelling the progress dialog stops the fetch; the task field is set to null so
            // onDestroy won't cancel it again.
            case DIALOG_GETTING_TRACK_INFO:
            {
                ProgressDialog progressDialog;
                dialog = progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoLoadTask != null)
                        {
                            trackInfoLoadTask.cancel(true);
                            trackInfoLoadTask = null;
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share intent is built once at menu creation, so the action provider offers the
     * now-playing text of that moment until the menu is rebuilt.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAvailable)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
            {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // Keeping the refresh item stores it so later spinner calls can reach it; a spinner
        // requested earlier is replayed now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressVisible)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the activity is being destroyed.
     */
    @Override
    protected void onDestroy()
    {
        // Cancelling the load task and dropping the pending item stop a late result from targeting
        // this instance; clearing the drawables releases the background bitmap with the activity.
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        if (trackInfoLoadTask != null)
        {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }

        pendingTrackInfoItem = null;

        this.audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Called when a particular item from the list is selected.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Example: with listOffset 0, tapping row 4 plays playlist index 4.
        final int which = listOffset + position;

        if (which >= 0)
        {
            playTrack(which);

            Analytics.trackEvent("Radio", "Play", "Radio48491");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position first so refreshList can restore it after the expansion
     * replaces the playlist. Shuffle items change the mode but report unhandled, so
     * ActionBarHelper and super still see them. goto_current_track always ends in the
     * no-current-track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;

        switch (item.getItemId())
        {
            case R.id.stop:
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handled = true;
                break;
            }
            case R.id.refresh:
            {
                savePlaylistPosition();
                expandPlaylist();

                Analytics.trackEvent("Radio", "Refresh", "Radio48491");
                Analytics.trackEvent("Radio", "Refresh", null);

                handled = true;
                break;
            }
            case R.id.share:
            {
                startActivity(buildShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
            {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            }
            case R.id.goto_current_track:
            {
                if (playlist != null)
                {
                    AudioService audioService = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default:
                handled = false;
                break;
        }

        // An item not handled here is offered to ActionBarHelper and then to super.
        return handled || ActionBarHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Builds an empty playlist with only the key, source and modes, parks it in the manager, and
     * sends EXPAND with the four resource-array ids, the file name and SAVE_AFTER_EXPANDING. The
     * reply arrives as PLAYLIST_EXPANDED or ERROR, and that receiver hides the spinner shown here.
     */
    void expandPlaylist()
    {
        final Intent plintent = new Intent("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48491_PlaylistManager.class);

        final Playlist expandedPlaylist = new PlaylistExpander(this).setKey("Radio48491/radio_playlist_310943_315366_48491")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(
                getClass().getName()).build();

        if (expandedPlaylist != null)
        {
            Radio48491_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

            plintent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48491_track_files);
            plintent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48491_track_titles);
            plintent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48491_track_descriptions);
            plintent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48491_track_types);
            plintent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            plintent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(plintent);
            showRefreshProgress();
        }
        else
        {
            // If the builder yields nothing, the list is refreshed with whatever playlist is
            // already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The first call creates the adapter; later calls only hand it the current playlist. The
     * scroll position comes from preferences and defaults to the top, 0 and 0.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (this.getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48491));
            }
            else
            {
                final PlaylistAdapter listAdapter = (PlaylistAdapter) this.getListAdapter();

                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null)
            {
                final int listIndex = settings.getInt(PREF_LIST_INDEX, 0);
                final int listIndexTop = settings.getInt(PREF_LIST_TOP, 0);

                getListView().setSelectionFromTop(listIndex, listIndexTop);
            }

            if (pendingSelectionRestore && playlist != null && audioService != null)
            {
                final boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Auto-play of track 0 happens when the service is stopped, or paused on a
                // different playlist; a service already playing is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist))
                {
                    playTrack(0);
                }

                pendingSelectionRestore = false;
            }
        }
    }

    /**
     * Hands the new playlist to the audio service, carrying over the current
     * track when the service plays the same tracks.
     */
    void syncWithAudioService(Playlist newPlaylist)
    {
        // Nothing happens without a service or a new playlist. When the service has no playlist,
        // the new one is assigned without carrying over an index or state.
        if (audioService != null && newPlaylist != null)
        {
            final Playlist ap = audioService.getPlaylist();

            if (ap != null)
            {
                Playlist.validate();

                if (!ap.matches(playlist))
                {
                    if (!ap.isSamePlaylist(newPlaylist))
                    {
                        // The audio service is playing a different
                        // playlist. Don't touch it.
                        return;
                    }

                    // The audio service's playlist and the new playlist
                    // hold the same tracks, so move the current track over.
                    int currentTrack = ap.getCurrentIndex();

                    // The service's index is trusted only if it still points at the item the
                    // service is playing. Otherwise the item is looked up in the new playlist,
                    // first as an item and then by URI; example: index 2 in the old list but the
                    // item now sits at 5 gives 5.
                    if (currentTrack == -1 || !AudioItem.isSame(ap.getItem(currentTrack), audioService.getCurrentItem()))
                    {
                        final AudioItem currentAudioItem = audioService.getCurrentItem();

                        if (currentAudioItem != null)
                        {
                            currentTrack = newPlaylist.indexOf(currentAudioItem);

                            if (currentTrack == -1)
                            {
                                currentTrack = newPlaylist.indexOf(currentAudioItem.getUri());
                            }
                        }
                        else
                        {
                            currentTrack = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrack))
                    {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                // Reached whenever the service has a playlist and the early return wasn't taken,
                // matching or not.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // Assign the new playlist to the audio service to
            // keep them in sync.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * @return True if the given URI has a cached file on disk.
     */
    boolean isCached(String uri)
    {
        // Null or empty URIs and an unbound cache service give false without touching the disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Saving the position on every pause lets refreshList restore it when the playlist is rebuilt.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);

        super.onPause();

        savePlaylistPosition();

        retainingInstance = false;
    }

    /**
     * The info dialog is filled only while showingTrackInfo is set and its view exists. Artist,
     * album, year, shoutcast and description each show heading, line and text together, or hide
     * all three when empty. The progress dialog instead starts a fetch chosen by the item: remote
     * for live streams, asset metadata for assets, local otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        // An empty or missing title shows the track_has_no_title string instead of
                        // a blank line.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistHeadingLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistHeadingLine != null)
                    {
                        artistHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistHeadingLine != null)
                    {
                        artistHeadingLine.setVisibility(View.GONE);
                    }

                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumHeadingLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumHeadingLine != null)
                    {
                        albumHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumHeadingLine != null)
                    {
                        albumHeadingLine.setVisibility(View.GONE);
                    }

                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearHeadingLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearHeadingLine != null)
                    {
                        yearHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearHeadingLine != null)
                    {
                        yearHeadingLine.setVisibility(View.GONE);
                    }

                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastHeadingLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastHeadingLine != null)
                    {
                        shoutcastHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastHeadingLine != null)
                    {
                        shoutcastHeadingLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionHeadingLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionHeadingLine != null)
                    {
                        descriptionHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);

                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            // The scroll is posted so it runs after the description text has been
                            // laid out; the scroll view is made visible only at that point.
                            final int scroll = trackInfoScrollY;

                            final Runnable doScroll = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0, scroll);
                                    scrollView.setVisibility(View.VISIBLE);
                                }
                            };

                            scrollView.post(doScroll);
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionHeadingLine != null)
                    {
                        descriptionHeadingLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            final AudioItem audioItem = pendingTrackInfoItem;

            if (audioItem != null)
            {
                // Each branch stores its task in trackInfoLoadTask so the cancel listeners and
                // onDestroy can stop it.
                if (audioItem.getType().isLiveStream())
                {
                    // Store the audioItem reference for later.
                    pendingTrackInfoItem = audioItem;

                    final Radio48491_TrackInfoMetadataCallback callback = new Radio48491_TrackInfoMetadataCallback(this, audioItem);
                    final RemoteFetchTask remoteFetchTask = new RemoteFetchTask(callback);

                    trackInfoLoadTask = remoteFetchTask;
                    remoteFetchTask.execute(audioItem.getUri());
                }
                else
                {
                    // Store the audioItem reference for later.
                    pendingTrackInfoItem = audioItem;

                    final TrackInfoMediaCallback callback = new TrackInfoMediaCallback(this, audioItem);

                    if (audioItem.isAsset())
                    {
                        final MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
                        trackInfoLoadTask = metadataLoadTask;

                        try
                        {
                            String location = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;

                            // Example: folder "radio" and URI "a.mp3" open the asset
                            // "radio/a.mp3"; a null or empty folder opens "a.mp3".
                            if (folder != null && !"".equals(folder))
                            {
                                location = folder + "/" + location;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(location);
                            metadataLoadTask.execute(afd);
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();

                            // When the asset can't be opened, the task and item are dropped and
                            // the error runnable is posted to the handler instead of running
                            // inside dialog preparation.
                            trackInfoLoadTask = null;
                            pendingTrackInfoItem = null;

                            if (handler != null)
                            {
                                handler.post(new TrackInfoErrorRunnable(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        final LocalFetchTask localFetchTask = new LocalFetchTask(callback);
                        trackInfoLoadTask = localFetchTask;
                        localFetchTask.execute(audioItem.getUri());
                    }
                }
            }
            else
            {
                // With no pending item, for instance a dialog restored without one, the
                // unavailable runnable is posted and an analytics event records it.
                if (handler != null)
                {
                    handler.post(new TrackInfoUnavailableRunnable(this));
                }

                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == DIALOG_COMMON)
        {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists act: a stored EXPANDED status triggers a new expansion and SAVED a
     * load with a one-day maximum age; any other status does nothing here.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus playlistStatus = Radio48491_PlaylistManager.getStoredStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        // The framework calls this only with a non-null bundle; the state is applied later in
        // onResume, once the list exists.
        listState = state.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and cleared, so later resumes keep the user's current
     * scroll.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Marks that a configuration change is in progress; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The scroll offset is stored only while the info dialog is showing; otherwise the key is
     * absent and onCreate reads the default 0. The track info strings are written even when null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackInfoItem);
        }

        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, progressVisible);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Binds both services only when neither bound nor pending, and registers each receiver only
     * while its field is null, so repeated starts don't double-register. The bind intent carries
     * the START action and the player type extra.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);

        final ActionBar ab = getSupportActionBar();
        ActionBarHelper.updateTheme(ab, themeId);

        playerMode = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !bindRequested)
        {
            bindRequested = true;

            final Intent intent = new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, this, AudioService.class);

            intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);

            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");

            intentFilter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio48491_AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio48491_SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio48491_PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Refreshes title, time and buttons from any service reference still held; without one it
        // changes nothing.
        updateNowPlaying();

        Analytics.startSession(this, "Radio");
    }

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding it. Both
     * services are unbound even if the bind is still pending, and each receiver is unregistered
     * and nulled so onStart registers a fresh one.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            if (!Radio48491_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceConnected || bindRequested)
        {
            unbindService(audioServiceConnection);
            unbindService(cacheServiceConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These cached views are dropped so the next lookups find them again.
        trackTitleView = null;
        seekBar = null;

        // The spinner state is not carried past a stop.
        hideRefreshProgress();

        ActivityTracker.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

    /**
     * statusText is updated even when the view can't be found, so saved state keeps the latest
     * text.
     */
    void setTrackTitle(String title)
    {
        this.statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * The view is looked up once and reused.
     */
    void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * A playing state only counts when the service is playing this playlist; exactly one of play
     * and pause is visible. Example: the service plays another playlist, so play shows and pause
     * is gone.
     */
    void updatePlayButtons(boolean isPlaying)
    {
        isPlaying = isPlaying && isPlayingThisPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stops the blinking of the current time and leaves it visible.
     */
    void stopTimeBlinking()
    {
        // Requires a known time view; the view is forced visible because a blink may have left it
        // hidden.
        if (timeBlinker != null && currentTimeView != null)
        {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts blinking the current time, used while paused.
     */
    void startTimeBlinking()
    {
        if (timeBlinker != null)
        {
            timeBlinker.start();
        }
    }

    /**
     * Sets the seek bar to 0 and the clock to "0:00".
     */
    void resetTimeViews()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * The local playlist's mode wins, then the service's, and SEQUENTIAL is the fallback when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be the same
     * object, then persists its name. The menu paths pass null, so they change the mode without a
     * toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
        }

        final Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (audioPlaylist != null)
        {
            audioPlaylist.setPlaylistMode(mode);
        }

        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null)
        {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * The service, the local playlist and preferences all get the new mode; a null or empty
     * message skips the toast.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null)
        {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * The toast is created lazily with empty text and later shown with each new message.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * With the refresh item present, its icon is replaced by an indeterminate progress view;
     * without it, the request is remembered for onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        }
        else
        {
            progressVisible = true;
        }
    }

    /**
     * Removing the action view brings back the normal refresh item; the deferred request is
     * cleared either way.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        progressVisible = false;
    }

    /**
     * Example: row 7 is first visible with 40 px scrolled off, so index 7 and top -40 are stored,
     * and setSelectionFromTop(7, -40) restores them. An empty list stores top 0. The player state
     * and current track are written too when a playlist exists.
     */
    private void savePlaylistPosition()
    {
        final int listIndex = getListView().getFirstVisiblePosition();
        final View listIndexTopView = getListView().getChildAt(0);
        final int listIndexTop = listIndexTopView == null ? 0 : listIndexTopView.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null)
            {
                editor.putInt(PREF_LIST_INDEX, listIndex);
                editor.putInt(PREF_LIST_TOP, listIndexTop);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Acts only while the service plays this playlist. The title is set only when the cached title
     * view is null, and a position of -1 shows "0:00". While playing, the progress runnable is
     * posted on the time view.
     */
    final void updateNowPlaying()
    {
        final AudioService audioService = this.audioService;

        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                final int seekPosition = audioService.getPosition();

                if (seekPosition != -1)
                {
                    setCurrentTimeText(DurationFormat.formatDuration(seekPosition));
                }
                else
                {
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null)
                {
                    currentTimeView.postDelayed(timeUpdateRunnable, DateUtils.SECOND_IN_MILLIS);
                }
            }
            else
            {
                setCurrentTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist must be placed in the manager before the SAVE intent is sent, since the manager
     * takes it from there rather than from the intent.
     */
    final void savePlaylist()
    {
        final Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.action.SAVE", null, this, Radio48491_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Radio48491_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Requires a list adapter to be set. The local cursor moves first, then the service gets the
     * playlist, auto-play off and a PLAY intent with the index. Without a connection, the same
     * intent is used to bind; otherwise the screen updates at once.
     */
    void playTrack(int which)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(which);
        }

        final AudioItem selectedAudio = (AudioItem) getListAdapter().getItem(which);

        if (selectedAudio != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", which);

            startService(serviceIntent);

            // Dropping the cached view lets updateNowPlaying set the new track's title.
            trackTitleView = null;

            if (!serviceConnected)
            {
                bindRequested = true;
                bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
     * receiver start an expansion.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        final Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48491.PlaylistManager.action.LOAD", null, this, Radio48491_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type)
    {
        final String name;

        switch (type)
        {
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
     * Prefers the service's now-playing text, skipping the no_track placeholder and appending the
     * URI when hasShareableUri is true. Without a current service track it uses the playlist's current
     * item; if still empty it shares "listening to" plus the action bar title.
     */
    private Intent buildShareIntent()
    {
        String nowPlayingText = "";

        if (audioService != null && audioService.hasCurrentTrack())
        {
            final String text = audioService.getNowPlayingText();

            // The no_track placeholder is skipped so it never gets shared as the song being
            // listened to.
            if (text != null && text.length() > 0 &&
                !text.equals(getString(R.string.no_track)))
            {
                nowPlayingText = getString(R.string.listening_to, text);
            }

            final AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null && audioItem.hasShareableUri())
            {
                if (nowPlayingText.length() > 0)
                {
                    nowPlayingText += " ";
                }

                nowPlayingText += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlayingText.length() == 0)
        {
            String ss = ActionBarHelper.getAppTitle(this, themeId);

            nowPlayingText = getString(R.string.listening_to, ss);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return intent;
    }

    // Accessors for the helper classes (connections, runnables, track info callbacks)

    static void syncPlaybackStatus()
    {
    }

    /**
     * Same value getPlaylistMode falls back to when neither playlist nor service exists.
     */
    static PlaylistMode defaultPlaylistMode()
    {
        return PlaylistMode.SEQUENTIAL;
    }

    /**
     * Goes through playTrack, so the same adapter requirement applies.
     */
    static void playFirstTrack(Radio48491 radio)
    {
        radio.playTrack(0);
    }

    static void clearPendingSelectionRestore(Radio48491 radio)
    {
        radio.pendingSelectionRestore = false;
    }

    static void clearPendingTask(Radio48491 radio)
    {
        radio.pendingTask = null;
    }

    /**
     * Track info finished or cancelled: the load task, then the pending item, is dropped, and the
     * next info dialog starts scrolled to the top.
     */
    static void clearTrackInfoLoadTask(Radio48491 radio)
    {
        radio.trackInfoLoadTask = null;
    }

    static void clearPendingTrackInfoItem(Radio48491 radio)
    {
        radio.pendingTrackInfoItem = null;
    }

    /**
     * The next prepared info dialog scrolls its description to the top.
     */
    static void resetTrackInfoScroll(Radio48491 radio)
    {
        radio.trackInfoScrollY = 0;
    }
}
