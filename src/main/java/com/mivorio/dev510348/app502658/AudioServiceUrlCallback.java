/*
 * Receives the result of resolving a stream URL. A usable primary URL updates the current item and
 * starts playback; otherwise an alternative URL may be swapped in and the attempt counts as a
 * retry. On both paths a new resolve is scheduled while the retry count stays under the
 * network-dependent limit, and onResolveFinished is called.
 */
package com.mivorio.dev510348.app502658;

final class AudioServiceUrlCallback implements UrlResolverCallback {
    final AudioService service;

    AudioServiceUrlCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public void onUrlsResolved(String url, String altUrl) {
        long interval = 10000L;
        boolean isGoodNetwork = NetworkUtils.isWifiConnected(service);
        // For example, a resolve interval of 5000 ms leaves the delay at 10000, while 30000 ms is
        // used as it is.
        long resolveInterval = isGoodNetwork? AudioService.RESOLVE_INTERVAL_WIFI : AudioService.RESOLVE_INTERVAL_MOBILE;
        // never retry sooner than 10 seconds after a successful resolve
        if (resolveInterval >= 10000L)
            interval = resolveInterval;
        // Null, empty and "unspecified" in any letter case all count as no URL.
        if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url)) {
            if (service.currentItem == null || !url.equals(service.currentItem.getUri())) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = url;
                service.currentItem = builder.build();
                service.showNotification(service.buildNotification());
                service.broadcastItemChanged();
            }
            service.playResolvedStream();
        } else {
            if (altUrl != null && !"".equals(altUrl) && !"unspecified".equalsIgnoreCase(altUrl)
                    && (service.currentItem == null || !altUrl.equals(service.currentItem.getUri()))) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = altUrl;
                service.currentItem = builder.build();
                service.showNotification(service.buildNotification());
                service.broadcastItemChanged();
            }
            ++service.retryCount;
            // On failure the retry interval replaces the success delay; for example, 90000 ms is
            // cut to 60000.
            interval = isGoodNetwork? AudioService.RETRY_INTERVAL_WIFI : AudioService.RETRY_INTERVAL_MOBILE;
            // cap the retry delay at one minute
            if (interval > 60000L)
                interval = 60000L;
        }
        service.clearResolveTask();
        // retryCount only grows in this method, so once it reaches the limit no further resolve is
        // scheduled on either path.
        int maxAttempts = (isGoodNetwork? AudioService.MAX_RETRIES_WIFI : AudioService.MAX_RETRIES_MOBILE);
        if (service.retryCount < maxAttempts) {
            service.scheduleStreamResolve(service.currentItem.getTitle(), interval);
        }
        service.onResolveFinished();
    }
}
