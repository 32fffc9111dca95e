/*
 * Reacts to the audio cache service's broadcasts for the podcast list activity it is built with.
 * Status changes redraw the list. A finished or already-cached download of a track in the
 * activity's playlist starts playback at that track when the request asked for autoplay. Deletions
 * of playlist tracks and non-empty error messages become toasts, and a reload of this podcast's
 * cache file restarts the activity's cache refresh task. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14629$AudioCacheServiceReceiver extends BroadcastReceiver {
   /**
    * The activity whose playlist, audio service, list adapter and cache refresh task the branches
    * below read and replace.
    */
   final Podcast14629 activity;

   public Podcast14629$AudioCacheServiceReceiver(Podcast14629 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      final Podcast14629 activity = this.activity;
      final String action = intent.getAction();
      if("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
         // Redrawing lets the rows pick up the changed download state; nothing happens before the
         // activity has an adapter.
         BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
         String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
         // A missing or empty uri ends handling here, as does a uri the playlist does not contain,
         // which indexOfUri reports as -1.
         if(uri != null && uri.length() > 0) {
            int position = -1;
            if(this.activity.playlist != null) {
               position = this.activity.playlist.indexOfUri(uri);
            }

            if(position != -1) {
               boolean isAutoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
               Intent startIntent;
               // Only requests made with autoplay start playback: the activity's download-and-play
               // entry sets AUTOPLAY to true and the plain download entry sets it to false.
               if(isAutoPlay) {
                  // The bound service gets this playlist first so the track index in the play
                  // intent points into it; with no service bound the intent is still sent and
                  // startAudioService binds afterwards.
                  if(this.activity.audioService != null) {
                     this.activity.audioService.setPlaylist(this.activity.playlist);
                     this.activity.audioService.syncPlaylist();
                     this.activity.audioService.setActive(true);
                  }

                  startIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, this.activity, AudioService.class);
                  startIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", position);
                  startIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                  this.activity.startService(startIntent);
                  this.activity.startAudioService();
               }
            }
         }
      } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
         String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
         if(filename != null && filename.length() > 0) {
            if(this.activity.playlist != null && this.activity.playlist.indexOfUri(filename) != -1) {
               Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
         }
      } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
         String filename1 = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
         // The cache service is shared, so loads of any other file are ignored; an older refresh
         // task is cancelled first so only one runs at a time.
         if(filename1 != null && filename1.equals("Podcast14629_cache.dat")) {
            if(this.activity.cacheLoadTask != null) {
               this.activity.cacheLoadTask.cancel(true);
            }
            this.activity.cacheLoadTask = new CacheRefreshTask3(this.activity);
            if(this.activity.cacheLoadTask != null) {
               this.activity.cacheLoadTask.execute(new Void[0]);
            }

            BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            if(listAdapter != null) {
               listAdapter.notifyDataSetChanged();
            }
         }
      } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
         ;
      } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
         String message = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
         if(message != null && message.length() > 0) {
            // Null or empty messages show nothing.
            Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
         }
      }

   }
}
