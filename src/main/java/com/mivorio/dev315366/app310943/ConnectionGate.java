/*
 * Treats the connection as blocked exactly when NetworkStatus reports no available network.
 */
package com.mivorio.dev315366.app310943;

import android.content.Context;

public final class ConnectionGate {
  public static boolean isBlocked(Context context) {
    return !NetworkStatus.isAvailable(context);
  }
}
