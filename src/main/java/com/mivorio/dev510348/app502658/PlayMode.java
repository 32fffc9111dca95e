package com.mivorio.dev510348.app502658;

/**
 * How an episode is played; the name is stored in the DEFAULT_PLAY_MODE preference. DOWNLOAD
 * fetches an episode into the cache first and plays it when the file is in.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
