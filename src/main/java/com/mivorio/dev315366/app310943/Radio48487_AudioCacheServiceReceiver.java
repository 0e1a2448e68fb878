/*
 * Broadcast receiver with a package-visible reference to the radio activity; onReceive reads that
 * reference and does nothing else.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48487_AudioCacheServiceReceiver extends BroadcastReceiver {

    com.mivorio.dev315366.app310943.Radio48487 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio48487 radio48487 = activity;
    }
}
