/*
 * Posted when the requested icon is already cached; it fetches the drawable from the owner's cache
 * when it runs and passes it to the target, and does nothing if the cache then returns null.
 */
package com.mivorio.dev510348.app502658;

import android.graphics.drawable.Drawable;

final class IconCachedDeliverRunnable implements Runnable {
    final IconLoadRunnable loader;
    final IconRequest request;

    IconCachedDeliverRunnable(IconLoadRunnable loader, IconRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.target != null) {
            Drawable d = this.loader.owner.cache.get(this.request.iconId);
            if (d != null) {
                this.request.target.onDrawable(d);
            }
        }
    }
}
