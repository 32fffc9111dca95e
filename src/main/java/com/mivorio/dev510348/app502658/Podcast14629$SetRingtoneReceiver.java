/*
 * Receives the ringtone service's result broadcasts for the podcast list activity, which registers
 * it in onStart and unregisters it in onStop; its handler only compares the action with the set
 * and error actions.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14629$SetRingtoneReceiver extends BroadcastReceiver {
   final Podcast14629 activity;

   public Podcast14629$SetRingtoneReceiver(Podcast14629 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action);
      }

   }
}
