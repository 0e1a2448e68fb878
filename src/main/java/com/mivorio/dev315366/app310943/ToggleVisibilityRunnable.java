package com.mivorio.dev315366.app310943;

import android.view.View;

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
    // VISIBLE when blinkState is set, INVISIBLE otherwise. INVISIBLE keeps the layout
    // space, so nothing shifts. The flag then flips, so successive runs alternate.
    if (this.radio.timeCurrentView != null)
    {
      if (this.radio.blinkState) {
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      this.radio.blinkState = !this.radio.blinkState;
    }
  }
}
