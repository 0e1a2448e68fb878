/*
 * Cancelling the dialog this listens to stops Radio48493's pending current task with interruption.
 * It then clears the track-info item and the task reference and removes dialog 3; with no pending
 * task it does nothing.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class Radio48493_CancelTaskOnCancel implements DialogInterface.OnCancelListener
{
	final Radio48493 radio;

	Radio48493_CancelTaskOnCancel(Radio48493 radio)
	{
		this.radio = radio;
	}

	@Override
    public final void onCancel(DialogInterface dialog)
    {
		if (radio.currentTask != null) {
			radio.currentTask.cancel(true);
			
			Radio48493.clearTrackInfoItem(radio);
			Radio48493.clearCurrentTask(radio);
			
			radio.removeDialog(3);
		}
    }
}

// Radio48493_CancelTaskOnCancel
