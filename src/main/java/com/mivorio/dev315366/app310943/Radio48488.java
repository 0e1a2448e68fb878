/*
 * Runs a list screen for a fixed set of radio tracks and drives playback through a bound
 * AudioService by sending it start-service intents that carry play, pause, stop, previous and next
 * actions. onCreate either builds the playlist straight from four resource arrays or asks
 * Radio48488_PlaylistManager to load or expand it. That result comes back as a broadcast to
 * Radio48488_PlaylistManagerReceiver, which stores it in playlist and calls refreshList. onStart
 * binds AudioService and AudioCacheService and registers three receivers; onStop saves the
 * playlist and undoes each binding and registration. Most methods share playlist, audioService and
 * the serviceConnected and bindRequested flags, and null-check the first two before use.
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

public class Radio48488 extends SherlockListActivity implements View.OnClickListener {
    private static boolean isFirstLaunch = true;
    /**
     * Shared by all instances; onCreate reads its "list" setting to configure the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Non-null while registered: onStart creates and registers it only when null, and onStop
     * unregisters and clears it. The audio and ringtone receivers follow the same rule.
     */
    private Radio48488_PlaylistManagerReceiver playlistReceiver;
    private Radio48488_CacheSyncTask loadTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog's scroll view. onSaveInstanceState captures it
     * under "TrackInfoScrollY" while the dialog shows, and onCreate restores it with a default of
     * 0.
     */
    int trackInfoScrollY;
    /**
     * Values shown by dialog 2 in onPrepareDialog. A null or empty value hides that field's
     * heading, divider line and text; the title instead falls back to the track_has_no_title
     * string. All six pass through the instance-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. Context group 6 sets it before showing dialog 3,
     * whose prepare step starts the fetch. It is saved as "GettingTrackInfo", and onCreate treats
     * a restored non-null value as track info pending.
     */
    AudioItem pendingTrackItem;
    /**
     * Fetch task started in onPrepareDialog for dialog 3; onDestroy cancels it with interruption,
     * and a failed asset open clears it.
     */
    TrackInfoLoader trackInfoTask;
    /**
     * True when the playlist comes from Radio48488_PlaylistManager rather than being built here;
     * it decides whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request to start track 0 once a playlist reaches refreshList; refreshList clears it
     * only when both a playlist and the service exist.
     */
    boolean playWhenLoaded;
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List view state from onRestoreInstanceState, held until onResume applies it once and clears
     * it.
     */
    private Parcelable listState;
    /**
     * Refresh action from the options menu; null until the menu is created, and null whenever
     * needRefreshAction is false.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner that was requested before refreshMenuItem existed; onCreateOptionsMenu
     * shows it and clears this flag. Saved as "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    /**
     * Keeps the refresh action in the options menu; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list position to get a playlist index. Context menu item ids carry the raw
     * position, so both onCreateContextMenu and onContextItemSelected add it.
     */
    private int listOffset;
    Playlist playlist;
    CacheStore activeTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, so
     * onSaveInstanceState can store it as "StatusText".
     */
    String statusText;
    /**
     * Bound player service; null before binding and after onDestroy, so each use is guarded.
     */
    AudioService audioService;
    private Radio48488_AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    /**
     * Bound cache service; when null, download and delete requests fall back to intents sent to
     * AudioCacheService.
     */
    AudioCacheService audioCacheService;
    private Radio48488_SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 until onCreate resolves it through ActionBarHelper; later calls reuse the value.
     */
    int themeId;
    /**
     * Re-read from PodcastPreferences on each onStart.
     */
    private PlayerType sourceType;
    /**
     * Created lazily by showToast and reused for every later message.
     */
    private Toast toast;
    /**
     * serviceConnected and bindRequested together keep binding to one request at a time. onStart
     * binds only when both are false, and playTrack binds only when not connected. onStop unbinds
     * both connections when either flag is set, then clears both.
     */
    boolean serviceConnected;
    private boolean bindRequested;
    /**
     * These flags gate the matching context menu entries and their handlers. shareMenuEnabled
     * decides whether the options menu keeps the share action and its ShareActionProvider.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    boolean showTimeOnNextBlink;
    /**
     * Created in the constructor, so it posts to the thread that built the activity;
     * onPrepareDialog uses it to post track info error tasks.
     */
    private final Handler handler;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int lastRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Blinks the time display; the playlist receiver starts it when the service is paused on this
     * playlist.
     */
    DelayedRunner timeBlinker;
    /**
     * updateNowPlaying posts it on currentTimeView to run one second later while the service is
     * playing.
     */
    Runnable positionUpdater;
    
    /**
     * Starts with no resolved theme, a stream source and nothing bound; the helper objects each
     * receive this activity.
     */
    public Radio48488() {
    	this.themeId = -1;
    	this.sourceType = PlayerType.STREAM;
    	this.toast = null;
    	this.serviceConnected = false;
    	this.bindRequested = false;
    	this.ringtoneEnabled = false;
    	this.notificationEnabled = false;
    	this.alarmEnabled = false;
    	this.shareEnabled = true;
    	this.shareMenuEnabled = false;
    	this.showTimeOnNextBlink = false;
    	this.handler = new Handler();
    	this.lastRotation = -1;
    	this.audioConnection = new PlayerServiceConnection(this);
    	this.cacheConnection = new CacheServiceConnection(this);
    	this.timeBlinker = new DelayedRunner(new VisibilityToggleTask(this));
    	this.positionUpdater = new ProgressUpdater(this);
    }
    
    /**
     * Returns true on every call.
     */
    static boolean refreshServiceState() {
        return true;
    }
    
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }
    
    /**
     * Starts the blinker of the given activity if it has one; a null blinker means nothing
     * happens.
     */
    static void startBlinking(final Radio48488 radio) {
        if (radio.timeBlinker != null) {
            radio.timeBlinker.start();
        }
    }
    
    /**
     * Plays index 0 through playTrack, so that method's null checks and binding apply.
     */
    static void playFirstTrack(final Radio48488 radio) {
        radio.playTrack(0);
    }
    
    /**
     * Each of these static helpers resets one field on the given activity and nothing else.
     */
    static void clearPlayWhenLoaded(final Radio48488 radio) {
        radio.playWhenLoaded = false;
    }
    
    static void clearActiveTask(final Radio48488 radio) {
        radio.activeTask = null;
    }
    
    static void clearTrackInfoTask(final Radio48488 radio) {
        radio.trackInfoTask = null;
    }
    
    static void clearPendingTrackItem(final Radio48488 radio) {
        radio.pendingTrackItem = null;
    }
    
    static void resetTrackInfoScroll(final Radio48488 radio) {
        radio.trackInfoScrollY = 0;
    }
    
    /**
     * Builds the "listening to" text for one item; a null item, or one with no title and no URI,
     * yields "". Examples: title "Song", artist "A", year "1999" gives "Song (A, 1999)"; title "Song"
     * with only album "B" gives "Song (B)".
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        String resolvedTitle;
        if (audioItem != null) {
            resolvedTitle = audioItem.getTitle();
            // With no title the URL stands in. This branch never appends the URL a second time,
            // even when hasShareableUri is set.
            if (resolvedTitle == null || resolvedTitle.length() <= 0) {
                final String resolvedUrl = audioItem.getUri();
                if (resolvedUrl == null || resolvedUrl.length() <= 0) {
                    resolvedTitle = "";
                }
                else {
                    resolvedTitle = audioItem.getUri();
                }
            }
            else {
                final String artistName = audioItem.getArtist();
                final String albumName = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtistName = artistName != null && artistName.length() > 0;
                final boolean hasAlbumName = albumName != null && albumName.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Parentheses appear only when at least one of artist, album or year is non-empty.
                // "Song" alone stays "Song", and "Song" with only year "1999" becomes "Song
                // (1999)".
                if (hasArtistName || hasAlbumName || hasYear) {
                    String s = resolvedTitle + " (";
                    if (hasArtistName) {
                    	s = s + artistName + (hasAlbumName ? (", " + albumName) : "") + (hasYear ? (", " + year) : "");
                    }
                    else if (hasAlbumName) {
                        s = s + albumName;
                        if (hasYear) {
                        	s = s + ", " + year;
                        }
                    }
                    else if (hasYear) {
                    	s = s + year;
                    }
                    resolvedTitle = s + ")";
                }
                // Reached only when a title exists; a shareable URI then follows after one space,
                // so "Song (A)" becomes "Song (A) " plus the URI.
                if (audioItem.hasShareableUri()) {
                    if (resolvedTitle.length() > 0) {
                    	resolvedTitle = resolvedTitle + " ";
                    }
                    resolvedTitle = resolvedTitle + audioItem.getUri();
                }
            }
        }
        else {
            resolvedTitle = "";
        }
        // Empty text skips the listening_to format entirely, so callers can substitute their own
        // fallback; createShareIntent and context group 4 then use the app title.
        return resolvedTitle.length() > 0 ? this.getString(R.string.listening_to, resolvedTitle) : "";
    }
    
    /**
     * Validates one playlist item and hands it to SetRingtoneService as a ringtone, notification
     * or alarm sound.
     */
    private void setAsRingtoneFor(final int index, final int ringtoneType) {
        // The checks run in a fixed order: storage, playlist, item, live stream, then phone
        // capability. Each failure shows one long toast and stops.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            // getTypeLabel throws IllegalArgumentException for any type other than the three
            // RingtoneManager constants, so even this failure toast needs a valid type.
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
        else if (this.playlist != null) {
            AudioItem item = null;
            // An out-of-range index leaves item null and leads to the error toast, without calling
            // getItem.
            if (this.playlist.isValidIndex(index)) {
                item = this.playlist.getItem(index);
            }
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else if (item.getType().isLiveStream()) {
                Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
            }
            else if (!this.hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else {
                // The item, the playlist folder and the type travel as extras. The outcome is
                // broadcast as RINGTONE_SET or ERROR, and onStart registers
                // Radio48488_SetRingtoneReceiver for both.
                final Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                this.startService(intent);
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks Radio48488_PlaylistManager to read the saved playlist file, passing the caller's
     * maximum age. onCreate passes 0 when track info is being restored and 86400000 (24 hours)
     * otherwise; onRestart passes 86400000. The reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED,
     * and the receiver answers the latter with expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.action.LOAD", null, this, Radio48488_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48488_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    
    /**
     * Shows playlist in the list, restores the saved scroll position and consumes playWhenLoaded.
     * A null list view skips all of this, including the playWhenLoaded check.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls swap the new playlist into the
            // existing adapter.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio48488));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            // This activity's private preference file, the same one
            // saveListState writes listIndex and listTop to.
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Defaults of 0 put the first row at the top when nothing was saved.
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            if (this.playWhenLoaded && this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Track 0 starts only when the service is preparing, or is paused on a different
                // playlist; a service that is already playing keeps its track. The flag is cleared
                // either way, so each request runs at most once.
                if (this.audioService.isPreparing() || (this.audioService.isPaused() && !samePlaylist)) {
                    this.playTrack(0);
                }
                this.playWhenLoaded = false;
            }
        }
    }
    
    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which can be
     * separate objects. It then stores the enum name under "PLAYLIST_MODE" in the same preference
     * file setRepeatMode writes. A null or empty message skips the toast: the options menu passes
     * null and the shuffle indicator passes text.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String s) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }
        else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        // commit writes synchronously, so the mode is stored before the toast appears.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Follows the same pattern as setPlaylistMode and stores the mode under "REPEAT_MODE"; here
     * the service takes the mode directly rather than through its playlist.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Reuses a single short Toast. Rapid toggles therefore replace the visible text
     * instead of queueing several toasts.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }
    
    /**
     * Play and pause are toggled opposite each other. Pause shows only when the caller reports
     * playing and the service holds this playlist, so while another list plays, this screen still
     * shows play.
     */
    void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlayingThisPlaylist();
        // Each button is looked up once and cached; a missing view is skipped.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only when the cache service is bound, the URL is non-empty and a file exists at the
     * path the cache service maps that URL to.
     */
    boolean isCached(final String url) {
        return this.audioCacheService != null && url != null && url.length() > 0 && new File(this.audioCacheService.getFilePath(url)).exists();
    }
    
    private void playTrack(final int currentIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(currentIndex);
        }
        // Nothing is sent unless the adapter has an item at this index and the service is bound,
        // but the playlist's index has already changed by then.
        if ((AudioItem)this.getListAdapter().getItem(currentIndex) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", currentIndex);
            this.startService(intent);
            // Clearing the cached title view makes updateNowPlaying look it up again and rewrite
            // the title, because it sets the title only when this field is null.
            this.trackTitleView = null;
            // Until the connection exists, the same play intent is used to bind, and
            // updateNowPlaying is left for later.
            if (!this.serviceConnected) {
                this.bindRequested = true;
                // bindRequested stops onStart from issuing a second bind while this one is pending.
                this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
                return;
            }
            this.updateNowPlaying();
        }
    }
    
    // Hands the given playlist to the service, carrying over the current track and state when it is the same list.
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validate();
                // When the service's list already matches the activity's, only the player state
                // below is copied. Otherwise the new list must be the same playlist as the
                // service's, or the service keeps its own list untouched.
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when its item is the one playing. If not, the
                    // playing item is searched in the new list, first as an item and then by URI.
                    // For example, a playing item found at 5 gives index 5, and one not found
                    // gives -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // -1 or any other invalid index leaves the new list's selection as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list adopts the service's player state, so its display matches what is
                // playing.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            // A service with no playlist gets the new one with no index or state carried over.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }
    
    /**
     * Writes the elapsed-time label; the view is looked up once and cached, and unlike
     * trackTitleView, onStop does not clear this cache.
     */
    void setTimeText(final String s) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(s);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(final int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }
    
    /**
     * The view lookup is cached; playTrack and onStop clear that cache, which is what makes
     * updateNowPlaying call this again.
     */
    void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }
    
    /**
     * Builds a playlist without resources, using this screen's key, the current shuffle mode,
     * repeat off and this class as owner. It parks that playlist in Radio48488_PlaylistManager's
     * static slot, then asks the service to fill it from four resource arrays and save it to the
     * playlist file. The spinner stays until the receiver sees PLAYLIST_EXPANDED or
     * ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio48488_PlaylistManager.class);
        final Playlist build = new PlaylistExpander(this).setKey("Radio48488/radio_playlist_310943_315366_48488").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (build != null) {
            Radio48488_PlaylistManager.setPlaylist(build);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48488_track_files);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48488_track_titles);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48488_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48488_track_types);
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48488_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
            return;
        }
        // If the builder returns null, the current playlist is redisplayed and no request is sent.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        this.refreshList(this.getListView());
    }
    
    /**
     * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL only
     * when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    /**
     * Records the first visible row and its pixel offset, which is negative when that row is
     * partly scrolled off. refreshList passes both to setSelectionFromTop, so row 7 at -20 comes
     * back to the same spot. Runs in onPause and before a refresh.
     */
    private void saveListState() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        // An empty list has no child, so the offset falls back to 0.
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                // Player state and current track are saved only when a playlist exists.
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    
    /**
     * Several controls act through the service only when this is true; otherwise they act on the
     * activity's own playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
    
    /**
     * Used to refuse ringtones, and to hide the ringtone entry, when the device's phone type is
     * PHONE_TYPE_NONE.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Chooses the share text in order. First comes the service's now-playing text plus a shareable
     * URI, then the activity playlist's current item through buildNowPlayingText, then the app
     * title. The service branch wins whenever it has a current track; if that yields empty text,
     * the app title is used.
     */
    private Intent createShareIntent() {
        String string = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String nowPlayingTitle = this.audioService.getNowPlayingText();
            // The no_track placeholder is treated like empty text, so it is never shared.
            if (nowPlayingTitle != null && nowPlayingTitle.length() > 0 && !nowPlayingTitle.equals(this.getString(R.string.no_track))) {
                string = this.getString(R.string.listening_to, nowPlayingTitle);
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasShareableUri()) {
                if (string.length() > 0) {
                    string = string + " ";
                }
                string = string + currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            string = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }
        if (string.length() == 0) {
            string = this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId));
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", string);
        return intent;
    }
    
    /**
     * If the refresh item exists, the spinner replaces it now. Otherwise the request is stored in
     * refreshInProgress and onCreateOptionsMenu applies it later.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
            return;
        }
        this.refreshInProgress = true;
    }
    
    /**
     * Clearing the action view restores the normal refresh icon; the pending flag is cleared even
     * when no menu item exists yet.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }
        this.refreshInProgress = false;
    }
    
    /**
     * Does nothing unless the bound service holds this playlist, so onStart's call before binding
     * has no effect.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is written only on the first view lookup; to show later text changes,
                // trackTitleView must be cleared, as playTrack and onStop do.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                // -1 from the service means it has no position, so "0:00" is shown.
                if (position != -1) {
                    this.setTimeText(DurationFormat.formatDuration(position));
                }
                else {
                    this.setTimeText("0:00");
                }
                // currentTimeView is non-null here only if setTimeText found it just above;
                // positionUpdater then runs one second later.
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }
    
    /**
     * The playlist is handed over through Radio48488_PlaylistManager's static setter rather than
     * the intent, which carries only the file name. The receiver ignores the PLAYLIST_SAVED reply.
     */
    final void savePlaylist() {
    	Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.action.SAVE", null, this,
                Radio48488_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48488_playlist.json");
        Radio48488_PlaylistManager.setPlaylist(this.playlist);
        startService(intent);
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * ActivityTracker is told before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            // Play resends this playlist to the service and starts at its current index, or at 0
            // when there is no playlist. Unlike playTrack, it does not bind when the service is
            // missing, so the tap is ignored.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex;
                    if (this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    }
                    else {
                        trackIndex = 0;
                    }
                    intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio48488");
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When the service plays this list, the step goes through the service. Otherwise
                // only the local cursor moves, and the adapter redraws so the highlighted row
                // follows.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.advance(AdvanceMode.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so the next tap turns shuffle off.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // cycle starts from OFF, so the first tap selects ONE_TRACK.
                switch (this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // An item id of -1 carries no list position and goes to the default handling.
        if (itemId != -1) {
            // onCreateContextMenu uses the raw list position as the item id, so listOffset is
            // added again here to reach the playlist index.
            final int index = this.listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1: {
                    // Groups 1 to 3 check their flag again, so a disabled type does nothing even
                    // if its entry was chosen.
                    if (this.ringtoneEnabled) {
                        this.setAsRingtoneFor(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        this.setAsRingtoneFor(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        this.setAsRingtoneFor(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    // Shares one item, using its built text or the app title when that text is
                    // empty. A missing playlist or item shows an error toast and sends nothing.
                    if (this.shareEnabled) {
                        Intent intent = null;
                        String s;
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(index);
                            if (item != null) {
                                s = this.buildNowPlayingText(item);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                s = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            s = null;
                        }
                        if (s != null) {
                            if (s.length() == 0) {
                                s = this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", s);
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    // Stores the item and opens dialog 3; the fetch starts in onPrepareDialog when
                    // that dialog is shown.
                    if (this.playlist != null) {
                        final AudioItem item2 = this.playlist.getItem(index);
                        if (item2 != null) {
                            item2.getType().isLiveStream();
                            this.pendingTrackItem = item2;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item3 = this.playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded. The third
                        // download argument is true here and false in group 12, mirroring the
                        // AUTOPLAY extra of the intent fallback.
                        if (item3 != null && item3.isCacheable() && !item3.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item3.getUri(), false, true);
                            }
                            else {
                                final Intent intent2 = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", item3.getUri());
                                intent2.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", true);
                                this.startService(intent2);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio48488");
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item4 = this.playlist.getItem(index);
                        if (item4 != null && item4.isCacheable() && !item4.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item4.getUri(), false, false);
                            }
                            else {
                                final Intent intent3 = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", item4.getUri());
                                intent3.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
                                this.startService(intent3);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item5 = this.playlist.getItem(index);
                        if (item5 != null) {
                            this.audioCacheService.cancelDownload(item5.getUri());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the chosen item.
                case 14: {
                    this.playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio48488");
                    break;
                }
                case 15: {
                    this.playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio48488");
                    break;
                }
                case 16: {
                    // Pause and stop apply only when the chosen row is the current index of the
                    // list the service is playing; otherwise the choice is ignored.
                    if (this.audioService != null && this.playlist != null) {
                        final boolean playable = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (playable) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null) {
                        final boolean playable2 = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                        if (playable2) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean updated;
                        // Resetting the current track also rewinds the service, and any track then
                        // gets 0 stored under its item key in the cache service. Without that
                        // service, a track that is not current is left alone and the list is not
                        // redrawn.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.resetPosition();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.putInt(this.playlist.getItemKey(index), 0);
                            }
                            updated = true;
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.putInt(this.playlist.getItemKey(index), 0);
                            updated = true;
                        }
                        else {
                            updated = false;
                        }
                        if (updated) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item6 = this.playlist.getItem(index);
                        if (item6 != null) {
                            // Deletion goes straight to the bound cache service, or through a
                            // DELETE intent when none is bound.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(item6.getUri());
                            }
                            else {
                                final Intent intent4 = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent4.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", item6.getUri());
                                this.startService(intent4);
                            }
                        }
                    }
                    break;
                }
                // Unhandled groups go to the default handling. Handled groups return true even
                // when their checks skipped the action.
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The music_controls stub is swapped for radio_controls before inflation; an inflated id
        // of -1 (View.NO_ID) keeps the layout's own root id.
        this.setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    // A color string that ColorParser rejects leaves the layout's text color in
                    // place.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        Analytics.init(this);
        // The theme is resolved once; an id that is already set is kept.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, Radio48488.themeHelper.getSetting(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadResourceBitmap(this.backgroundImage, this.getResources(), R.drawable.radio48488_background_image);
        }
        final View viewById = this.findViewById(R.id.background_frosting);
        if (viewById != null) {
            viewById.setBackgroundColor(2134061875);
        }
        boolean trackInfoPending = false;
        // Restores the dialog values, status text and refresh flags from the keys that
        // onSaveInstanceState writes. A pending item or a visible dialog marks track info as
        // pending.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            trackInfoPending = (this.pendingTrackItem != null || this.showingTrackInfo);
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        this.playWhenLoaded = false;
        // When Radio48488_PlaylistManager is idle, the playlist is either requested from it or
        // built here. Otherwise a request is already running and its broadcast will deliver the
        // playlist, so only the flags and spinner are set up.
        if (!Radio48488_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio48488_track_types, R.array.Radio48488_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAgeMillis;
                // Restoring track info requests a maximum age of 0; otherwise a saved file up to
                // 86400000 ms (24 hours) old is requested.
                if (this.showingTrackInfo || trackInfoPending) {
                    maxAgeMillis = 0L;
                }
                else {
                    maxAgeMillis = 86400000L;
                }
                this.loadPlaylist(maxAgeMillis);
            }
            else {
                // A playlist that cannot be expanded is built here from the four resource arrays
                // and shown at once, with no broadcast involved.
                this.playlist = new PlaylistExpander(this).setKey("Radio48488/radio_playlist_310943_315366_48488").setResources(this, R.array.Radio48488_track_files, R.array.Radio48488_track_titles, R.array.Radio48488_track_descriptions, R.array.Radio48488_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        }
        else {
            // On a fresh start the expandable flag is recomputed; after recreation the value
            // restored from the bundle stands.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio48488_track_types, R.array.Radio48488_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio48488_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // The volume keys adjust playback volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
    }
    
    /**
     * Builds the context menu only for a row that maps to a valid playlist index. The track info
     * entry needs a real item, ringtone needs its flag and phone service, and notification, alarm
     * and share need only their flags. Each entry's item id is the list position, which
     * onContextItemSelected turns back into a playlist index.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final int position = ((AdapterView.AdapterContextMenuInfo)contextMenuInfo).position;
        final int index = position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            final AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.hasPhoneService()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Android calls this once per id and then calls onPrepareDialog before each show. Dialog 2
     * keeps its inflated view in trackInfoView for onPrepareDialog to fill. Dialog 3 is an
     * indeterminate progress dialog whose cancel listener receives this activity.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 0: {
                return DialogFactory.createDialog(this);
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new OnClickResetListener(this)).setOnCancelListener(new OnCancelResetListener(this)).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider's intent is built now, so it reflects what was playing when the menu
        // was created.
        if (this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(this.createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(supportMenuInflater, menu);
        // The refresh item is kept only when needed, and a spinner requested before the menu
        // existed is applied now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        // cancel(true) allows a running track info task to be interrupted; the pending item is
        // cleared as well.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        // Dropping both drawables releases the background bitmap along with the activity.
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        final int index = position + this.listOffset;
        // A negative index can only come from a negative listOffset, and it is ignored.
        if (index >= 0) {
            this.playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio48488");
        }
        super.onListItemClick(listView, view, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            // The shuffle items change the mode but report the selection as unhandled, so
            // ActionBarHelper and the superclass still see it.
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // The repeat items act only when a playlist exists; otherwise they fall through to
                // the other handlers.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // Saving the list position first lets refreshList restore it when the expanded
                // playlist arrives.
                this.saveListState();
                this.expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio48488");
                // Two events are logged: one labelled with this screen and one without a label.
                Analytics.trackEvent("Radio", "Refresh", null);
                handled = true;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        // Handling goes in order: this method, then ActionBarHelper, then the superclass; the
        // first true ends the chain.
        if (handled || ActionBarHelper.onMenuItemSelected(this, menuItem) || super.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return false;
    }
    
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Runs on every pause, so refreshList finds the latest list position in preferences.
        this.saveListState();
        this.retainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Values are filled in only while the dialog is meant to show and its view exists.
            // Each optional field below shows or hides its heading, divider line and text
            // together.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        // The scroll restore is posted to the scroll view rather than run now;
                        // ScrollRunnable gets this activity, whose trackInfoScrollY holds the
                        // saved offset.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            final AudioItem pendingItem = this.pendingTrackItem;
            if (pendingItem != null) {
                // Live streams are queried remotely by URI. Other items have their tags read
                // locally, either from an asset file descriptor or by URI.
                if (pendingItem.getType().isLiveStream()) {
                    this.pendingTrackItem = pendingItem;
                    final TrackInfoCallback trackInfoCallback = new TrackInfoCallback(this, pendingItem);
                    final RemoteFetchTask remoteTask = new RemoteFetchTask(trackInfoCallback);
                    this.trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] { pendingItem.getUri() });
                }
                else {
                    this.pendingTrackItem = pendingItem;
                    final Radio48488_TrackTagsCallback trackTagsCallback = new Radio48488_TrackTagsCallback(this, pendingItem);
                    if (pendingItem.isAsset()) {
                        final MetadataLoadTask metadataTask = new MetadataLoadTask(trackTagsCallback);
                        this.trackInfoTask = metadataTask;
                        try {
                            String url = pendingItem.getUri();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // A non-empty playlist folder prefixes the asset path: folder "music"
                            // and URI "a.mp3" open "music/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            metadataTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(url) });
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackItem = null;
                            if (this.handler != null) {
                                this.handler.post(new TrackInfoErrorTask(this, pendingItem));
                            }
                        }
                    }
                    else {
                        final LocalFetchTask queryTask = new LocalFetchTask(trackTagsCallback);
                        this.trackInfoTask = queryTask;
                        queryTask.execute(new String[] { pendingItem.getUri() });
                    }
                }
            }
            else {
                // With no pending item, a toast task is posted and an analytics error event is
                // recorded.
                if (this.handler != null) {
                    this.handler.post(new ToastErrorTask(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed. An EXPANDED status triggers expansion again,
        // SAVED reloads the file with a 24-hour maximum age, and any other status does nothing.
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            final PlaylistStatus status = Radio48488_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held until onResume, which applies it to the list view once and clears it.
        this.listState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The list view state is stored both in the bundle and in listState.
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the dialog only while it shows; otherwise no key is
        // written and onCreate restores 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                final int scrollY = viewById.getScrollY();
                this.trackInfoScrollY = scrollY;
                bundle.putInt("TrackInfoScrollY", scrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
        this.sourceType = PodcastPreferences.getPlayerType(this);
        // Both services are bound under one flag check, so they are bound as a pair and onStop
        // unbinds them as a pair. The audio bind intent carries the START action and a PLAYER_TYPE
        // extra of 3.
        if (!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null, so repeated onStart calls do
        // not register it twice; onStop unregisters and clears all three.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio48488_AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio48488_SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio48488_PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        // This can run before the service connection exists; updateNowPlaying does nothing until
        // audioService holds this playlist.
        this.updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding, so a
        // save is not requested on top of one in progress.
        if (this.playlistExpandable && !Radio48488_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // Either flag means a bind was issued, so both connections are unbound and both flags are
        // reset; onStart then binds again.
        if (this.serviceConnected || this.bindRequested) {
            this.unbindService(this.audioConnection);
            this.unbindService(this.cacheConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Clearing these cached views makes the next lookup fetch them again, and it makes
        // updateNowPlaying rewrite the title.
        this.trackTitleView = null;
        this.seekBar = null;
        // Both the spinner and its pending flag are dropped.
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}
