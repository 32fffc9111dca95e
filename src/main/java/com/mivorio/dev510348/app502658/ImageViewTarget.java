package com.mivorio.dev510348.app502658;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Sets a loaded drawable on an <strong>ImageView</strong> held by a soft reference, but only while the
 * view is still alive and its tag still matches the requested id.
 */
public final class ImageViewTarget implements DrawableTarget {
    /**
     * Soft, so a pending load does not keep the view from being collected under memory pressure.
     */
    private final SoftReference viewRef;
    private final int tagId;

    public ImageViewTarget(ImageView view, int tagId) {
        this.viewRef = new SoftReference(view);
        this.tagId = tagId;
    }

    @Override
    public final void onDrawable(Drawable bitmapDrawable) {
        ImageView iv = (ImageView) this.viewRef.get();
        if (iv != null) {
            Object tagObject = iv.getTag();
            // The tag must still be the Integer id this target was made for, so a view since
            // reused for another id keeps its image. Clearing the tag makes later deliveries for
            // the same id be ignored.
            if (tagObject != null && (tagObject instanceof Integer) && ((Integer) tagObject).intValue() == this.tagId) {
                iv.setTag(null);
                iv.setImageDrawable(bitmapDrawable);
            }
        }
    }
}
