/*
 * Cancelling the track info dialog clears the radio's showTrackInfo flag, so the dialog no longer
 * counts as showing.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class TrackInfoDialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio48487 radio;

	TrackInfoDialogCancelListener(Radio48487 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showTrackInfo = false;
	}
}
