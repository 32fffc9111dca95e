/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started, telling the two actions apart; neither branch changes the activity or shows anything.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14630$SetRingtoneReceiver extends BroadcastReceiver {	
	final Podcast14630 podcast;
	
	public Podcast14630$SetRingtoneReceiver(Podcast14630 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
