package com.mivorio.dev315366.app310943;

/** Why the playlist moves on: a user request or the end of a track. */
public enum AdvanceMode
{
    MANUAL, AUTOMATIC
}
