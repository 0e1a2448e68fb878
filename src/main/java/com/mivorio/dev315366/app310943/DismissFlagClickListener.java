/*
 * Marks track info as no longer showing when any button of its dialog is clicked; which button is
 * ignored.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener
{
    final Radio48489 radio;

    DismissFlagClickListener(Radio48489 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}//DismissFlagClickListener
