/*
 * Receives the ringtone service's success and error broadcasts for the podcast list screen; both
 * branches are empty, so neither outcome changes the screen. The activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for SetRingtoneService broadcasts
 */
public class Podcast14648$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast14648 podcast;
    public Podcast14648$SetRingtoneReceiver(Podcast14648 paramPodcast14648)
    {
        super();
        podcast = paramPodcast14648;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action)) {
            //Nothing to do
        } else if ("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action)) {
            //Nothing to do
        }
    }
}
