/*
 * Holds one Radio48491 activity from construction; onReceive reads the broadcast action and
 * compares it with the RINGTONE_SET and ERROR action names, and neither comparison changes the
 * activity or any of its fields.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts that follow a setItemAsSound
 * request.
 */
public class Radio48491_SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio48491 activity;

    public Radio48491_SetRingtoneReceiver(final Radio48491 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if (!"com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action);
        }
    }
}
