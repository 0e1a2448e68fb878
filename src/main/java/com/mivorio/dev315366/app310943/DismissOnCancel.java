/*
 * Clears the radio's showingTrackInfo flag when the dialog this listens to is cancelled, so the
 * track info is no longer treated as showing.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class DismissOnCancel implements DialogInterface.OnCancelListener
{
	final Radio48492 radio;

	DismissOnCancel(Radio48492 radio)
	{
		this.radio = radio;
	}

    @Override
    public final void onCancel(DialogInterface dialog)
    {
		radio.showingTrackInfo = false;
    }
}

// DismissOnCancel
