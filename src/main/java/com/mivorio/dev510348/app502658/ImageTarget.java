package com.mivorio.dev510348.app502658;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Sets a loaded bitmap on an <strong>ImageView</strong> held by a soft reference, but only while the
 * view is still alive and its tag is still the requested asset path.
 */
public final class ImageTarget implements BitmapCallback {
    private final SoftReference viewRef;
    private final String path;

    public ImageTarget(ImageView view, String path) {
        this.viewRef = new SoftReference(view);
        this.path = path;
    }

    @Override
    public final void onBitmapLoaded(BitmapDrawable bitmapDrawable) {
        ImageView iv = (ImageView) this.viewRef.get();
        // A grid cell since reused for another path keeps its image; clearing the tag makes later
        // deliveries for the same path be ignored.
        if (iv != null && this.path.equals(iv.getTag())) {
            iv.setTag(null);
            iv.setImageDrawable(bitmapDrawable);
        }
    }
}
