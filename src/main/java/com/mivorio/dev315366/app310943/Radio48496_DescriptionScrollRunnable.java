/*
 * Scrolls the given ScrollView to the Radio48496 trackInfoScrollY offset, keeping horizontal
 * scroll at 0.
 */
package com.mivorio.dev315366.app310943;

import android.widget.ScrollView;

final class Radio48496_DescriptionScrollRunnable implements Runnable
{
  final Radio48496 radio;
  final ScrollView scrollView;
  
  Radio48496_DescriptionScrollRunnable(Radio48496 radio, ScrollView scrollView)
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
