/*
 * Removes dialog 3, then shows a long toast from the Radio48497 context saying track info could
 * not be fetched.
 */
package com.mivorio.dev315366.app310943;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable
  implements Runnable
{
  final Radio48497 radio;
  
  UnableToGetTrackInfoRunnable(Radio48497 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    // No track-info dialog is shown on this path.
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
