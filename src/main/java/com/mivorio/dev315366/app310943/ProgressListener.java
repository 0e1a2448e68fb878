package com.mivorio.dev315366.app310943;

final class ProgressListener
  implements Runnable
{
  final Radio48496 radio;
  
  ProgressListener(Radio48496 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    // debugEnabled serves as the blink phase: VISIBLE when set, INVISIBLE otherwise, and the
    // field flips on every run.
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.debugEnabled) {
        this.radio.currentTimeView.setVisibility(0);
      } else {
        this.radio.currentTimeView.setVisibility(4);
      }
      this.radio.debugEnabled = !this.radio.debugEnabled;
    }
  }
}
