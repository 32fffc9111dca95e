package com.mivorio.dev510348.app502658;

/**
 * How a playlist was put together.
 */
public enum PlaylistKind {
    MANUAL
}
