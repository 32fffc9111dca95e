package com.mivorio.dev510348.app502658;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Image decoding and loading shared by the screens.
 */
public final class ImageHelper {

    private ImageHelper() {
    }

    /** The whole image in the stream, or null when it holds none. */
    public static Bitmap decodeBitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /** Shows a drawable resource, such as a screen's background image, in the view. */
    public static void loadImage(ImageView view, Resources resources, int resId) {
        view.setImageDrawable(resources.getDrawable(resId));
    }
}
