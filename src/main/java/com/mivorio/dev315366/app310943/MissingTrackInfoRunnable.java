/*
 * Closes dialog 3 and shows a long toast saying the track info could not be got.
 */
package com.mivorio.dev315366.app310943;

import android.widget.Toast;

final class MissingTrackInfoRunnable implements Runnable
{
    final Radio48490 radio;

    MissingTrackInfoRunnable(Radio48490 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}//MissingTrackInfoRunnable
