/*
 * Receives audio-cache broadcasts; each call copies the activity field into a local and takes no
 * further action.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48488_AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio48488 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Radio48488 activity = this.activity;
    }
}
