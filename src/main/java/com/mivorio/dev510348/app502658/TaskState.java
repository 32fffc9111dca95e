package com.mivorio.dev510348.app502658;

/**
 * The state of a playlist store or expander task: pending until it starts, running, then
 * finished or failed; a manager may set it cancelled from another thread.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
