package com.mivorio.dev315366.app310943;

/** Repeat setting; name() is stored in the REPEAT_MODE preference. */
public enum RepeatMode
{
    OFF, ONE_TRACK, ALL_TRACKS
}
