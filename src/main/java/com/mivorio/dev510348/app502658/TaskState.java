package com.mivorio.dev510348.app502658;

/**
 * The state of a playlist store task.
 */
public enum TaskState {
    CANCELLED
}
