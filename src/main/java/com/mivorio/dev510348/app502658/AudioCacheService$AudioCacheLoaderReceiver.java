/*
 * Handles the results of a cache load started by AudioCacheService.startLoading. A LOADED,
 * CANCELLED or ERROR broadcast counts only when its file name matches the service's
 * loadingFileName, so late results for an earlier request are dropped. Each accepted result is
 * re-broadcast by the service and then clears the loading flag and name, which lets a later
 * startLoading for the same file go ahead.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * The receiver reads and writes the service's package-private loading fields directly through
     * this reference.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String filename;
        if("com.mivorio.dev510348.app502658.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFileName)) {
                service.loadedFileName = filename;
                // The loaded map replaces the service's cache, and loadedFileName now names it;
                // switchTo and onDestroy save that name back.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.AUDIO_CACHE");
                if(filename.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }

                service.cache.addListener(new AudioCacheLoaderListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if("com.mivorio.dev510348.app502658.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if("com.mivorio.dev510348.app502658.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            if(filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }

    }
}
