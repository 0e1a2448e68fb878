package com.mivorio.dev315366.app310943;

/** Order of play; name() is stored in the PLAYLIST_MODE preference. */
public enum PlaylistMode
{
    SEQUENTIAL, SHUFFLE
}
