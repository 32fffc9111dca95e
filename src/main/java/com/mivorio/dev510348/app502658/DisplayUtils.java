/*
 * Decides whether the screen counts as tall. It reads display metrics from an Activity's default
 * display, or from the context's resources for other contexts, and compares the pixel height with
 * 500.
 */
package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

public final class DisplayUtils {

    public static boolean isTallScreen(Context context) {

        DisplayMetrics metrics = new DisplayMetrics();
        
        if (context != null) {
            if (context instanceof Activity) {
                Display display = ((Activity) context).getWindowManager()
                        .getDefaultDisplay();
                display.getMetrics(metrics);
            } else {
                Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            }
        }
    
        // A null context, or resources that return null metrics, falls back to treating the screen
        // as tall.
        if (context == null || metrics == null)
            return true;

        // The test is strictly greater, so a height of exactly 500 gives false, as does the height
        // of 0 in the empty metrics used when resources are null.
        return (metrics.heightPixels > 500);
    }
}
