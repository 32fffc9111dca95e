package com.mivorio.dev510348.app502658;

/**
 * What the current player can do; a live stream cannot seek.
 */
public enum PlayerCapability {
    SEEK_TO
}
