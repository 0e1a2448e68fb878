/*
 * Clears Radio48493's showingTrackInfo flag when the dialog this listens to is cancelled, so the
 * track info is no longer treated as showing.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class Radio48493_DismissOnCancel implements DialogInterface.OnCancelListener
{
	final Radio48493 radio;

	Radio48493_DismissOnCancel(Radio48493 radio)
	{
		this.radio = radio;
	}

    @Override
    public final void onCancel(DialogInterface dialog)
    {
		radio.showingTrackInfo = false;
    }
}

// Radio48493_DismissOnCancel
