/*
 * Receives the ringtone service's success and error broadcasts for the list screen, which
 * registers it in onStart and unregisters it in onStop; the two actions are told apart by their
 * names.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver subclass which receives ringtone-related updates from
 * the SetRingtoneService.
 *
 */
public class Podcast14625$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Screen that registered this receiver, set once in the constructor.
     */
    final Podcast14625 activity;

    public Podcast14625$SetRingtoneReceiver(Podcast14625 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();

        if ("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action)) {
            
        } else if ("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action)) {
            
        }
    }
}
