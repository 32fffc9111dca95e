/*
 * Keeps an AudioService's reference to the bound AudioCacheService in step with the binding. A
 * connection unwraps the binder and sets the flag, and a disconnection clears both.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final AudioService owner;

    AudioCacheServiceConnection(AudioService owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ServiceBinder.
        owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        owner.cacheServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.cacheServiceBound = false;
        owner.cacheService = null;
    }
}
