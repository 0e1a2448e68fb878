package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
  * Receives the result of the SetRingtoneService. Currently we ignore the result.
  */
public class Radio48489_SetRingtoneReceiver extends BroadcastReceiver {
    final Radio48489 activity;
     // Activity this receiver belongs to.

    public Radio48489_SetRingtoneReceiver(Radio48489 activity) {
       this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();

       // Both actions registered in onStart are matched here. Neither one changes the activity or
       // shows a message.
       if ("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET".equals(action)) {
       }
       else if ("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR".equals(action)) {
       }
    }
 }
