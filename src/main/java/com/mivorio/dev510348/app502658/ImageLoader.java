/*
 * Loads images from asset paths on a worker thread and caches bitmaps by path. load returns a
 * drawable at once on a cache hit; otherwise it queues a LoadRequest, starts the LoadRunnable
 * thread if needed and returns null, and the result later reaches the callback through the
 * handler.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImageLoader {
    static final String TAG = ImageLoader.class.getName();
    final Handler handler = new Handler();
    private final LoadRunnable loadRunnable = new LoadRunnable(this, (byte) 0);
    WeakReference contextRef = null;
    final ArrayList queue;
    final BitmapCache bitmapCache;
    private Thread loaderThread = new Thread(this.loadRunnable);

    private ImageLoader(BitmapCache bitmapCache, Context context) {
        this.bitmapCache = bitmapCache;
        this.queue = new ArrayList();
        this.contextRef = new WeakReference(context);
    }

    public static ImageLoader create(Context context) {
        return new ImageLoader(new MemoryBitmapCache(), context);
    }

    public final BitmapDrawable load(String networkUrl, BitmapCallback callback) {
        if (this.bitmapCache.contains(networkUrl)) {
            Bitmap bitmap = this.bitmapCache.get(networkUrl);
            // A key whose soft reference was cleared counts as a miss and is queued again.
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }
        this.queue.add(new LoadRequest(this, networkUrl, callback));
        // A Thread can be started only once, so a finished thread is replaced by a new one running
        // the same runnable; a thread that is still running is left to drain the queue.
        if (this.loaderThread.getState() == Thread.State.NEW) {
            this.loaderThread.start();
        } else if (this.loaderThread.getState() == Thread.State.TERMINATED) {
            this.loaderThread = new Thread(this.loadRunnable);
            this.loaderThread.start();
        }
        return null;
    }
}
