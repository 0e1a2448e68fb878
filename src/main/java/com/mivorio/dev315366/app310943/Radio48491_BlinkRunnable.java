package com.mivorio.dev315366.app310943;

import android.view.View;

final class Radio48491_BlinkRunnable
    implements Runnable
{

    Radio48491_BlinkRunnable( Radio48491 radio48491 )
    {
        radio = radio48491;
    }

    @Override
    public final void run()
    {
        // Each call makes one visibility flip and does not reschedule itself.
        if( radio.currentTimeView != null )
        {
            if( radio.showTimeOnNextBlink )
                radio.currentTimeView.setVisibility( View.VISIBLE );
            else
                radio.currentTimeView.setVisibility( View.INVISIBLE );
            // The flag holds the state to apply on the next call, so the view alternates visible
            // and invisible.
            radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
        }
    }

    final Radio48491 radio;
}
