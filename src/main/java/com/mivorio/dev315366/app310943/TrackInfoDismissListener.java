/*
 * Cancelling the dialog sets showingTrackInfo to false on the Radio48498 screen, so track info no
 * longer counts as showing.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements DialogInterface.OnCancelListener
{
  final Radio48498 radio;
  
  TrackInfoDismissListener(Radio48498 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
