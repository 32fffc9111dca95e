/*
 * Applies playback broadcasts from the audio service to the podcast list screen, but only while
 * the service is playing this screen's playlist, as judged by the activity's
 * isCurrentPlaylistActive. A state change redraws the rows, a position change moves the seek bar
 * and the elapsed-time label, and an error message replaces the track title. The activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Receiver for Audio Service broadcasts
 */
public class Podcast14648$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Owning activity whose views and playlist the broadcasts update.
     */
    final Podcast14648 podcast;
    public Podcast14648$AudioServiceReceiver(Podcast14648 paramPodcast14648)
    {
        super();
        podcast = paramPodcast14648;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        //Only handle broadcasts if the audio service is playing our playlist
        if (podcast.isCurrentPlaylistActive()) {
            if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);

                //Update status if items are visible
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                // Null until the activity has set an adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
                // The activity sets this reference to null in onStop, and position updates are
                // dropped while it is null.
                if (podcast.positionSeekBar != null) {
                    // The same value drives the seek bar and, through TimeFormatter.formatMillis,
                    // the time label; it is 0 when the extra is missing.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                    podcast.positionSeekBar.setProgress(seekPosition);

                    // Found once and kept on the activity so frequent position broadcasts skip the
                    // view search.
                    if (podcast.currentTimeText == null) {
                        podcast.currentTimeText = (TextView) podcast.findViewById(R.id.time_current);
                    }
                    if (podcast.currentTimeText != null) {
                        podcast.currentTimeText.setText(TimeFormatter.formatMillis(seekPosition));
                    }
                }
            } else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                //Nothing to do
            } else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
                //Nothing to do
            } else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                // setTrackTitle also stores the text as the status text, which the activity saves
                // and restores, so the message survives recreation.
                if (errorMessage != null) {
                    podcast.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
