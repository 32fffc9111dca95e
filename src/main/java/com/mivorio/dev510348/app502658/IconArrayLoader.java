/*
 * Holds the state shared with IconLoadRunnable for loading icons from a resource typed array: the
 * pending request list, the icon cache, weak references to the context and the array, and the
 * handler that delivery runnables are posted to. The worker thread runs that runnable, which
 * drains pendingRequests. recycleIcons and reloadIcons let the runnable obtain a fresh typed array
 * when the weakly held one is gone.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads icon drawables from the <strong>R.array.activity_000_icons</strong> TypedArray.
 */
public final class IconArrayLoader {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the loader, so
     * deliveries run on that thread.
     */
    final Handler handler = new Handler();
    final IconLoadRunnable loaderRunnable = new IconLoadRunnable(this, (byte) 0);
    WeakReference contextRef = null;
    WeakReference typedArrayRef = null;
    /**
     * Stored so that reloadIcons can obtain the same array again.
     */
    private int iconArrayId = 0;
    Thread loaderThread = new Thread(this.loaderRunnable);
    final IconCache cache;
    final ArrayList pendingRequests;

    IconArrayLoader(IconCache cache, Context context) {
        this.cache = cache;
        this.pendingRequests = new ArrayList();
        this.iconArrayId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        // With null resources, typedArrayRef stays null and IconLoadRunnable obtains the array
        // from the weak context when it runs.
        if (resources != null) {
            this.typedArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    public final void recycleIcons() {
        if (this.typedArrayRef != null) {
            TypedArray typedArray = (TypedArray) this.typedArrayRef.get();
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * Recycles the current array first, then obtains a fresh one for the stored id; null resources
     * leave the reference unchanged.
     */
    public final void reloadIcons(Resources res) {
        recycleIcons();
        if (res != null) {
            this.typedArrayRef = new WeakReference(res.obtainTypedArray(this.iconArrayId));
        }
    }
}
