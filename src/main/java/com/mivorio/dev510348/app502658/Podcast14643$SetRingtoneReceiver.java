/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the list activity.
 * onReceive reads the action and compares it with both actions, but it changes no activity state
 * and shows nothing for either one.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14643$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast14643 activity;

    public Podcast14643$SetRingtoneReceiver(Podcast14643 mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String broadcastName = intent.getAction();
        if (!"com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(broadcastName)) {
            "com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(broadcastName);
        }
    }
}
