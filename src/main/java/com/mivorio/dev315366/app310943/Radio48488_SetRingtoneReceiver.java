/*
 * Receives SetRingtoneService's result broadcasts for the Radio48488 activity it holds, which
 * registers it for RINGTONE_SET and ERROR in onStart and unregisters it in onStop; onReceive
 * returns at once on RINGTONE_SET and only compares the action for ERROR.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48488_SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio48488 activity;
    
    public Radio48488_SetRingtoneReceiver(final Radio48488 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action)) {
            return;
        }
        "com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action);
    }
}
