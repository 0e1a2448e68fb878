package com.mivorio.dev315366.app310943;

import android.view.View;

final class Radio48492_BlinkRunnable
    implements Runnable
{

    Radio48492_BlinkRunnable( Radio48492 radio48492 )
    {
        radio = radio48492;
    }

    @Override
    public final void run()
    {
        // Each call makes one visibility flip and does not reschedule itself.
        if( radio.timeCurrentView != null )
        {
            if( radio.showTimeOnNextBlink )
                radio.timeCurrentView.setVisibility( View.VISIBLE );
            else
                radio.timeCurrentView.setVisibility( View.INVISIBLE );
            // showTimeOnNextBlink holds the state to apply next, so the view alternates visible and
            // invisible.
            radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
        }
    }

    final Radio48492 radio;
}
