/*
 * Puts the URL from a track metadata lookup into the service's current item, then refreshes the
 * notification and broadcasts the change.
 */
package com.mivorio.dev510348.app502658;

final class AudioServiceSelectionCallback implements TrackMetadataListener {
    final AudioService service;

    AudioServiceSelectionCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public void onTrackMetadata(TrackMetadata trackMetadata) {
        // Null or the shared empty instance means nothing was found, and the current item stays as
        // it is.
        if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
            String url = trackMetadata.getUrl();
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.url = url;
            service.currentItem = builder.build();
            service.showNotification(service.buildNotification());
            service.broadcastItemChanged();
        }
        // Runs on every outcome, so the service always learns that the lookup has ended.
        service.onTrackMetadataFinished();
    }
}
