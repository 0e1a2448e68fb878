package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels a running track info task, clears it and removes
 * dialog 3.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio48487 radio;

	TrackInfoProgressCancelListener(Radio48487 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
