/*
 * On cancel of the dialog, cancels a running track-info load with interruption, clears the pending
 * item and the task, and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class TaskCancelListener
    implements DialogInterface.OnCancelListener
{

    TaskCancelListener( Radio48491 radio48491 )
    {
        radio = radio48491;
    }

    @Override
    public final void onCancel( DialogInterface dialoginterface )
    {
        if( radio.trackInfoLoadTask != null )
        {
            radio.trackInfoLoadTask.cancel( true );
            Radio48491.clearPendingTrackInfoItem( radio );
            Radio48491.clearTrackInfoLoadTask( radio );
            radio.removeDialog( 3 );
        }
    }

    final Radio48491 radio;
}
