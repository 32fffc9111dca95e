/*
 * Callback that receives a loaded bitmap wrapped as a drawable.
 */
package com.mivorio.dev510348.app502658;

import android.graphics.drawable.BitmapDrawable;

public interface BitmapCallback {
    void onBitmapLoaded(BitmapDrawable bitmapDrawable);
}
