/*
 * Toggles the current-time view between visible and invisible on each run, which makes the time
 * blink. While the view is null nothing happens, and the phase flag keeps its value.
 */
package com.mivorio.dev315366.app310943;

import android.view.View;

final class Radio48493_BlinkRunnable implements Runnable
{
	final Radio48493 radio;

	Radio48493_BlinkRunnable(Radio48493 radio)
	{
		this.radio = radio;
	}
	
	@Override
    public final void run()
	{
        if (radio.timeCurrentView != null) {
            if (radio.showTimeOnNextBlink) {
            	radio.timeCurrentView.setVisibility(View.VISIBLE);
        	} else {
        		radio.timeCurrentView.setVisibility(View.INVISIBLE);
        	}
        	// showTimeOnNextBlink holds the visibility for the next run.
        	radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
        }
    }
}

// Radio48493_BlinkRunnable
