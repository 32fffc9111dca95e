package com.mivorio.dev510348.app502658;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service hands its clients: it gives them the service itself.
 */
public class ServiceBinder<S extends Service> extends Binder {
    private final S service;

    public ServiceBinder(S service) {
        this.service = service;
    }

    public S getService() {
        return service;
    }
}
