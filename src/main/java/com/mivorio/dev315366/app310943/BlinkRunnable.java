/*
 * Toggles the current-time view's visibility once per run, so repeated runs make it blink.
 */
package com.mivorio.dev315366.app310943;

import android.view.View;

final class BlinkRunnable implements Runnable
{
    final Radio48490 radio;

    BlinkRunnable(Radio48490 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null)
        {
            if (radio.pendingRestore)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Flipping afterwards makes runs alternate: true shows the view, then false hides it
            // next time.
            radio.pendingRestore = !radio.pendingRestore;
        }
    }
}//BlinkRunnable
