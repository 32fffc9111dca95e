/*
 * Treats any screen that DisplayUtils does not report as tall as short.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;

public final class AppStateUtils {

    public static boolean isShortScreen(Context context) {
        return !DisplayUtils.isTallScreen(context);
    }
}
