package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class Radio48490_DismissFlagClickListener implements DialogInterface.OnClickListener
{
    final Radio48490 radio;

    Radio48490_DismissFlagClickListener(Radio48490 radio)
    {
        this.radio = radio;
    }

    /**
     * Any button closes track info, so the flag is cleared whichever button was pressed.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}//Radio48490_DismissFlagClickListener
