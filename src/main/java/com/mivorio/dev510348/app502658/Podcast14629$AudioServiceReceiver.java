/*
 * Passes audio service broadcasts to the podcast list activity, but only while the service holds
 * the activity's playlist; broadcasts about any other playlist are dropped whole. State changes
 * redraw the list, position updates move the seek bar and the elapsed-time label, and error
 * messages replace the status text.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast14629$AudioServiceReceiver extends BroadcastReceiver {
   final Podcast14629 activity;

   public Podcast14629$AudioServiceReceiver(Podcast14629 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      // isCurrentPlaylistPlaying is true whatever the player state, so paused or stopped updates
      // for this playlist still pass.
      if(this.activity.isCurrentPlaylistPlaying()) {
         if("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
            BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            if(listAdapter != null) {
               listAdapter.notifyDataSetChanged();
            }
         } else if("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               // A missing extra reads as 0, which puts the bar and the label back at the start.
               int position = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               String label = TimeFormatter.formatMillis(position);
               // The label view is looked up once and kept; position updates are skipped entirely
               // when no seek bar is attached.
               if(this.activity.currentTimeView == null) {
                  this.activity.currentTimeView = (TextView)this.activity.findViewById(R.id.time_current);
               }

               if(this.activity.currentTimeView != null) {
                  this.activity.currentTimeView.setText(label);
               }
            }
         } else if("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            ;
         } else if("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
            ;
         } else if("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
            if(message != null) {
               // setStatusText also stores the message, so onSaveInstanceState carries it across
               // recreation.
               this.activity.setStatusText(message);
            }
         }

      }
   }
}
