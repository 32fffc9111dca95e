/*
 * Resets and then updates the holder's target, in that order, when run.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeRefreshTask implements Runnable {
    final EpisodeHolder owner;

    EpisodeRefreshTask(EpisodeHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.target.reset();
        owner.target.update();
    }
}
