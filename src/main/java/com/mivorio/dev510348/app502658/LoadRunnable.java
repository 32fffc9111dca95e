/*
 * Worker body for ImageLoader: it takes requests from the front of the queue, opens each url as an
 * asset, decodes it with ImageHelper, caches the bitmap by url and posts a DeliverRunnable to the
 * loader's handler. Urls that are already cached get a DeliverCachedRunnable instead.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

final class LoadRunnable implements Runnable {
    final ImageLoader loader;

    private LoadRunnable(ImageLoader loader) {
        this.loader = loader;
    }

    LoadRunnable(ImageLoader loader, byte b) {
        this(loader);
    }

    @Override
    public final void run() {
        synchronized (this) {
            while (this.loader.queue.size() > 0) {
                LoadRequest request = (LoadRequest) this.loader.queue.remove(0);
                // A null request ends the whole run, so later requests stay queued until the
                // thread is started again.
                if (request == null) {
                    String tag = ImageLoader.TAG;
                    return;
                }
                // An entry whose soft reference was cleared counts as a miss and is loaded again.
                if (!this.loader.bitmapCache.contains(request.url) || this.loader.bitmapCache.get(request.url) == null) {
                    Context context = null;
                    if (this.loader.contextRef != null) {
                        context = (Context) this.loader.contextRef.get();
                    }
                    if (context != null) {
                        try {
                            // The url is opened as an asset path; an IOException, such as one for
                            // a missing asset, is swallowed and nothing is delivered.
                            InputStream is = context.getResources().getAssets().open(request.url);
                            try {
                                Bitmap bitmap = ImageHelper.decodeBitmap(is);
                                String tag = ImageLoader.TAG;
                                String message = "Loaded: bmp " + bitmap;
                                // A failed decode caches nothing and posts nothing, so the
                                // callback is not called.
                                if (bitmap != null) {
                                    this.loader.bitmapCache.put(request.url, bitmap);
                                    this.loader.handler.post(new DeliverRunnable(this, request, new BitmapDrawable(context.getResources(), bitmap)));
                                }
                            } finally {
                                // The stream is closed in finally so that an exception during
                                // decoding does not leave it open.
                                is.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                } else {
                    this.loader.handler.post(new DeliverCachedRunnable(this, request));
                }
            }
        }
    }
}
