/*
 * Handles the ringtone service's result broadcasts: onReceive compares the action with the
 * RINGTONE_SET and ERROR strings, but neither outcome changes the activity or any other state.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop.
 */
public class Radio48487_SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Set only by the constructor; onReceive never reads it.
	 */
	final Radio48487 activity;

	public Radio48487_SetRingtoneReceiver(Radio48487 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action);
		}
	}
}
