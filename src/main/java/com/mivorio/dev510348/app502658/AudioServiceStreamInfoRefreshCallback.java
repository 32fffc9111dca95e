/*
 * Handles a periodic stream info refresh. A new stream URL replaces the current item's URL, and
 * the next refresh is scheduled at an interval chosen by whether Wi-Fi is connected. With no URL,
 * the service falls back to resolving the stream again by the playlist's current title.
 */
package com.mivorio.dev510348.app502658;

final class AudioServiceStreamInfoRefreshCallback implements StreamInfoListener {
    final AudioService service;

    AudioServiceStreamInfoRefreshCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        // The finished task is cleared first, before a new refresh may be scheduled below.
        service.clearStreamInfoTask();
        String url = streamInfo != null && streamInfo != StreamInfo.empty() ? streamInfo.getStreamUrl() : null;
        if (url != null && !"".equals(url)) {
            // Only a URL that differs from the current item's causes a rebuild, a notification and
            // a broadcast.
            if (service.currentItem == null || !url.equals(service.currentItem.getUri())) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = url;
                service.currentItem = builder.build();
                service.showNotification(service.buildNotification());
                service.broadcastItemChanged();
            }
            long interval = NetworkUtils.isWifiConnected(service)?
                    AudioService.STREAM_INFO_INTERVAL_WIFI : AudioService.STREAM_INFO_INTERVAL_MOBILE;
            service.scheduleStreamInfoRefresh(service.currentItem.getTitle(), interval);
        } else {
            if (service.playlist != null)
                service.resolveStream(service.playlist.getCurrentTitle());
        }
    }
}
