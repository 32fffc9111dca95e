package com.mivorio.dev510348.app502658;

/**
 * What starts a playlist playing.
 */
public enum PlaylistTrigger {
    MANUAL
}
