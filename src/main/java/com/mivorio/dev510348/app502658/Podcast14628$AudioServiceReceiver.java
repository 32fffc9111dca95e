/*
 * Applies playback-service broadcasts to the podcast list screen. State changes redraw the rows,
 * position changes move the seek bar and the elapsed-time label, and errors replace the track
 * title text. All of it is skipped unless the service is playing this activity's own playlist, so
 * broadcasts about a different playlist leave the screen alone.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast14628$AudioServiceReceiver extends BroadcastReceiver {
        final Podcast14628 activity;

        public Podcast14628$AudioServiceReceiver(Podcast14628 activity) {
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Checked before any action, because position and state broadcasts from another
                // playlist would otherwise move this screen's seek bar.
                final boolean isPlayingPlaylist = activity.isPlayingPlaylist();
                if (isPlayingPlaylist) {
                        if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
                                String newState = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
                                int newType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
                                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                                if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                }

                        } else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
                                // seekBar is cleared in onStop, so a broadcast arriving after that
                                // updates nothing.
                                if (activity.seekBar != null) {
                                        // The same millisecond value feeds both the seek bar
                                        // progress and TimeFormatter.formatMillis; a missing extra
                                        // counts as 0.
                                        final int currentPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                                        activity.seekBar.setProgress(currentPosition);

                                        // Time elapsed
                                        activity.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                                }
                        } else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        } else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
                        } else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
                                String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                                // A null message leaves the title as it was; setTrackTitle also
                                // stores the text so that onSaveInstanceState keeps it across
                                // recreation.
                                if (errorMessage != null) {
                                        activity.setTrackTitle(errorMessage);
                                }
                        }
                }
        }
}
