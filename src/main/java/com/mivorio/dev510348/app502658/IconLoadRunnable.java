/*
 * Worker body for IconArrayLoader: it takes requests in order from the front of the owner's
 * pending list, serves icons already cached through IconCachedDeliverRunnable, and otherwise loads
 * the drawable from the typed array, caches it and posts IconDeliverRunnable to the owner's
 * handler.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadRunnable implements Runnable {
    final IconArrayLoader owner;

    private IconLoadRunnable(IconArrayLoader owner) {
        this.owner = owner;
    }

    IconLoadRunnable(IconArrayLoader owner, byte b) {
        this(owner);
    }

    @Override
    public final void run() {
        // Holding this runnable's lock keeps two threads running the same runnable from draining
        // the list at the same time.
        synchronized (this) {
            while (this.owner.pendingRequests.size() > 0) {
                IconRequest request = (IconRequest) this.owner.pendingRequests.remove(0);
                // A null entry is skipped and the loop goes on with the next one.
                if (request == null) {
                    continue;
                }
                if (!this.owner.cache.contains(request.iconId) || this.owner.cache.get(request.iconId) == null) {
                    Context context = null;
                    if (this.owner.contextRef != null) {
                        context = (Context) this.owner.contextRef.get();
                    }
                    TypedArray typedArray = null;
                    if (this.owner.typedArrayRef != null) {
                        typedArray = (TypedArray) this.owner.typedArrayRef.get();
                    }
                    // When the weakly held typed array was collected, it is obtained again from
                    // the context's resources before loading.
                    if (typedArray == null && context != null) {
                        this.owner.reloadIcons(context.getResources());
                        if (this.owner.typedArrayRef != null) {
                            typedArray = (TypedArray) this.owner.typedArrayRef.get();
                        }
                    }
                    // The index must be non-negative, below 16777215 and inside the array: for an
                    // array of 16 icons, index 16 is rejected. A rejected index, a missing context
                    // or array, or a Resources.NotFoundException all leave the target without a
                    // delivery.
                    if (context != null && typedArray != null && request != null && request.iconId >= 0 && request.iconId < 16777215 && request.iconId < typedArray.length()) {
                        try {
                            Drawable drawable = typedArray.getDrawable(request.iconId);
                            if (drawable != null) {
                                this.owner.cache.put(request.iconId, drawable);
                                this.owner.handler.post(new IconDeliverRunnable(this, request, drawable));
                            }
                        } catch (Resources.NotFoundException e) {
                        }
                    }
                } else {
                    this.owner.handler.post(new IconCachedDeliverRunnable(this, request));
                }
            }
        }
    }
}
