/*
 * Scrolls the track-info view to the vertical offset saved on the screen, with the horizontal
 * position kept at 0. The offset is read when this runs, not when it is created.
 */
package com.mivorio.dev315366.app310943;

import android.widget.ScrollView;

final class ScrollPositionRestorer implements Runnable
{
    final Radio48490 radio;
    final ScrollView scrollView;

    ScrollPositionRestorer(Radio48490 radio,
                           ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }//run
}//ScrollPositionRestorer
