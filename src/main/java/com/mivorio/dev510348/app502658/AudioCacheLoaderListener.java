/*
 * Sends each cache item change to the cache service held by the wrapped receiver: first as a
 * status broadcast, then to the service's listener if one is set.
 */
package com.mivorio.dev510348.app502658;

final class AudioCacheLoaderListener implements CacheListener {
    private final AudioCacheService$AudioCacheLoaderReceiver receiver;

    AudioCacheLoaderListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onItemChanged(String path, CacheState state) {
        receiver.service.broadcastStatusChange(path, state);
        if (receiver.service.listener != null)
            receiver.service.listener.onItemChanged(path, state);
    }
}
