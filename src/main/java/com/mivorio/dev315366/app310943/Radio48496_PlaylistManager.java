/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picked by intent action, and announces each result as a broadcast. Each step stores a
 * PlaylistStatus in a field and in a private SharedPreferences file, so the static status helpers
 * can read progress with only a Context. A static field keeps the last loaded or expanded
 * playlist: LOAD fills it through PlaylistFile, EXPAND builds a new playlist from it and four
 * string-array resources, and SAVE writes it out. CANCEL is handled early in onStartCommand, which
 * flags the service and cancels the file or expander task in use.
 */
package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48496_PlaylistManager extends IntentService
{

    /**
     * Static, so every instance and every caller of getCurrentPlaylist or setCurrentPlaylist sees
     * the same playlist; only a successful LOAD or EXPAND replaces it here.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because it is written on the worker thread and read from the main thread in
     * onDestroy; broadcasts carry its value, so it must be set to the outcome before one is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The task of the most recent load or save, created fresh each time, kept where a CANCEL or
     * onDestroy can mark it cancelled mid-run.
     */
    private volatile PlaylistFile playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Raised only by a CANCEL in onStartCommand and polled by the worker; no code here lowers it,
     * so later LOAD and EXPAND requests on this instance end as cancelled.
     */
    private volatile boolean cancelled;

    public Radio48496_PlaylistManager()
    {
        // IntentService gives its worker thread this name.
        super("Radio48496_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    /**
     * Returns the stored playlist only when it is fresh, otherwise null. The reason is left in
     * status as STALE, NOT_FOUND or ERROR_LOADING. Status is left untouched if the load reports
     * cancelled without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;

        playlistStore = new PlaylistFile();
        if (playlistStore != null)
        {
            try
            {
                // Taken before the load so read time is not counted toward the age.
                long currentTime = System.currentTimeMillis();

                playlistStore.load(this, filename);

                if (!playlistStore.isCancelled() &&
                        !playlistStore.isFailed())
                {
                    // For a maxAge of 3600000 ms (1 hour), data saved 30 minutes ago is fresh,
                    // data saved 2 hours ago is STALE, and a timestamp ahead of currentTime gives
                    // a negative age, also STALE.
                    long timeSinceUpdate = currentTime - playlistStore.timestamp;

                    // A non-positive max age means the stored playlist never goes stale
                    if (maxAge > 0 &&
                            (timeSinceUpdate < 0 ||
                                    timeSinceUpdate > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }

                    else
                    {
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

                else if (playlistStore.isFailed())
                {
                    // A failed load records ERROR_LOADING; a load that was only cancelled leaves
                    // status at LOADING and onHandleIntent reports the cancel.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

            catch (FileNotFoundException e)
            {
                // Must precede the IOException handler, since FileNotFoundException is a subclass
                // and would otherwise be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }

            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored; Enum.valueOf needs the stored text to be an
     * exact constant name, which holds while setStatus alone writes the key.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Lets other code supply the playlist later EXPAND and SAVE requests use.
     */
    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING before any write. A
     * good save moves SAVING to SAVED and sends PLAYLIST_SAVED; an IOException leaves success
     * false and the failure branch below sends ERROR.
     */
    private void savePlaylist(Playlist p, String filename)
    {
        boolean success = false;
        if (p != null &&
                filename != null &&
                !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field like a load task, though onDestroy leaves it running while
            // status is SAVING.
            playlistStore = new PlaylistFile(p);

            if (playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, filename);
                    // Only reached when save returns normally, so an IOException bypasses the
                    // SAVED status and broadcast.
                    success = true;

                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (!success)
            {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }

        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Same preferences file and key as getStoredStatus reads; commit writes synchronously on the
     * calling thread.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("STATUS", newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * STATUS comes from the field, so callers must set the failing status first; FILENAME and
     * PLAYLIST_ID appear only when non-null, and receivers must cope with either missing.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
            broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);

        if (playlistId != null)
            broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the last persisted status, so no running service is needed.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        boolean value = false;

        PlaylistStatus status = getStoredStatus(context);

        if (status == PlaylistStatus.EXPANDING)
            value = true;

        return value;
    }

    /**
     * Every other stored status, UNKNOWN included, gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        boolean value = false;

        PlaylistStatus status = getStoredStatus(context);

        if (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING)
            value = true;

        return value;
    }

    /**
     * SAVED, ERROR_SAVING and all other statuses give false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        boolean value = false;

        PlaylistStatus status = getStoredStatus(context);

        if (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING)
            value = true;

        return value;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null &&
                (playlistStore.isPending() ||
                        playlistStore.isRunning()))
            playlistStore.state = TaskState.CANCELLED;

        // The expander is cancelled whenever it is pending or running, with no status exception.
        if (playlistExpander != null &&
                (playlistExpander.isPending() ||
                        playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Nothing is done for a null intent.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.action.LOAD".equals(action))
            {
                // Recorded before the filename is validated, so a missing or empty name goes
                // straight on to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours; zero or less disables the age check.
                final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null &&
                        !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation overrides any loaded result: the playlist is thrown away,
                    // currentPlaylist stays as it was and ERROR reports CANCELLED_LOADING.
                    if (cancelled ||
                            (playlistStore != null &&
                                    playlistStore.isCancelled()) ||
                            (playlistExpander != null &&
                                    playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // loadPlaylist already set FRESH.
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }

                    else
                    {
                        // Status here is the reason loadPlaylist recorded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }

                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            else if ("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.action.EXPAND".equals(action))
            {
                // Stored at the start so isExpanding and the combined checks report it through the
                // resource reads and expansion.
                setStatus(PlaylistStatus.EXPANDING);

                // Copied locally so setCurrentPlaylist from another thread cannot change it
                // midway.
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null)
                {
                    final String playlistId = playlistToExpand.getId();
                    // Each of the four array resource ids must be passed: the default 0 is not a
                    // valid resource id, and every id goes to getStringArray below.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a null filename still enables saving when the
                    // flag is set; savePlaylist then reports ERROR_SAVING.
                    final boolean savePlaylist = !"".equals(filename) &&
                            intent.getBooleanExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist playlist = null;

                    // This first check lets a CANCEL that came while the intent was queued skip
                    // all resource and expansion work.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    }

                    else if (playlistToExpand != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // Assigned to the field so onStartCommand and onDestroy can cancel it
                            // during expand.
                            playlistExpander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
                            if (playlistExpander != null)
                            {
                                String[] defaultFiles = resources.getStringArray(filesResId);
                                String[] defaultTitles = resources.getStringArray(titlesResId);
                                String[] defaultDescriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Starts from the current playlist's tracks, index, position and
                                // repeat mode, hands expand the four resource arrays, and build
                                // yields the new Playlist; a null result ends in ERROR_EXPANDING.
                                playlist = playlistExpander
                                        .withTracks(playlistToExpand.getTracks())
                                        .withCurrentIndex(playlistToExpand.getCurrentIndex())
                                        .withCurrentPosition(playlistToExpand.getCurrentPosition())
                                        .setRepeatMode(playlistToExpand.getRepeatMode())
                                        .expand(defaultFiles, defaultTitles, defaultDescriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A CANCEL during expand is caught here; the new playlist is discarded and
                    // currentPlaylist is unchanged.
                    if (cancelled || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Replaced before the broadcast, so receivers calling
                            // getCurrentPlaylist see the expanded playlist.
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Follows the EXPANDED broadcast, so status then goes to SAVING and to
                        // SAVED or ERROR_SAVING, each announced separately.
                        if (savePlaylist)
                            savePlaylist(playlist, filename);
                    }

                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

                else
                {
                    // No current playlist, so the ERROR broadcast carries neither filename nor
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if ("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.action.SAVE".equals(action))
            {
                // Writes whatever currentPlaylist holds; null, or a missing or empty filename,
                // ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME"));
            }

            else if ("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Called on the main thread before IntentService queues the intent, so CANCEL acts at once
        // even while the worker handles an earlier request.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;

                if (playlistStore != null)
                    playlistStore.state = TaskState.CANCELLED;

                if (playlistExpander != null)
                    playlistExpander.cancel();

                // stopSelf without an id stops the service regardless of queued intents and
                // triggers onDestroy.
                stopSelf();
            }
        }

        // CANCEL is still queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
