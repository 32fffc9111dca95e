package com.mivorio.dev510348.app502658;

/**
 * Why the playlist moves to another track: a user action, or the end of the current track.
 */
public enum AdvanceReason {
    MANUAL,
    COMPLETED
}
