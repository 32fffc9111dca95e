/*
 * Runs a task over and over on a Handler, every delay milliseconds (500 by default), until stop is
 * called.
 */
package com.mivorio.dev510348.app502658;

import android.os.Handler;

public final class RepeatingTask {
    Runnable task;
    Runnable repeatingTask;
    private boolean scheduled;
    int delay = 500;

    Handler handler;

    public RepeatingTask(Runnable task) {
        if (task != null) {
            this.task = task;
            repeatingTask = new RepeatingTaskRunnable(this);
        }
        // The Handler binds to the looper of the thread that builds this object, so the task runs
        // on that thread.
        handler = new Handler();
    }
    public void start() {
        // The scheduled flag keeps a second start from queuing a parallel chain.
        if (!scheduled) {
            handler.postDelayed(repeatingTask, delay);
            scheduled = true;
        }
    }
    public void stop() {
        handler.removeCallbacks(repeatingTask);
        scheduled = false;
    }
}
