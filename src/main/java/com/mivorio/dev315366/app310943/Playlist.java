package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * The tracks of one screen plus its current index, position, modes and player state. The id is the
 * playlist key ("RadioN/radio_playlist_..."), which is also the asset folder of its file tracks.
 */
public final class Playlist
{
    private static final Random RANDOM = new Random();

    private final String id, name;
    private final List<AudioItem> tracks;
    private int currentIndex = -1;
    private int currentPosition;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(final String id, final String name, final List<AudioItem> tracks)
    {
        this.id = id;
        this.name = name;
        this.tracks = new ArrayList<AudioItem>(tracks);
    }

    /** Start-of-sync hook of the screens; the model keeps no static state, so nothing to do. */
    public static void validate()
    {
    }

    /** True when the arrays hold a live stream, which the playlist manager then expands and saves. */
    public static boolean isExpandable(final Context context, final int typesRes, final int filesRes)
    {
        final Resources res = context.getResources();
        final String[] types = res.getStringArray(typesRes);
        final int files = res.getStringArray(filesRes).length;
        for (int i = 0; i < types.length && i < files; ++i)
            if (TrackType.parse(types[i]).isLiveStream())
                return true;
        return false;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getFolder()
    {
        return id;
    }

    public List<AudioItem> getTracks()
    {
        return Collections.unmodifiableList(tracks);
    }

    public int size()
    {
        return tracks.size();
    }

    public boolean isValidIndex(final int index)
    {
        return index >= 0 && index < tracks.size();
    }

    /** Null for an index out of range. */
    public AudioItem getItem(final int index)
    {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public String getItemKey(final int index)
    {
        return isValidIndex(index) ? tracks.get(index).getUri() : null;
    }

    public AudioItem getCurrentItem()
    {
        return getItem(currentIndex);
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public void setCurrentIndex(final int index)
    {
        currentIndex = index;
    }

    public boolean isCurrentIndex(final int index)
    {
        return index == currentIndex && isValidIndex(index);
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public void setCurrentPosition(final int position)
    {
        currentPosition = position;
    }

    public int indexOf(final AudioItem item)
    {
        return tracks.indexOf(item);
    }

    public int indexOf(final String uri)
    {
        for (int i = 0; i < tracks.size(); ++i)
            if (Objects.equals(uri, tracks.get(i).getUri()))
                return i;
        return -1;
    }

    /** SEQUENTIAL: one back, wrapping to the last only with ALL_TRACKS. SHUFFLE: a random other index. */
    public boolean previous()
    {
        return isShuffled() && tracks.size() > 1 ? shuffle() : moveTo(currentIndex - 1);
    }

    /** ONE_TRACK keeps the index on AUTOMATIC advance; else SEQUENTIAL moves on, wrapping only with ALL_TRACKS; SHUFFLE picks a random other index. */
    public boolean advance(final AdvanceMode mode)
    {
        if (repeatMode == RepeatMode.ONE_TRACK && mode == AdvanceMode.AUTOMATIC && isValidIndex(currentIndex))
            return true;
        return isShuffled() && tracks.size() > 1 ? shuffle() : moveTo(currentIndex + 1);
    }

    private boolean moveTo(int index)
    {
        if (tracks.isEmpty())
            return false;
        if (!isValidIndex(index))
        {
            if (repeatMode != RepeatMode.ALL_TRACKS)
                return false;
            index = index < 0 ? tracks.size() - 1 : 0;
        }
        currentIndex = index;
        return true;
    }

    private boolean shuffle()
    {
        int index;
        do
            index = RANDOM.nextInt(tracks.size());
        while (index == currentIndex);
        currentIndex = index;
        return true;
    }

    public PlaylistMode getPlaylistMode()
    {
        return playlistMode;
    }

    public void setPlaylistMode(final PlaylistMode mode)
    {
        playlistMode = mode;
    }

    public boolean isShuffled()
    {
        return playlistMode == PlaylistMode.SHUFFLE;
    }

    public RepeatMode getRepeatMode()
    {
        return repeatMode;
    }

    public void setRepeatMode(final RepeatMode mode)
    {
        repeatMode = mode;
    }

    public PlayerState getPlayerState()
    {
        return playerState;
    }

    public void setPlayerState(final PlayerState state)
    {
        playerState = state;
    }

    /** Identity: the caller holds this very object. */
    public boolean matches(final Object other)
    {
        return this == other;
    }

    /** Same list: same playlist id. */
    public boolean isSamePlaylist(final Playlist other)
    {
        return other != null && Objects.equals(id, other.id);
    }
}
