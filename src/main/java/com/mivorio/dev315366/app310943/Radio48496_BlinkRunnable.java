package com.mivorio.dev315366.app310943;

import android.view.View;

final class Radio48496_BlinkRunnable
  implements Runnable
{
  final Radio48496 radio;
  
  Radio48496_BlinkRunnable(Radio48496 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    // blinkVisible serves as the blink phase: VISIBLE when set, INVISIBLE otherwise, and the
    // field flips on every run.
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.blinkVisible) {
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      this.radio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
