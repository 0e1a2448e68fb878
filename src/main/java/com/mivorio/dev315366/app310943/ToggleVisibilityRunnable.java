package com.mivorio.dev315366.app310943;

final class ToggleVisibilityRunnable
  implements Runnable
{
  final Radio48497 radio;
  
  ToggleVisibilityRunnable(Radio48497 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    // VISIBLE (0) when blinkState is set, INVISIBLE (4) otherwise. INVISIBLE keeps the layout
    // space, so nothing shifts. The flag then flips, so successive runs alternate.
    if (this.radio.timeCurrentView != null)
    {
      if (this.radio.blinkState) {
        this.radio.timeCurrentView.setVisibility(0);
      } else {
        this.radio.timeCurrentView.setVisibility(4);
      }
      this.radio.blinkState = !this.radio.blinkState;
    }
  }
}
