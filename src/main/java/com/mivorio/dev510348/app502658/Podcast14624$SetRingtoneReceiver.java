/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the podcast list screen,
 * which creates it with itself, registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14624$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast14624 activity;
	
	public Podcast14624$SetRingtoneReceiver(final Podcast14624 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
