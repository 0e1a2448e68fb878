/*
 * Posted as a task, it removes dialog 3 of the Radio48496 screen and then shows a long
 * unable_to_get_track_info toast.
 */
package com.mivorio.dev315366.app310943;

import android.widget.Toast;

final class NoItemPoster
  implements Runnable
{
  final Radio48496 radio;
  
  NoItemPoster(Radio48496 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
