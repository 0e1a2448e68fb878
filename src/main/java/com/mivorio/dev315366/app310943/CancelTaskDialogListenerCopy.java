package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class CancelTaskDialogListenerCopy implements DialogInterface.OnCancelListener
{
    final Radio48490 radio;

    CancelTaskDialogListenerCopy(Radio48490 radio)
    {
        this.radio = radio;
    }

    /**
     * Cancelling dialog 3 interrupts the track info task and undoes the media button and phone
     * state registrations. With no task, nothing happens.
     */
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.unregisterMediaButton();
            radio.unregisterPhoneStateChanges();
            radio.removeDialog(3);
        }
    }
}//CancelTaskDialogListenerCopy
