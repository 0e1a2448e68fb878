/*
 * Cancels the Radio48497 track-info task when a dialog is cancelled, then clears its pending item
 * and task reference and removes dialog 3. Without a running task it does nothing.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener
{
  final Radio48497 radio;
  
  CancelLoadListener(Radio48497 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      Radio48497.clearPendingTrackItem(this.radio);
      Radio48497.clearTrackInfoTask(this.radio);
      this.radio.removeDialog(3);
    }
  }
}
