/*
 * When a dialog is cancelled, cancels any running Radio48496 track-info task, clears its
 * track-info item and task reference, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev315366.app310943;

import android.content.DialogInterface;

final class Radio48496_ProgressCancelListener implements DialogInterface.OnCancelListener
{
  final Radio48496 radio;
  
  Radio48496_ProgressCancelListener(Radio48496 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      Radio48496.clearTrackInfoItem(this.radio);
      Radio48496.clearTrackInfoTask(this.radio);
      this.radio.removeDialog(3);
    }
  }
}
