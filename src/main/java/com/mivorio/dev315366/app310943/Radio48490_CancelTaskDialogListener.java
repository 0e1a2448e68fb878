package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class Radio48490_CancelTaskDialogListener implements DialogInterface.OnCancelListener
{
    final Radio48490 radio;

    Radio48490_CancelTaskDialogListener(Radio48490 radio)
    {
        this.radio = radio;
    }

    /**
     * Cancelling dialog 3 interrupts the track info task and clears it and the pending item.
     * With no task, nothing happens.
     */
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.clearPendingTrackInfoItem();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}//Radio48490_CancelTaskDialogListener
