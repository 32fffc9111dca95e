/*
 * Receives audio focus changes; onFocusLost says whether playback may duck.
 */
package com.mivorio.dev510348.app502658;

public interface AudioFocusCallback {
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
