package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers that start activities, or run classes that provide a runIntent method.
 */
public final class ActivityLauncher {

   /**
    * Starts the given intent from the specified activity.
    *
    * @param context context
    * @param intent intent
    */
   public static void startIntent(Activity context, Intent intent) {
      // prepare must run before run. Every start goes through the transition runner rather than
      // calling startActivity directly.
      ActivityTransitionRunner.prepare();
      ActivityTransitionRunner.run(context, new StartActivityAction(context, intent));
   }

   /**
    * Create and start an activity using the specified context and parameters. If the class is
    * not an activity, it is created and its runIntent method is invoked using reflection.
    *
    * @param context context
    * @param className class name relative to the application package
    * @param activityName name of the activity
    */
   public static void launchActivity(Activity context, String className, String activityName) {
      // className is relative to the package: for package "com.example.app" and className "Main"
      // the lookup is "com.example.app.Main".
      String fullClassName = context.getPackageName() + "." + className;
      try {
         // An unknown class is caught below and nothing is launched.
         Class activityClass = Class.forName(fullClassName);
         if (Activity.class.isAssignableFrom(activityClass)) {

            Intent intent = new Intent(context, activityClass);
            // If the activity is already in the task, the activities above it are finished instead
            // of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityTransitionRunner.prepare();
            ActivityTransitionRunner.run(context, new StartActivityAction(context, intent));

         } else {

            // A non-activity class needs an accessible no-argument constructor. Otherwise the
            // exception is caught below and nothing runs.
            Object activity = activityClass.newInstance();
            Method[] methods = activityClass.getDeclaredMethods();
            for (Method method : methods) {
               // Every declared method named runIntent, including overloads, is called with the
               // activity. A launch is tracked only after a call that does not throw.
               if (method.getName().equals("runIntent")) {
                  try {
                     method.invoke(activity, context);
                     ActivityTracker.trackLaunch(activityName);
                  } catch (InvocationTargetException e) {
                     Log.e("ActivityLauncher", "runIntent failed for '" + activityName + "' activity.", e.getCause());
                  }
               }
            }
         }

      } catch (ClassNotFoundException e) {
         ("Unknown class '" + fullClassName + "' for '" + activityName + "' activity.").toString();
      } catch (InstantiationException | IllegalAccessException e) {
      }
   }

}
