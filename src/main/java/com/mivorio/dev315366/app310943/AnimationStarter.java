/*
 * A Runnable that starts a stored animation on a view when it runs. It holds the view weakly so a
 * queued run does not keep the view alive.
 */
package com.mivorio.dev315366.app310943;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
   public AnimationStarter(View view, Animation animation) {
      mView = new WeakReference<>(view);
      mAnimation = animation;
   }
   @Override
   public final void run() {
      View view = (View) mView.get();
      Animation animation = mAnimation;
      // Nothing happens if the view was collected, the animation is null, or the view is GONE.
      if (view != null && animation != null  && view.getVisibility() != View.GONE) {
         view.startAnimation(animation);
      }
   }

   private final WeakReference mView;
   private final Animation mAnimation;
}
