/*
 * Shows file download progress, cancellation and errors from file downloader broadcasts on the
 * episode screen. Each branch first checks that the FROM_URI extra equals the episode's current
 * track URL. It then updates the status text, the download progress bar and the download menu
 * items through the episode's helpers.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14624_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
   /**
    * The activity this receiver updates. It is registered in onStart and unregistered in onStop.
    */
   final Podcast14624_Episode episode;

   public Podcast14624_Episode$FileDownloaderReceiver(Podcast14624_Episode episode)
   {
      this.episode = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action))
      {
         String fileUrl = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
         if(fileUrl != null && fileUrl.length() > 0)
         {
            if(fileUrl.equals(episode.getCurrentUrl()))
            {
               // Both byte counts default to 0 when their extras are absent.
               long progress = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
               long total = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);
               // With a known total, the status shows "x of y" and the progress bar is set. With a
               // total of 0 (length unknown), only the bytes so far are shown and the bar is left
               // as it was. Example: 3 MB of 10 MB gives the x-of-y text. A stream of unknown
               // length gives only the byte count.
               if(total > 0)
               {
                  episode.showStatusText(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                  // Both byte counts go through the same toProgressValue conversion, so the int
                  // values passed to the ProgressBar keep their ratio. updateDownloadProgress
                  // hides the bar once progress reaches max.
                  int progressUnits = TimeFormatter.toProgressValue(progress);
                  int totalUnits = TimeFormatter.toProgressValue(total);
                  Podcast14624_Episode.updateDownloadProgress(episode, progressUnits, totalUnits);
               }
               else
               {
                  episode.showStatusText(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
               }
               episode.updateDownloadMenuItems();
            }
         }
      }
      else if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action))
      {
         String fileUrl = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
         if(fileUrl != null && fileUrl.length() > 0)
         {
            if(fileUrl.equals(episode.getCurrentUrl()))
            {
               // A cancel shows the CANCELLED label, hides the bar, and refreshes the menu so the
               // download item can show again.
               Podcast14624_Episode.updateStatus(episode, CacheState.CANCELLED);
               Podcast14624_Episode.hideDownloadProgress(episode);
               episode.updateDownloadMenuItems();
            }
         }
      }
      else if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action))
      {
         String fileUrl = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
         if(fileUrl != null && fileUrl.length() > 0)
         {
            if(fileUrl.equals(episode.getCurrentUrl()))
            {
               String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
               // A non-empty error message is shown as formatted text. Otherwise the generic ERROR
               // label is shown. The bar is hidden in both cases.
               if(errorMessage != null && errorMessage.length() > 0)
               {
                  episode.showStatusText(context.getString(R.string.error_message, errorMessage));
               }
               else
               {
                  Podcast14624_Episode.updateStatus(episode, CacheState.ERROR);
               }
               Podcast14624_Episode.hideDownloadProgress(episode);
               episode.updateDownloadMenuItems();
            }
         }
      }
   }
}
