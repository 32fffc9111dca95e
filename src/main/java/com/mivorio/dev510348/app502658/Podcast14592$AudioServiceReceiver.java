/*
 * Mirrors the audio player service's broadcasts into the activity's views while the activity's
 * playlist is the one the service plays. A state change redraws the list rows, a position change
 * moves the seek bar and the elapsed time label, and an error replaces the track title. The
 * activity registers it in onStart and removes it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A BroadcastReceiver that gets information about playback state changes.
 */
public class Podcast14592$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast14592 podcast;

    public Podcast14592$AudioServiceReceiver(final Podcast14592 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        // Broadcasts about another playlist would mark the wrong rows, so every broadcast is
        // dropped unless this playlist is the service's.
        if (!podcast.isCurrentPlaylistPlaying()) {
            return;
        }
        if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(intentAction)) {
            intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
            intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);

            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(intentAction)) {
            // The activity nulls its seek bar in onStop; while it is null, position updates are
            // skipped, the time label included.
            if (podcast.seekBar != null) {
                final int position = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                podcast.seekBar.setProgress(position);
                // The label is looked up lazily and cached in the shared field that setCurrentTime
                // also uses.
                if (null == podcast.timeCurrentView) {
                    podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
                }
                if (null != podcast.timeCurrentView) {
                    podcast.timeCurrentView.setText(TimeFormatter.formatMillis(position));
                }
            }
        } else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(intentAction)) {
            final String errorMessage;
            errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
            if (null != errorMessage) {
                // setTrackTitle also stores the text as the status text, which the activity saves,
                // so the error message is shown again after recreation.
                podcast.setTrackTitle(errorMessage);
            }
        }
    }
}
