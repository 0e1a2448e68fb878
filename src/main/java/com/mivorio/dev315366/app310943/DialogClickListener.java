/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked, whatever
 * its index.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class DialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickListener( Radio48491 radio48491 )
    {
        radio = radio48491;
    }

    @Override
    public final void onClick( DialogInterface dialoginterface, int i )
    {
        radio.showingTrackInfo = false;
    }

    final Radio48491 radio;
}
