package com.mivorio.dev510348.app502658;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that AudioService and AudioCacheService hand to their clients; it gives out the
 * service itself.
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
