/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts, which Radio48496 registers it
 * for in onStart. onReceive only compares the action with those two names and changes no activity
 * state.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48496_SetRingtoneReceiver extends BroadcastReceiver
{
final Radio48496 activity;

public Radio48496_SetRingtoneReceiver(Radio48496 activity)
{
	this.activity = activity;
}

@Override
public void onReceive(Context context, Intent intent)
{
	String action = intent.getAction();
	// The ERROR comparison runs only for actions other than RINGTONE_SET, and its result is not
	// used.
	if (!"com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action))
	{
		"com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action);
	}
}
}
