/*
 * An AdProvider whose overrides all report false or an id of 0. Availability, show checks and
 * attach calls always fail, so callers using it display nothing.
 */
package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdProvider extends AdProvider {

   @Override
   protected final int getContainerViewId() {
      return 0;
   }

   @Override
   protected final boolean showAd(Activity activity, View placeholderView) {
      return false;
   }

   @Override
   protected final boolean isAvailable() {
      return false;
   }

   @Override
   protected final int getAdLayoutId() {
      return 0;
   }

   @Override
   public final boolean attachAd(Activity activity, ViewGroup container, AdOptions adOptions) {
      return false;
   }

   @Override
   public final boolean canShow(Activity activity) {
      return false;
   }
}
