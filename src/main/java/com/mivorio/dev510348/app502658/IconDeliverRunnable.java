/*
 * Carries a freshly loaded drawable to the request's target on the handler's thread;
 * IconLoadRunnable posts it after caching the drawable, and a null target is skipped.
 */
package com.mivorio.dev510348.app502658;

import android.graphics.drawable.Drawable;

final class IconDeliverRunnable implements Runnable {
    final IconLoadRunnable loader;
    final IconRequest request;
    final Drawable drawable;

    IconDeliverRunnable(IconLoadRunnable loader, IconRequest request, Drawable drawable) {
        this.loader = loader;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.target != null) {
            this.request.target.onDrawable(this.drawable);
        }
    }
}
