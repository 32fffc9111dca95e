/*
 * Deferred call to the service's resolveStream with the captured name, ready to post with a delay.
 */
package com.mivorio.dev510348.app502658;

final class StreamResolveRunnable implements Runnable {
    final AudioService service;
    final String name;

    StreamResolveRunnable(AudioService service, String name) {
        this.service = service;
        this.name = name;
    }
    @Override
    public void run() {
        service.resolveStream(name);
    }
}
