/*
 * When the dialog is cancelled, resets the activity's showingTrackInfo flag, the same reset
 * DialogClickListener makes on a button click.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener 
{
     
    final Radio48491 radio;
    
    ProgressDialogCancelListener( Radio48491 radio48491 )
    {
        radio = radio48491;
    }

    @Override
    public final void onCancel( DialogInterface dialoginterface )
    {
        radio.showingTrackInfo = false;
    }
   
}
