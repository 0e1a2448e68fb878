package com.mivorio.dev315366.app310943;

/** Kind of a playlist entry; the only reader of the RadioNNNNN_track_types strings. */
public enum TrackType
{
    LIVE_STREAM, FILE;

    public boolean isLiveStream()
    {
        return this == LIVE_STREAM;
    }

    /** "live" is a live stream; anything else (normally "file") is a file. */
    public static TrackType parse(final String typeString)
    {
        return "live".equals(typeString) ? LIVE_STREAM : FILE;
    }
}
