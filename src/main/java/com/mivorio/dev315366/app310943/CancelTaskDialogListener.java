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
     * Cancelling dialog 3 interrupts the track info loader and clears it and the pending item.
     * With no loader, nothing happens.
     */
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.trackInfoLoader != null)
        {
            radio.trackInfoLoader.cancel(true);
            Radio48489.clearPendingTrackItem(radio);
            Radio48489.clearTrackInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}//CancelTaskDialogListener
