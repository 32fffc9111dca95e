/*
 * Posted by LoadRunnable when a request's url is already cached; it reads the bitmap from the
 * image loader's cache when it runs and hands it to the request's callback.
 */
package com.mivorio.dev510348.app502658;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverCachedRunnable implements Runnable {
    final LoadRunnable loader;
    final LoadRequest request;

    DeliverCachedRunnable(LoadRunnable loader, LoadRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            // The bitmap is looked up again here rather than passed in, so if the cache returns
            // null at this point the callback is not called at all.
            Bitmap bitmap = this.loader.loader.bitmapCache.get(this.request.url);
            if (bitmap != null) {
                this.request.callback.onBitmapLoaded(new BitmapDrawable(bitmap));
            }
        }
    }
}
