/*
 * Registered by Radio48494.onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and
 * unregistered in onStop; it stores the activity as its owner and inspects only the action.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48494_SetRingtoneReceiver extends BroadcastReceiver {
    public Radio48494_SetRingtoneReceiver(Radio48494 radio) {
        this.owner = radio;
    }

    final Radio48494 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Both results are received but not shown on this screen.
        if (!"com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action);
        }
    }
}
