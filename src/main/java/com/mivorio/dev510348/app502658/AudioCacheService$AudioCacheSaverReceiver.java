/*
 * Handles the results of a save started by AudioCacheService.startSaving. A SAVED, CANCELLED or
 * ERROR broadcast counts only when its file name matches savingFileName. Each accepted result is
 * re-broadcast, clears the saving flag and name, and then starts loading pendingFileName if one is
 * set. This is the second half of switchTo, which saves the current cache before the new one is
 * loaded.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String filename;
        if("com.mivorio.dev510348.app502658.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            // Example: with a.dat loaded, switchTo("b.dat") sets pending to b.dat and saves a.dat;
            // this branch then calls startLoading("b.dat") and clears the pending name.
            if(filename != null && filename.equals(service.savingFileName)) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFileName = "";
                if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoading(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if("com.mivorio.dev510348.app502658.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            if(filename != null && filename.equals(service.savingFileName)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFileName = "";
                // A cancelled or failed save still moves on to the pending file, so a switch is
                // not held up by a save that did not finish.
                if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoading(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if("com.mivorio.dev510348.app502658.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            if(filename != null && filename.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoading(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }

    }
}
