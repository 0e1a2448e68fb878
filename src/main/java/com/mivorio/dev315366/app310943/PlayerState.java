package com.mivorio.dev315366.app310943;

/** Player state; name() travels in the STATE_CHANGED broadcast and the playerState preference. */
public enum PlayerState
{
    Preparing, Stopped, Playing, Paused
}
