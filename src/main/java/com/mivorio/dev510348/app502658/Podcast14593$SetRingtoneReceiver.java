/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Podcast14593 activity,
 * which registers it in onStart and unregisters it in onStop; both actions are matched but change
 * nothing on the activity.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14593$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast14593 activity;

    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action)) {
        }
    }

    public Podcast14593$SetRingtoneReceiver(Podcast14593 podcast) {
        super();
        activity = podcast;
    }
}
