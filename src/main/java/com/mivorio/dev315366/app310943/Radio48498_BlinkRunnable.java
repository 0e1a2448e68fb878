package com.mivorio.dev315366.app310943;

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
    // blinkState serves as the blink phase. VISIBLE (0) when set, INVISIBLE (4)
    // otherwise, and the field flips on every run.
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.blinkState) {
        this.radio.currentTimeView.setVisibility(0);
      } else {
        this.radio.currentTimeView.setVisibility(4);
      }
      this.radio.blinkState = !this.radio.blinkState;
    }
  }
}
