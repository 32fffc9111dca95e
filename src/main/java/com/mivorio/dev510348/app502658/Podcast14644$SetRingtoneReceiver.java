/*
 * Listens for the ringtone service's completion and error broadcasts for the list activity, which
 * registers it in onStart and removes it in onStop; neither action changes any state.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14644$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast14644 activity;

    public Podcast14644$SetRingtoneReceiver(Podcast14644 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
