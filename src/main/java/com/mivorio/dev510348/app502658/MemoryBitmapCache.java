/*
 * String-keyed bitmap cache backed by a HashMap of soft references, so the garbage collector may
 * clear a bitmap while its key stays in the map.
 */
package com.mivorio.dev510348.app502658;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryBitmapCache implements BitmapCache {
    private final HashMap map = new HashMap();

    @Override
    public final Bitmap get(String url) {
        // Returns null once the bitmap was cleared, even though contains still reports the key;
        // the loaders check both.
        return (Bitmap) ((SoftReference) this.map.get(url)).get();
    }

    @Override
    public final void put(String url, Bitmap bitmap) {
        this.map.put(url, new SoftReference(bitmap));
    }

    @Override
    public final boolean contains(String url) {
        return this.map.containsKey(url);
    }
}
