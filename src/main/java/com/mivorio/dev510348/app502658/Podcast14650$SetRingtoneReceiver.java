package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered so SetRingtoneService results reach the activity. Both the success and the error
 * broadcast are received and ignored.
 */
public class Podcast14650$SetRingtoneReceiver extends BroadcastReceiver
{
	public Podcast14650$SetRingtoneReceiver(Podcast14650 activity)
	{
		super();
		this.activity = activity;
	}

	final Podcast14650 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to do when the ringtone has been set.
		}
		else if ("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to do when setting the ringtone failed.
		}
	}
}
