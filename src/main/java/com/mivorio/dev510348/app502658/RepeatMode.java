package com.mivorio.dev510348.app502658;

/**
 * How the playlist moves on when a track completes.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
