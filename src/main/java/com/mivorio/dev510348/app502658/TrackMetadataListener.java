package com.mivorio.dev510348.app502658;

/**
 * Receives the tags that a MetadataTask or AudioFileLoadTask read, or TrackMetadata.empty().
 */
public interface TrackMetadataListener {
    void onTrackMetadata(TrackMetadata trackMetadata);
}
