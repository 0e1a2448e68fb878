/*
 * Runnable for the track-info failure path: it removes dialog 3 and shows a long toast saying the
 * track info could not be fetched.
 */
package com.mivorio.dev315366.app310943;

import android.widget.Toast;

final class Radio48493_TrackInfoErrorToast implements Runnable
{
	final Radio48493 radio;

	Radio48493_TrackInfoErrorToast(Radio48493 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
	    radio.removeDialog(3);
	    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

// Radio48493_TrackInfoErrorToast
