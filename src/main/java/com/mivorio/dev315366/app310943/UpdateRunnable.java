/*
 * Calls updateState and then refreshView on the holder's current target on each run.
 */
package com.mivorio.dev315366.app310943;

final class UpdateRunnable
  implements Runnable
{
  final ServiceHolder holder;
  
  UpdateRunnable(ServiceHolder holder)
  {
    this.holder = holder;
  }
  
  @Override
  public final void run()
  {
    this.holder.target.updateState();
    this.holder.target.refreshView();
  }
}
