package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener
{
    final Radio48489 radio;

    CancelTaskDialogListener(Radio48489 radio)
    {
        this.radio = radio;
    }

    /**
     * Cancelling dialog 3 interrupts the track info loader and undoes the media button and phone
     * state registrations. With no loader, nothing happens.
     */
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.trackInfoLoader != null)
        {
            radio.trackInfoLoader.cancel(true);
            radio.unregisterMediaButton();
            radio.unregisterPhoneStateChanges();
            radio.removeDialog(3);
        }
    }
}//CancelTaskDialogListener
