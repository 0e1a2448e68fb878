package com.mivorio.dev315366.app310943;

import android.view.View;

final class Radio48498_BlinkRunnable
  implements Runnable
{
  final Radio48498 radio;
  
  Radio48498_BlinkRunnable(Radio48498 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    // blinkState serves as the blink phase. VISIBLE when set, INVISIBLE
    // otherwise, and the field flips on every run.
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.blinkState) {
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      this.radio.blinkState = !this.radio.blinkState;
    }
  }
}
