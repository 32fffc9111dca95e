/*
 * Relays audio cache service broadcasts to one Podcast14624_Episode screen. onReceive matches the
 * intent action. For most actions it then compares the URL extra with the episode's getCurrentUrl,
 * so events for other tracks are ignored. Matching events update the status text, download menu
 * items, progress bar and saved cache state. When a download finishes and the broadcast asks for
 * autoplay, it builds a PLAY intent for the shown track and hands it to the episode to start
 * playback. All work goes through the episode's package-level fields and static helpers, on the
 * episode this receiver was built with.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast14624_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
   /**
    * The activity whose views and state this receiver changes. The activity registers the receiver
    * in onStart and unregisters it in onStop, so these callbacks arrive only while the screen is
    * started.
    */
   final Podcast14624_Episode episode;

   public Podcast14624_Episode$AudioCacheServiceReceiver(Podcast14624_Episode episode)
   {
      this.episode = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      // LOADED is matched by the filename extra rather than by a URL. Only the episode's own cache
      // file name, the one onStop asks the cache to save, triggers a menu refresh.
      if("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action))
      {
         String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
         if(filename != null && filename.equals("Podcast14624_cache.dat"))
         {
            episode.updateDownloadMenuItems();
         }
      }
      else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action))
      {
         String fileUrl = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
         // A missing or empty URL is dropped before the comparison. getCurrentUrl returns an empty
         // string when no playlist is set, so it can never match here.
         if(fileUrl != null && fileUrl.length() > 0)
         {
            if(fileUrl.equals(episode.getCurrentUrl()))
            {
               episode.updateDownloadMenuItems();
            }
         }
      }
      else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action))
      {
         String fileUrl = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
         if(fileUrl != null && fileUrl.length() > 0)
         {
            if(fileUrl.equals(episode.getCurrentUrl()))
            {
               episode.showStatusText(context.getString(R.string.status_deleted));
               // The delayed task is posted on the episode's handler. The deleted status text
               // stays visible for the 4500 ms delay before the task runs.
               if(episode.handler != null)
               {
                  episode.handler.postDelayed(new CacheReceiverUpdateTask(this), 4500);
               }
               // The toast uses the episode as its context, because the receiver's own context
               // parameter is only used for string lookups.
               Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
         }
      }
      else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action))
      {
         String fileUrl = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
         if(fileUrl != null && fileUrl.length() > 0)
         {
            if(fileUrl.equals(episode.getCurrentUrl()))
            {
               Podcast14624_Episode.updateStatus(episode, CacheState.CANCELLED);
               episode.updateDownloadMenuItems();
            }
         }
      }
      else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action))
      {
         String fileUrl = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
         if(fileUrl != null && fileUrl.length() > 0)
         {
            if(fileUrl.equals(episode.getCurrentUrl()))
            {
               String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
               // A non-empty error message is shown formatted through the error_message string.
               // Otherwise the generic ERROR state label is shown. In both cases the menu items
               // are refreshed afterwards.
               if(errorMessage != null && errorMessage.length() > 0)
               {
                  episode.showStatusText(context.getString(R.string.error_message, errorMessage));
               }
               else
               {
                  Podcast14624_Episode.updateStatus(episode, CacheState.ERROR);
               }
               episode.updateDownloadMenuItems();
            }
         }
      }
      else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
      {
         // DOWNLOADED and ALREADY_IN_CACHE share this branch: either way the file is now local, so
         // the progress bar is hidden before the state is chosen.
         String fileUrl = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
         if(fileUrl != null && fileUrl.length() > 0)
         {
            if(fileUrl.equals(episode.getCurrentUrl()))
            {
               Podcast14624_Episode.hideDownloadProgress(episode);
               episode.updateDownloadMenuItems();
               // AUTOPLAY defaults to false when the extra is absent, so a plain download ends in
               // the DOWNLOADED state and no playback starts.
               boolean autoplay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
               if(autoplay)
               {
                  // The PLAY intent uses player type 2. The activity binds with that same type,
                  // and AudioServiceReceiver only applies state changes that carry it.
                  Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                  Podcast14624_Episode.updateStatus(episode, CacheState.PLAYING);
                  // saveItemState stores the service's current position together with the state
                  // when the audio service is bound, and only the state otherwise.
                  Podcast14624_Episode.saveItemState(episode, fileUrl, CacheState.PLAYING);
                  // The shown track index is sent, not the index of the URL, because the URL was
                  // already checked to equal the shown track's URL.
                  playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", episode.currentTrackIndex);
                  playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                  Podcast14624_Episode.sendPlayIntent(episode, playIntent);
               }
               else
               {
                  Podcast14624_Episode.updateStatus(episode, CacheState.DOWNLOADED);
                  Podcast14624_Episode.saveItemState(episode, fileUrl, CacheState.DOWNLOADED);
               }
            }
         }
      }
      else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action))
      {
         // STATUS_CHANGE carries its URL in the FILE extra rather than FROM_URI.
         String fileUrl = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
         if(fileUrl != null && fileUrl.length() > 0)
         {
            if(fileUrl.equals(episode.getCurrentUrl()))
            {
               String statusString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
               // A null status string is skipped. CacheState.valueOf throws
               // IllegalArgumentException for a name that matches no constant.
               if(statusString != null)
               {
                  CacheState status = CacheState.valueOf(statusString);
                  Podcast14624_Episode.updateStatus(episode, status);
                  episode.updateDownloadMenuItems();
               }
            }
         }
      }
   }
}
