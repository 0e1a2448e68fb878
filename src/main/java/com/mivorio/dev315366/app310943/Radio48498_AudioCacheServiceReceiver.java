/*
 * Receives broadcasts for the Radio48498 activity held in its radio field; onReceive reads that
 * field and takes no other action.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Intent broadcast receiver class.
 */
public class Radio48498_AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio48498 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio48498 activity = this.radio;
	}
}
