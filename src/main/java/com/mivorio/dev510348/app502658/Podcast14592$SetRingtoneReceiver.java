/*
 * Receives the ringtone service's result broadcasts, registered by the activity in onStart for the
 * RINGTONE_SET and ERROR actions and removed in onStop; onReceive only compares the action with
 * those names and leaves the activity and its views unchanged.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver for the results of setting ringtones.
 */
public class Podcast14592$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The owning activity, fixed at construction.
     */
    final Podcast14592 podcast;

    public Podcast14592$SetRingtoneReceiver(final Podcast14592 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if (!"com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
            "com.mivorio.dev510348.app502658.SetRingtoneService.ERROR".equals(intentAction);
        }
    }
}
