package com.mivorio.dev315366.app310943;

/** A running track-info fetch that the screen can cancel. */
interface TrackInfoLoader {
    boolean cancel(boolean mayInterruptIfRunning);
}
