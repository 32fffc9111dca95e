/*
 * Deferred call to the service's refreshStreamInfo for the captured stream name, ready to post to
 * a handler.
 */
package com.mivorio.dev510348.app502658;

final class StreamInfoRefreshRunnable implements Runnable {
    final AudioService service;
    final String name;

    StreamInfoRefreshRunnable(AudioService service, String name) {
        this.service = service;
        this.name = name;
    }
    @Override
    public void run() {
        service.refreshStreamInfo(name);
    }
}
