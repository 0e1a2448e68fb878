package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcast receiver. Unlike the others, it has no constructor that sets owner.
 */
public class Radio48494_AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio48494 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
