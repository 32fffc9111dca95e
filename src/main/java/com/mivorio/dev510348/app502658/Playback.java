/*
 * Stoppable playback that can also report whether it is active.
 */
package com.mivorio.dev510348.app502658;

public interface Playback extends Stoppable {
    void stop();

    boolean isActive();
}
