/*
 * Cache contract that maps a string key to a bitmap and can test whether a key is present.
 */
package com.mivorio.dev510348.app502658;

import android.graphics.Bitmap;

public interface BitmapCache {
    Bitmap get(String str);

    void put(String str, Bitmap bitmap);

    boolean contains(String str);
}
