/*
 * Receives the RINGTONE_SET and ERROR results that the activity registers for in onStart. The
 * activity's setAsRingtone starts SetRingtoneService, which produces these results. onReceive
 * matches both actions but takes no action for either.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SetRingtoneReceiver - Receives the results of setting a ringtone,
 * notification sound, or alarm sound.
 */
public class Radio48498_SetRingtoneReceiver extends BroadcastReceiver {

	final Radio48498 radio;

	public Radio48498_SetRingtoneReceiver(Radio48498 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
