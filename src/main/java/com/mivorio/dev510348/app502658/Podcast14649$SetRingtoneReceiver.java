/*
 * Matches the ringtone service's two result actions for the activity that registers it in onStart;
 * neither match changes any state or shows anything.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14649$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Podcast14649 activity;
	
	public Podcast14649$SetRingtoneReceiver(Podcast14649 activity) {
		super();
		this.activity = activity;
		return;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action)) {
		}
		return;
	}
}
