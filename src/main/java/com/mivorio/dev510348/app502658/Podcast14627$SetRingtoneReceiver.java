/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started,
 * and changes nothing in the activity for either result.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14627$SetRingtoneReceiver extends BroadcastReceiver {

		final Podcast14627 podcast;

		public Podcast14627$SetRingtoneReceiver(Podcast14627 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to update
			} else if ("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to update
			}
		}
	}
