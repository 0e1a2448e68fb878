/*
 * When the attached dialog is cancelled, cancels any running track-info task with interruption,
 * clears the screen's pending track item and task reference, and removes dialog 3. With no task
 * running, it does nothing.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio48488 radio;

    CancelTaskListener(Radio48488 radio) {
        this.radio = radio;
    }

    @Override  // android.content.DialogInterface$OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio48488.clearPendingTrackItem(radio);
            Radio48488.clearTrackInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
