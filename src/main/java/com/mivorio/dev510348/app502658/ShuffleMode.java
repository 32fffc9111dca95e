package com.mivorio.dev510348.app502658;

/**
 * The order a playlist plays in (the screens also call it PlayOrder).
 */
public enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
