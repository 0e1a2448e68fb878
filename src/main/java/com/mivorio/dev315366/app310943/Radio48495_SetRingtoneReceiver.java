/*
 * Receives ringtone service broadcasts on behalf of the Radio48495 instance passed to its
 * constructor, which it keeps in a final field. The outcome of a ringtone request is told apart
 * only by the intent's action string.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48495_SetRingtoneReceiver extends BroadcastReceiver {
    final Radio48495 radio;

    public Radio48495_SetRingtoneReceiver(Radio48495 radio) {
       super();
       this.radio = radio;
    }

    /**
     * Checks the action against RINGTONE_SET and ERROR but changes no state for either.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();
       if (!"com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action)) {
          "com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action);
       }
    }
 }
