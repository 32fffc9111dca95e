package com.mivorio.dev510348.app502658;

/**
 * The states that the service's state field takes.
 */
enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
