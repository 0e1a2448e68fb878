/*
 * Pressing the track info dialog's button clears showTrackInfo, the same flag the cancel listener
 * clears.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class TrackInfoDialogOkListener implements DialogInterface.OnClickListener {
	final Radio48487 radio;

	TrackInfoDialogOkListener(Radio48487 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showTrackInfo = false;
	}
}
