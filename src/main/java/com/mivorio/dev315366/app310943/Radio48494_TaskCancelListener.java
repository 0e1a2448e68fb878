/*
 * When the dialog is cancelled and a track info task exists, it calls cancel(true) on that task.
 * It then clears the pending item and the task and removes dialog 3. With no task, it does
 * nothing.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class Radio48494_TaskCancelListener  implements DialogInterface.OnCancelListener{

    final Radio48494 radio;

    Radio48494_TaskCancelListener(Radio48494 v) {
        radio = v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio48494.clearPendingTrackInfoItem(radio);
            Radio48494.clearTrackInfoTask(radio);
            radio.removeDialog(3);
        }
    }

}
