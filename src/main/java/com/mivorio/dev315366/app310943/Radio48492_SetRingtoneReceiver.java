/*
 * A receiver built around the radio activity for the outcome broadcasts of SetRingtoneService. It
 * reads the broadcast action and compares it with RINGTONE_SET and ERROR.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48492_SetRingtoneReceiver extends BroadcastReceiver {
    final Radio48492 radio;
    public Radio48492_SetRingtoneReceiver(Radio48492 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared only. No toast or activity state changes here.
        String action = intent.getAction();

        if (!"com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action);
        }
    }
}
