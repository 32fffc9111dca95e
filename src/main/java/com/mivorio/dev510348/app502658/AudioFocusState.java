package com.mivorio.dev510348.app502658;

/**
 * Tracks whether playback may continue, and at what volume, given the current focus.
 */
enum AudioFocusState {
    NoFocusNoDuck,   // we don't have audio focus, and can't duck
    NoFocusCanDuck,  // we don't have focus, but can play at a low volume ("ducking")
    Focused          // we have full audio focus
}
