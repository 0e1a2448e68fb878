/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable; the task and pending
 * item are left untouched.
 */
package com.mivorio.dev315366.app310943;

import android.widget.Toast;

final class ShowTrackInfoErrorToast implements Runnable
{
    final Radio48489 radio;

    ShowTrackInfoErrorToast(Radio48489 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}//ShowTrackInfoErrorToast
