package com.mivorio.dev315366.app310943;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible. It does not repost itself, so
 * repeated posting makes the view blink.
 */
final class PositionPollTask implements Runnable
{
	final Radio48493 radio;

	PositionPollTask(Radio48493 radio)
	{
		this.radio = radio;
	}
	
	@Override
    public final void run()
	{
        if (radio.timeCurrentView != null) {
            if (radio.pendingFlag) {
            	radio.timeCurrentView.setVisibility(View.VISIBLE);
        	} else {
        		radio.timeCurrentView.setVisibility(View.INVISIBLE);
        	}
        	// pendingFlag holds the visibility for the next run.
        	radio.pendingFlag = !radio.pendingFlag;
        }
    }
}

// PositionPollTask
