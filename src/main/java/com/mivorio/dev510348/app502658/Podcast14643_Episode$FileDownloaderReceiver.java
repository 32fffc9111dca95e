/*
 * Shows the download of the episode's current file as it progresses, driven by the file
 * downloader's broadcasts. Each handled action carries FROM_URI and is ignored unless that equals
 * the episode's current file. PROGRESS writes a status line and drives the download progress bar.
 * CANCELLED and ERROR set the status and hide the bar through resetDownloadProgressView. Every
 * handled branch ends with updateMenuItems.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast14643_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    final Podcast14643_Episode episode;
    
    public Podcast14643_Episode$FileDownloaderReceiver(final Podcast14643_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentFile())) {
                final long progressBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0L);
                final long totalBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0L);
                // With a known total, the text shows received of total and the bar is updated. A
                // total of 0, whether unknown or missing, shows only the bytes received so far and
                // leaves the bar as it is.
                if (totalBytes > 0L) {
                    this.episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // ProgressBar takes ints, so both long byte counts go through toProgressValue
                    // before they are used.
                    final int progress = TimeFormatter.toProgressValue(progressBytes);
                    final int total = TimeFormatter.toProgressValue(totalBytes);
                    // The bar is looked up once and cached on the episode. It is the same field
                    // that resetDownloadProgressView hides.
                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }
                    if (this.episode.downloadProgress != null) {
                        // The max is set before the progress, so that the progress is measured
                        // against the new total.
                        this.episode.downloadProgress.setMax(total);
                        this.episode.downloadProgress.setProgress(progress);
                        // The bar hides itself once the converted progress reaches the converted
                        // total, for example 2048 of 2048 gives GONE.
                        this.episode.downloadProgress.setVisibility((progress < total) ? View.VISIBLE : View.GONE);
                    }
                }
                else {
                    this.episode.setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                // The menu is updated so that the Download and Cancel entries match the cache
                // state during the transfer.
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentFile())) {
                // A cancelled download sets the CANCELLED label and hides the progress bar before
                // the menu is updated.
                this.episode.showStatus(CacheState.CANCELLED);
                Podcast14643_Episode.resetDownloadProgressView(this.episode);
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentFile())) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE is formatted into error_message. Otherwise the generic
                // ERROR label is shown.
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else {
                    this.episode.showStatus(CacheState.ERROR);
                }
                Podcast14643_Episode.resetDownloadProgressView(this.episode);
                this.episode.updateMenuItems();
            }
        }
    }
}
