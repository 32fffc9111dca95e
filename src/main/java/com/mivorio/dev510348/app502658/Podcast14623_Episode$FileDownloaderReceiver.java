/*
 * Reflects FileDownloader progress, cancellation and errors on the episode screen. Each branch
 * acts only when the broadcast's FROM_URI equals the shown track's URL. It then writes the status
 * text, shows or hides the activity's download progress bar, and ends with updateDownloadItems so
 * the options menu matches. The progress bar field is shared with AudioCacheServiceReceiver, which
 * hides it when a download completes. DOWNLOADED is in this receiver's filter but has no branch
 * here.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast14623_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
  /**
   * The activity whose status text, progress bar and menu items each branch updates.
   */
  final Podcast14623_Episode episode;

  public Podcast14623_Episode$FileDownloaderReceiver(Podcast14623_Episode activity)
  {
    super();
    this.episode = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
      if ((fileName != null) && (fileName.length() > 0) && (fileName.equals(this.episode.getCurrentUrl())))
      {
        // Both byte counts default to 0 when their extras are missing.
        long bytesDownloaded = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0L);
        long totalBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0L);
        // A total of 0 or less is treated as an unknown size. Only the downloaded byte count is
        // shown, and the progress bar is left as it was.
        if (totalBytes > 0L)
        {
          String downloadedText = TimeFormatter.formatProgress(context, bytesDownloaded, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
          this.episode.setStatusMessage(downloadedText);
          // Both counts pass through toProgressValue, so the bar's int max and progress share one
          // scale. An amount of 50 against a max of 100 keeps the bar visible, while 100 of 100
          // hides it.
          int progressAmount = TimeFormatter.toProgressValue(bytesDownloaded);
          int progressMax = TimeFormatter.toProgressValue(totalBytes);
          if (this.episode.downloadProgress == null)
            this.episode.downloadProgress = ((ProgressBar)this.episode.findViewById(R.id.download_progress));
          if (this.episode.downloadProgress != null)
          {
            this.episode.downloadProgress.setMax(progressMax);
            this.episode.downloadProgress.setProgress(progressAmount);
            this.episode.downloadProgress.setVisibility(progressAmount < progressMax ? View.VISIBLE : View.GONE);
          }
        }
        else
        {
          String downloadedText = TimeFormatter.formatBytes(context, bytesDownloaded, context.getString(R.string.downloading_x_bytesize));
          this.episode.setStatusMessage(downloadedText);
        }
        // The menu is refreshed on every progress tick for this file, so cancel and download items
        // follow the item's cache state.
        this.episode.updateDownloadItems();
      }
    }
    else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
      if ((fileName != null) && (fileName.length() > 0) && (fileName.equals(this.episode.getCurrentUrl())))
      {
        // Cancellation shows the CANCELLED label and hides the bar, so a half-filled bar does not
        // remain on screen.
        this.episode.showStatus(CacheState.CANCELLED);
        if (this.episode.downloadProgress == null)
          this.episode.downloadProgress = ((ProgressBar)this.episode.findViewById(R.id.download_progress));
        if (this.episode.downloadProgress != null)
          this.episode.downloadProgress.setVisibility(View.GONE);
        this.episode.updateDownloadItems();
      }
    }
    else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
      if ((fileName != null) && (fileName.length() > 0) && (fileName.equals(this.episode.getCurrentUrl())))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
        // A non-empty downloader message is placed in the formatted error string. Otherwise the
        // generic ERROR label is shown.
        if ((errorMessage != null) && (errorMessage.length() > 0))
          this.episode.setStatusMessage(context.getString(R.string.error_message, new Object[] { errorMessage }));
        else
          this.episode.showStatus(CacheState.ERROR);
        // The bar is hidden on error just as on cancellation, using the same lazy lookup of the
        // view.
        if (this.episode.downloadProgress == null)
          this.episode.downloadProgress = ((ProgressBar)this.episode.findViewById(R.id.download_progress));
        if (this.episode.downloadProgress != null)
          this.episode.downloadProgress.setVisibility(View.GONE);
        this.episode.updateDownloadItems();
      }
    }
  }
}
