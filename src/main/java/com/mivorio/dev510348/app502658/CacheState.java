package com.mivorio.dev510348.app502658;

import android.content.Context;

/**
 * The state of a cached track as the screens show it: the download states the cache keeps and
 * the playback states the screens add. Each state names the status text shown for it.
 */
public enum CacheState {
    NONE(R.string.cache_state_none),
    QUEUED(R.string.cache_state_queued),
    DOWNLOADING(R.string.cache_state_downloading),
    DOWNLOADED(R.string.cache_state_downloaded),
    CANCELLED(R.string.cache_state_cancelled),
    ERROR(R.string.cache_state_error),
    READY(R.string.cache_state_ready),
    STREAMING(R.string.cache_state_streaming),
    PLAYING(R.string.cache_state_playing),
    PAUSED(R.string.cache_state_paused),
    STOPPED(R.string.cache_state_stopped);

    private final int label;

    CacheState(int label) {
        this.label = label;
    }

    public String getLabel(Context context) {
        return context.getString(label);
    }
}
