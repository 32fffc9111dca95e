/*
 * Relays cache item changes to the owning AudioCacheService: each one is broadcast, then passed to
 * the service's listener if set.
 */
package com.mivorio.dev510348.app502658;

final class AudioCacheServiceListener implements CacheListener {
    final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onItemChanged(String path, CacheState state) {
        service.broadcastStatusChange(path, state);
        if (service.listener != null)
            service.listener.onItemChanged(path, state);
    }
}
