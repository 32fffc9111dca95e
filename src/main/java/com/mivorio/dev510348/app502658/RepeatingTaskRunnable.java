/*
 * Runs the owner's task, then reposts itself with the owner's current delay, so a changed delay
 * applies from the next cycle; a null task ends the chain.
 */
package com.mivorio.dev510348.app502658;

final class RepeatingTaskRunnable implements Runnable {
    final RepeatingTask owner;

    RepeatingTaskRunnable(RepeatingTask owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        if (this.owner.task != null) {
            this.owner.task.run();
            this.owner.handler.postDelayed(this.owner.repeatingTask, this.owner.delay);
        }
    }
}
