/*
 * A broadcast receiver holding a package-private reference to the radio activity. onReceive only
 * copies that reference into a local.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48492_AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio48492 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio48492 radio = this.radio;
    }
}
