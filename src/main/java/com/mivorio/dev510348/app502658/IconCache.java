/*
 * Cache contract keyed by integer icon index, storing drawables.
 */
package com.mivorio.dev510348.app502658;

import android.graphics.drawable.Drawable;

public interface IconCache {
    Drawable get(int i);

    void put(int i, Drawable drawable);

    boolean contains(int i);
}
