package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class Radio48490_DismissFlagCancelListener implements DialogInterface.OnCancelListener
{
    final Radio48490 radio;

    Radio48490_DismissFlagCancelListener(Radio48490 radio)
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
}//Radio48490_DismissFlagCancelListener
