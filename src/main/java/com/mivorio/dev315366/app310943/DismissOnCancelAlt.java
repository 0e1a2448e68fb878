package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, e.g. by the Back key.
 */
final class DismissOnCancelAlt implements DialogInterface.OnCancelListener
{
	final Radio48493 radio;

	DismissOnCancelAlt(Radio48493 radio)
	{
		this.radio = radio;
	}

    @Override
    public final void onCancel(DialogInterface dialog)
    {
		radio.showingTrackInfo = false;
    }
}

// DismissOnCancelAlt
