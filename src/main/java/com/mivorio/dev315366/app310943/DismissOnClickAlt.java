package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click. Which button was pressed is ignored.
 */
final class DismissOnClickAlt implements DialogInterface.OnClickListener
{
	final Radio48493 radio;

	DismissOnClickAlt(Radio48493 radio)
	{
		this.radio = radio;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
		radio.showingTrackInfo = false;
    }
}

// DismissOnClickAlt
