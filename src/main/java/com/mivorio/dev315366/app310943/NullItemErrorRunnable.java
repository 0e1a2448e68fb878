/*
 * The toast takes the Radio48487 screen as its context and shows the unable_to_get_track_info
 * string once the dialog is gone.
 */
package com.mivorio.dev315366.app310943;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast.
 */
final class NullItemErrorRunnable implements Runnable {
	final Radio48487 radio;

	NullItemErrorRunnable(Radio48487 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
