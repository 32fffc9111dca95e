/*
 * Mirrors FileDownloader progress into the service's cache. Each broadcast carries the source URI,
 * and only URIs that already have a cache item are touched; others are ignored. The item's state
 * is set to match the broadcast. For DOWNLOADING, DOWNLOADED and ERROR the service also
 * re-broadcasts the event under its own AudioCache actions, while CANCELLED only updates the
 * state.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fromUri;
        String toPath;
        boolean autoPlay;
        // DOWNLOADING is tested in its own if, apart from the chain below; since an intent has a
        // single action, at most one branch of this method runs.
        if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                toPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.TO_PATH");
                service.cache.putState(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }

        if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                toPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.TO_PATH");
                // The item is pinned before it is marked DOWNLOADED, so it is already pinned
                // whenever it reads as DOWNLOADED.
                service.cache.setPinned(fromUri, true);
                service.cache.putState(fromUri, CacheState.DOWNLOADED);
                // AUTOPLAY defaults to false when absent and is passed through unchanged to the
                // service's DOWNLOADED broadcast.
                autoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUri, toPath, autoPlay);
            }
        } else if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                service.cache.putState(fromUri, CacheState.CANCELLED);
            }
        } else if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                service.cache.putState(fromUri, CacheState.ERROR);
                // toPath is reused here to hold the error message. A non-empty message goes out
                // together with the URI; otherwise the generic error broadcast with an empty FILE
                // extra is sent.
                toPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                if(toPath != null && toPath.length() > 0) {
                    service.broadcastErrorMessage(fromUri, toPath);
                } else {
                    service.broadcastError();
                }
            }
        }

    }
}
