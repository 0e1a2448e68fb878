/*
 * Receives broadcasts whose onReceive only calls Radio48495.usesAudioCache, which returns false,
 * and does nothing with the result.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48495_AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio48495 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
       Radio48495.usesAudioCache();
    }
}
