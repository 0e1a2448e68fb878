/*
 * Clears the Radio48497 showingTrackInfo flag on a dialog click, whatever button was pressed.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener
{
  final Radio48497 radio;
  
  ResetFlagOnClickListener(Radio48497 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
