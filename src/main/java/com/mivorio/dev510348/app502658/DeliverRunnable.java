/*
 * Posted to the loader's handler after a fresh decode, carrying the drawable so the callback runs
 * on the handler's thread; a request without a callback is skipped.
 */
package com.mivorio.dev510348.app502658;

import android.graphics.drawable.BitmapDrawable;

final class DeliverRunnable implements Runnable {
    final BitmapDrawable drawable;
    final LoadRunnable loader;
    final LoadRequest request;

    DeliverRunnable(LoadRunnable loader, LoadRequest request, BitmapDrawable bitmapDrawable) {
        this.loader = loader;
        this.request = request;
        this.drawable = bitmapDrawable;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onBitmapLoaded(this.drawable);
        }
    }
}
