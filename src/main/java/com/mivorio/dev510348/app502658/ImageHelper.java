package com.mivorio.dev510348.app502658;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
}
