package com.mivorio.dev315366.app310943;

/** Where a built playlist's tracks come from. */
public enum PlaylistSource
{
    AUTOMATIC
}
