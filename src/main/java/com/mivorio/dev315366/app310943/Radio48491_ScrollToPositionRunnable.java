/*
 * Scrolls the given ScrollView to x 0 and to the trackInfoScrollY value read at run time, not when
 * the runnable is built.
 */
package com.mivorio.dev315366.app310943;

import android.widget.ScrollView;

final class Radio48491_ScrollToPositionRunnable
    implements Runnable
{

    Radio48491_ScrollToPositionRunnable( Radio48491 radio48491, ScrollView scrollview )
    {
        radio = radio48491;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo( 0, radio.trackInfoScrollY );
    }

    final Radio48491 radio;
    final ScrollView view;
}
