/*
 * Receives the two SetRingtoneService result actions that Podcast14591 registers in onStart, and
 * holds the activity passed to its constructor; neither branch of onReceive changes any state.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14591$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Podcast14591 activity;

  public Podcast14591$SetRingtoneReceiver(Podcast14591 podcast)
  {
    activity = podcast;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action))
    {
    } else if ("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action))
    {
      
    }
  }
}
