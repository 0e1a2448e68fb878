/*
 * Broadcast receiver whose onReceive only calls Radio48496.usesAudioCache, which returns false,
 * and does nothing else.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48496_AudioCacheServiceReceiver extends BroadcastReceiver
{
Radio48496 activity;

@Override
public void onReceive(Context context, Intent intent)
{
	Radio48496.usesAudioCache();
}
}
