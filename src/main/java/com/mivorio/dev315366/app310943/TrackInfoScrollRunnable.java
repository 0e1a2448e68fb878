/*
 * Scrolls the given view to the screen's saved track-info offset with x fixed at 0. The offset is
 * read at run time, so the latest value applies.
 */
package com.mivorio.dev315366.app310943;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable
{
  final Radio48498 radio;
  final ScrollView scrollView;
  
  TrackInfoScrollRunnable(Radio48498 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }
  
  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
