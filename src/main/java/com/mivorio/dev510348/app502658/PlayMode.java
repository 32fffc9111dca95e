package com.mivorio.dev510348.app502658;

/**
 * How an episode is played; the name is stored in the DEFAULT_PLAY_MODE preference.
 */
public enum PlayMode {
    STREAM
}
