package com.mivorio.dev315366.app310943;

import android.content.Context;

/**
 * Player preferences. Only the stream player exists.
 */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
