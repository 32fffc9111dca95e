/*
 * One queued image load: an asset path, also used as the cache key, plus the callback for the
 * result.
 */
package com.mivorio.dev510348.app502658;

final class LoadRequest {
    final ImageLoader loader;
    final BitmapCallback callback;
    final String url;

    public LoadRequest(ImageLoader loader, String url, BitmapCallback callback) {
        this.loader = loader;
        this.url = url;
        this.callback = callback;
    }
}
