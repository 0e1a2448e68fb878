package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the background services. The player is started (not only bound), so playback goes on
 * after a screen unbinds from it.
 */
public final class ServiceHelper {

    private ServiceHelper() {
    }

    public static void init(Context context) {
        context.startService(new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, context, AudioService.class));
    }
}
