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
    // Duration 1 is Toast.LENGTH_LONG. No track-info dialog is shown on this path.
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
  }
}
