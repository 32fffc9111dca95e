/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the podcast list activity.
 * The activity creates and registers this receiver in onStart, unregisters it in onStop, and
 * starts that service from setAsRingtone.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14628$SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast14628 activity;

        public Podcast14628$SetRingtoneReceiver(Podcast14628 activity) {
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
