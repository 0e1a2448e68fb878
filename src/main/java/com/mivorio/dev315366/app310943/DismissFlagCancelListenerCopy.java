package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class DismissFlagCancelListenerCopy implements DialogInterface.OnCancelListener
{
    final Radio48490 radio;

    DismissFlagCancelListenerCopy(Radio48490 radio)
    {
        this.radio = radio;
    }

    /**
     * Cancelling the dialog, by back key or outside touch, also ends track info display.
     */
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}//DismissFlagCancelListenerCopy
