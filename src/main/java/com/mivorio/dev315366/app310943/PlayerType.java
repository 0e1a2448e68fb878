package com.mivorio.dev315366.app310943;

/** Kind of player the screens ask the audio service for. */
public enum PlayerType
{
    STREAM
}
