/*
 * Receiver for a loaded icon drawable, called by the icon delivery runnables.
 */
package com.mivorio.dev510348.app502658;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
    void onDrawable(Drawable drawable);
}
