package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity field, but onReceive handles no broadcast.
 */
public class Radio48491_AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio48491 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling in this activity.
    }
}
