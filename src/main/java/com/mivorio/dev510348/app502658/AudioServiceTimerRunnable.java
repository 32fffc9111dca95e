/*
 * Runnable that hands each timer tick to the service's handleTimerTick, so the tick can be posted
 * to a handler.
 */
package com.mivorio.dev510348.app502658;

final class AudioServiceTimerRunnable implements Runnable {
    final AudioService service;

    AudioServiceTimerRunnable(AudioService service) {
        this.service = service;
    }
    @Override
    public void run() {
        service.handleTimerTick();
    }
}
