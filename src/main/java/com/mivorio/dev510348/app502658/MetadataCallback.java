package com.mivorio.dev510348.app502658;

/**
 * Receives the stream information that a DownloadTask fetched, or StreamInfo.empty().
 */
public interface MetadataCallback {
    void onStreamInfo(StreamInfo streamInfo);
}
