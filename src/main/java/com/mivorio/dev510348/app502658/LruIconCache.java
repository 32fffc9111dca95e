/*
 * IconCache backed by Picasso's LruCache. Icons are stored as bitmaps under the decimal string of
 * their index and are rebuilt as BitmapDrawables with the context's resources on read. A drawable
 * that is not a BitmapDrawable is first drawn into a new bitmap.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
    private final LruCache lruCache;
    private WeakReference contextRef = null;

    public LruIconCache(Context context) {
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable get(int iconId) {
        Context context;
        Bitmap bitmap = this.lruCache.get(Integer.toString(iconId));
        Resources resources = null;
        // The context is held weakly, so once it is collected get returns null even for cached
        // bitmaps.
        if (!(this.contextRef == null || (context = (Context) this.contextRef.get()) == null)) {
            resources = context.getResources();
        }
        if (bitmap == null || resources == null) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }

    @Override
    public final void put(int iconId, Drawable d) {
        int w;
        int h;
        Bitmap bitmap;
        if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else {
            // Non-positive intrinsic sizes, such as -1 for a ColorDrawable, are raised to 1
            // because Bitmap.createBitmap rejects zero or negative dimensions; a -1 by 48 drawable
            // becomes a 1 by 48 bitmap.
            int w2 = d.getIntrinsicWidth();
            if (w2 <= 0) {
                w = 1;
            } else {
                w = w2;
            }
            int h2 = d.getIntrinsicHeight();
            if (h2 <= 0) {
                h = 1;
            } else {
                h = h2;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set to the whole canvas so that the drawable fills the new bitmap.
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        if (bitmap != null) {
            this.lruCache.set(Integer.toString(iconId), bitmap);
        }
    }

    @Override
    public final boolean contains(int iconId) {
        // Presence is decided by a lookup, so an evicted entry counts as absent.
        return this.lruCache.get(Integer.toString(iconId)) != null;
    }
}
