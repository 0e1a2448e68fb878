/*
 * Clears Radio48493's showingTrackInfo flag when any button of the dialog this listens to is
 * clicked; the button index in which is ignored.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class Radio48493_DismissOnClick implements DialogInterface.OnClickListener
{
	final Radio48493 radio;

	Radio48493_DismissOnClick(Radio48493 radio)
	{
		this.radio = radio;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
		radio.showingTrackInfo = false;
    }
}

// Radio48493_DismissOnClick
