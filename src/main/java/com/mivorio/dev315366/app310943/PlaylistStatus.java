package com.mivorio.dev315366.app310943;

/** Playlist manager status; names are persisted and broadcast, so they must not change. */
public enum PlaylistStatus
{
    UNKNOWN, LOADING, EXPANDING, SAVING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, ERROR_EXPANDING, ERROR_SAVING,
    CANCELLED_LOADING, CANCELLED_EXPANDING, EXPANDED, SAVED
}
