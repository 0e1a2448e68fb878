package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds its activity but takes no action on any broadcast it receives.
 */
public class Radio48489_AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio48489 activity;
     // The activity to which this receiver belongs.

    @Override
    public void onReceive(Context context, Intent intent) {
       // Cache broadcasts are ignored.
    }
 }
