/*
 * Relays audio service broadcasts to the Podcast14593 activity while its playlist is the one the
 * service plays. State changes redraw the list rows, position changes move the seek bar and time
 * text, and errors replace the status text. While isPlaylistActive is false, each broadcast is
 * ignored.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast14593$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The owning activity; the receiver reads its seekBar and list adapter on each broadcast it
     * accepts.
     */
    final Podcast14593 activity;

    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        BaseAdapter adapter = null;

        // isPlaylistActive needs a bound service whose playlist matches the activity's, so nothing
        // happens before binding or while another playlist plays.
        if (!activity.isPlaylistActive())
            return;

        if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
            adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
            // onStop sets seekBar to null, so position updates are skipped until the seek bar is
            // set again.
            if (activity.seekBar != null) {
                int seekPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0); //$NON-NLS-1$
                activity.seekBar.setProgress(seekPosition);
                // The same millisecond value sets the seek bar progress and, formatted by
                // TimeFormatter, the current time text.
                activity.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
            }
        }
        else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        }
        else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
        }
        else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
            // The error message replaces the text in the track title view; when the message is
            // missing, the title stays as it is.
            if (errorMessage != null) {
                activity.setStatusText(errorMessage);
            }
        }
    }

    public Podcast14593$AudioServiceReceiver(Podcast14593 podcast) {
        super();
        activity = podcast;
    }
}
