/*
 * Clears the Radio48497 showingTrackInfo flag when a dialog is cancelled, undoing what the
 * handlers set before showing dialog 2.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener
{
  final Radio48497 radio;
  
  ResetFlagOnCancelListener(Radio48497 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
