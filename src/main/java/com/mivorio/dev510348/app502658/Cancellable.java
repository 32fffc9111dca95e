/*
 * Something that can be cancelled, optionally interrupting work already running.
 */
package com.mivorio.dev510348.app502658;

public interface Cancellable {

    boolean cancel(boolean mayInterruptIfRunning);
}
