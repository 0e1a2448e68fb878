/*
 * Posted as a task, it removes dialog 3 of the Radio48498 screen and then shows a long
 * unable_to_get_track_info toast.
 */
package com.mivorio.dev315366.app310943;

import android.widget.Toast;

final class NullItemRunnable
  implements Runnable
{
  final Radio48498 radio;
  
  NullItemRunnable(Radio48498 radio)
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
