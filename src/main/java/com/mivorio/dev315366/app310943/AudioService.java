/*
 * Runs a state machine of Stopped, Preparing, Playing and Paused, driven by action intents in
 * onStartCommand and by bound screens calling the public methods. Every play goes through
 * playCurrent: it discards the old MediaPlayer, builds a new one for the playlist's current item,
 * and calls prepareAsync. onPrepared then seeks to the resume point and starts playback. setState
 * is the only place that writes state, mirrors it into the playlist, broadcasts STATE_CHANGED, and
 * starts or stops the one-second POSITION_CHANGED ticker. The resume point lives in the playlist,
 * not in the service, and the player callbacks ignore any MediaPlayer other than the current one.
 */
package com.mivorio.dev315366.app310943;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays the current item of the playlist handed over by the screens with one MediaPlayer, answers
 * the play/pause/stop/next/previous actions and broadcasts its state. The order of tracks (repeat,
 * shuffle) is the playlist's business: the service only asks it to advance.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Action strings are this prefix plus a verb, so callers must build them through the
     * get*Action methods that onStartCommand compares against.
     */
    private static final String ACTION = "com.mivorio.dev315366.app310943.audio.action.";
    private static final String BROADCAST = "com.mivorio.dev315366.app310943.broadcast.";
    private static final String EXTRA = "com.mivorio.dev315366.app310943.extra.";
    private static final String EXTRA_TRACK_INDEX = EXTRA + "TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = EXTRA + "PLAYER_TYPE";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Broadcasts the position once a second only while Playing; setState cancels and re-posts it,
     * so at most one chain is ever pending.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (state == PlayerState.Playing) {
                broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getPosition()));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private MediaPlayer player;
    private Playlist playlist;
    /** The item the player holds (or last held); null until something was played. */
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    private boolean streaming;
    private boolean autoPlay;
    /**
     * Taken from the last bind or start intent that carried the extra, and sent with every
     * STATE_CHANGED broadcast.
     */
    private int playerType;

    public String getPlayAction() { return ACTION + "PLAY"; }
    public String getPauseAction() { return ACTION + "PAUSE"; }
    public String getStopAction() { return ACTION + "STOP"; }
    public String getNextAction() { return ACTION + "NEXT"; }
    public String getPreviousAction() { return ACTION + "PREVIOUS"; }

    @Override
    public IBinder onBind(Intent intent) {
        // Without the extra, the value from an earlier intent is kept.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // A restart with a null intent, or an intent without an action, does nothing.
        if (action == null) return START_NOT_STICKY;
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (action.equals(getPlayAction())) {
            // A missing index arrives as -1, which play() treats as "the current track".
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (action.equals(getPauseAction())) {
            pause();
        } else if (action.equals(getStopAction())) {
            stopPlayer();
        } else if (action.equals(getNextAction())) {
            // Plays only when the playlist reports that it actually moved; at the end of a
            // non-repeating list nothing happens.
            if (playlist != null && playlist.advance(AdvanceMode.MANUAL)) playCurrent();
        } else if (action.equals(getPreviousAction())) {
            if (playlist != null && playlist.previous()) playCurrent();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }

    public Playlist getPlaylist() { return playlist; }

    /** Takes the playlist over; refreshPlaylist then reconciles the player with it. */
    public void setPlaylist(Playlist playlist) {
        // Only the outgoing playlist is told Stopped; the player itself keeps running until
        // refreshPlaylist decides.
        if (this.playlist != null && this.playlist != playlist) this.playlist.setPlayerState(PlayerState.Stopped);
        this.playlist = playlist;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        if (playlist != null) playlist.setPlaylistMode(mode);
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) playlist.setRepeatMode(mode);
    }

    public AudioItem getCurrentItem() { return currentItem; }

    public PlayerState getState() { return state; }

    /** Playback position in ms, -1 when the player has no prepared track. */
    public int getPosition() {
        // Preparing also yields -1 even though a player exists, because the position is only
        // meaningful after onPrepared.
        return player != null && (isPlaying() || isPaused()) ? player.getCurrentPosition() : -1;
    }

    public String getNowPlayingText() {
        return hasCurrentTrack() ? titleOf(currentItem) : "";
    }

    public boolean isPlaying() { return state == PlayerState.Playing; }
    public boolean isPaused() { return state == PlayerState.Paused; }
    public boolean isPreparing() { return state == PlayerState.Preparing; }
    public boolean isStopped() { return state == PlayerState.Stopped; }
    public boolean isBusy() { return isPreparing() || isPlaying(); }
    public boolean hasCurrentTrack() { return !isStopped() && currentItem != null; }
    /** True while the current track comes from a URL rather than from an asset. */
    public boolean isStreaming() { return hasCurrentTrack() && streaming; }

    /**
     * Re-syncs after a playlist hand-over: a player holding an item that is no longer the
     * playlist's current one stops; the playlist gets the player's state; with autoplay on, a
     * stopped player starts the current item.
     */
    public void refreshPlaylist() {
        AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        // Releases the player without savePosition, so the old item's resume point is not written
        // into the new playlist.
        if (!isStopped() && !AudioItem.isSame(item, currentItem)) {
            releasePlayer();
            setState(PlayerState.Stopped);
        }
        if (playlist != null) playlist.setPlayerState(state);
        if (autoPlay && isStopped() && item != null) playCurrent();
    }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    /** Stops the current track and clears its resume point. */
    public void resetPosition() {
        stopPlayer();
        // stopPlayer has just saved the position, so this overwrite is what makes the next play
        // start at 0.
        if (playlist != null) playlist.setCurrentPosition(0);
    }

    private void play(int index) {
        if (playlist == null) return;
        // Example: current index 2 and paused on that item; play(2) or play(-1) resumes with
        // player.start() and no new prepare. play(5) with a valid 5 moves the playlist and
        // restarts through playCurrent. An invalid index such as 99 leaves the index alone, but
        // sameIndex is false, so the current item is re-prepared from its resume point.
        boolean sameIndex = index == -1 || index == playlist.getCurrentIndex();
        if (!sameIndex && playlist.isValidIndex(index)) playlist.setCurrentIndex(index);
        // With no track chosen yet, play starts at the first one.
        if (playlist.getCurrentItem() == null && playlist.isValidIndex(0)) playlist.setCurrentIndex(0);
        boolean sameItem = sameIndex && player != null && AudioItem.isSame(playlist.getCurrentItem(), currentItem);
        if (sameItem && isPaused()) {
            player.start();
            setState(PlayerState.Playing);
        } else if (!(sameItem && isBusy())) {
            playCurrent();
        }
    }

    /** (Re)starts the playlist's current item from its resume point. */
    private void playCurrent() {
        AudioItem item = playlist.getCurrentItem();
        if (item == null) return;
        // After this, callbacks from the old player fail the mp != player check.
        releasePlayer();
        boolean changed = !AudioItem.isSame(item, currentItem);
        // The resume point belongs to the item played last (or to a freshly loaded playlist).
        if (changed && currentItem != null) playlist.setCurrentPosition(0);
        currentItem = item;
        if (changed) broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            streaming = !item.isAsset();
            if (streaming) {
                player.setDataSource(item.getUri());
            } else {
                // Assets are looked up as folder/uri; the descriptor is closed right after the
                // player has taken its range.
                AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            }
            // Set before prepareAsync so onPrepared's switch to Playing always follows a Preparing
            // state.
            setState(PlayerState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail();
            return;
        }
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
    }

    private void pause() {
        if (!isPlaying()) return;
        player.pause();
        savePosition();
        setState(PlayerState.Paused);
    }

    private void stopPlayer() {
        // Preparing is skipped because its player has no position yet.
        if (isPlaying() || isPaused()) savePosition();
        releasePlayer();
        if (!isStopped()) setState(PlayerState.Stopped);
    }

    private void savePosition() {
        // Callers check Playing or Paused first, so player and currentItem are non-null here; live
        // streams never store a resume point.
        if (playlist != null && !currentItem.getType().isLiveStream()) playlist.setCurrentPosition(player.getCurrentPosition());
    }

    private void releasePlayer() {
        handler.removeCallbacks(positionTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void fail() {
        releasePlayer();
        setState(PlayerState.Stopped);
        // currentItem was assigned in playCurrent before any step that can fail, so the title
        // lookup has an item.
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE",
                getString(R.string.service_unable_to_play, titleOf(currentItem))));
    }

    private static String titleOf(AudioItem item) {
        String title = item.getTitle();
        // A null or empty title falls back to the item's URI.
        return title != null && title.length() > 0 ? title : item.getUri();
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) playlist.setPlayerState(newState);
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
        handler.removeCallbacks(positionTask);
        // Posting at once sends the first POSITION_CHANGED immediately on entering Playing.
        if (newState == PlayerState.Playing) handler.post(positionTask);
    }

    private void broadcast(Intent intent) {
        // Every broadcast carries CATEGORY_DEFAULT, which receivers' intent filters must also
        // list.
        sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player) return;
        // Example: a stored position of 42000 ms seeks to 42000 before start; a live stream or a
        // missing playlist gives 0, so no seek happens.
        int resumeAt = playlist != null && !currentItem.getType().isLiveStream() ? playlist.getCurrentPosition() : 0;
        if (resumeAt > 0) mp.seekTo(resumeAt);
        mp.start();
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) return;
        // Cleared before advancing so the next item, or the same item on repeat, starts from 0.
        if (playlist != null) playlist.setCurrentPosition(0);
        if (playlist != null && playlist.advance(AdvanceMode.AUTOMATIC)) {
            playCurrent();
        } else {
            releasePlayer();
            setState(PlayerState.Stopped);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) fail();
        // Returning true marks the error as handled, so MediaPlayer does not then call
        // onCompletion; this also holds for stale players.
        return true;
    }
}
