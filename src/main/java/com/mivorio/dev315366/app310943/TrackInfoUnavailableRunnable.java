/*
 * Removes dialog 3 and shows a long toast. Unlike the other handlers, it leaves the task and
 * pending item as they are.
 */
package com.mivorio.dev315366.app310943;

import android.widget.Toast;

final class TrackInfoUnavailableRunnable
    implements Runnable
{

    TrackInfoUnavailableRunnable( Radio48491 radio48491 )
    {
        radio = radio48491;
    }

    @Override
    public final void run()
    {
        radio.removeDialog( 3 );
        Toast.makeText( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }

    final Radio48491 radio;
}
