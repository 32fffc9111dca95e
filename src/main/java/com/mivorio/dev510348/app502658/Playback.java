package com.mivorio.dev510348.app502658;

/**
 * Minimal control surface: stop playback and report whether it is active.
 */
public interface Playback {
    void stop();

    boolean isActive();
}
