package com.mivorio.dev510348.app502658;

/**
 * Receives the stream information that a StreamInfoTask fetched, or StreamInfo.empty().
 */
public interface StreamInfoListener {
    void onStreamInfo(StreamInfo streamInfo);
}
