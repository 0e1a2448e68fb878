/*
 * Cancelling the dialog this listens to stops any pending track-info task with interruption. It
 * then clears the radio's item and task references and removes dialog 3.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener
{
	final Radio48492 radio;

	CancelTaskOnCancel(Radio48492 radio)
	{
		this.radio = radio;
	}

	@Override
    public final void onCancel(DialogInterface dialog)
    {
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			
			Radio48492.clearTrackInfoItem(radio);
			Radio48492.clearInfoTask(radio);
			
			radio.removeDialog(3);
		}
    }
}

// CancelTaskOnCancel
