package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class for launching a new activity from a task or runnable.
 */
public final class ActivityLauncher {
    /**
     * Starts the intent through the lifecycle helper.
     * @param activity The activity starting the task.
     * @param intent The new activity Intent.
     */
    public static void launchIntent(final Activity activity, final Intent intent) {
        // prepare is called before every execute, here and in launchActivityByName.
        LifecycleHelper.prepare();
        LifecycleHelper.launch(activity, new StartActivityTask(activity, intent));
    }

    /**
     * Request starting an activity by its name.
     *
     * @param activity The activity starting the intent.
     * @param packagePath The class name relative to the application package.
     * @param simpleClassName The activity name used in the error message.
     */
    public static void launchActivityByName(final Activity activity, final String packagePath, final String simpleClassName)
    {
        // The path is relative to the application package: package app.pkg with path ui.Main gives
        // app.pkg.ui.Main.
        final String fullyQualifiedName = activity.getPackageName() + "." + packagePath;

        try {
            Class<?> clazz;
            Class<Activity> activityClass = Activity.class;

            clazz = Class.forName(fullyQualifiedName);
            // Activity subclasses are started through an Intent; any other class is run as a plain
            // object instead.
            if (activityClass.isAssignableFrom(clazz))
            {
                Intent i = new Intent(activity, clazz);

                // Clear the activities above the target activity.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                LifecycleHelper.prepare();
                LifecycleHelper.launch(activity, new StartActivityTask(activity, i));
            }
            else
            {
                // Needs an accessible no-argument constructor. Every declared method named
                // runIntent is then called with the activity, and exceptions thrown inside it are
                // swallowed.
                Object runnable = clazz.newInstance();
                for(Method method : clazz.getDeclaredMethods())
                {
                    if (method.getName().equals("runIntent"))
                    {
                        try {
                            method.invoke(runnable, activity);
                        }
                        catch (InvocationTargetException e)
                        {
                            // ignore
                        }
                    }
                }

            }
         } catch (ClassNotFoundException ex) {
            // A missing class, a failed instantiation or an access failure ends the call without
            // launching anything.
            final String message = "Unknown class '" + fullyQualifiedName + "' for '" + simpleClassName +"' activity.";
            Log.e("ActivityLauncher", message, ex);
        } catch (InstantiationException e) {
            Log.e("ActivityLauncher", "Cannot instantiate '" + fullyQualifiedName + "' for '" + simpleClassName + "' activity.", e);
        } catch (IllegalAccessException e) {
            Log.e("ActivityLauncher", "Cannot access '" + fullyQualifiedName + "' for '" + simpleClassName + "' activity.", e);
        }
   }
}
