/*
 * Shows file-downloader progress for the episode's current track in the status text and the
 * download progress bar. Each branch first compares FROM_URI with the episode's current URL and
 * does nothing on a mismatch or an empty URI. PROGRESS writes "x of y" text and fills the bar when
 * the total size is known, otherwise only the byte count. CANCELLED and ERROR set the status and
 * hide the bar. Each handled branch ends by refreshing the download, cancel and delete menu items
 * through updateMenuItems.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast14625_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast14625_Episode episode;

    public Podcast14625_Episode$FileDownloaderReceiver(Podcast14625_Episode episode) {
        this.episode = episode;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                // Both counts default to 0. A total of 0 or less means the size is unknown and
                // selects the byte-count-only branch.
                long progress = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);
                if(total > 0) {
                    String progressFormat = context.getString(R.string.downloading_x_of_y_bytesize);
                    String progressText = TimeFormatter.formatProgress(context, progress, total, progressFormat);
                    episode.setStatusText(progressText);

                    // ProgressBar takes int values, so both byte counts go through toProgressValue
                    // before setMax and setProgress, on the same scale.
                    int progressInKb = TimeFormatter.toProgressValue(progress);
                    int totalInKb = TimeFormatter.toProgressValue(total);
                    // The bar is looked up once and kept in the episode field, which the cache
                    // receiver shares.
                    if(episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    if(episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(totalInKb);
                        episode.downloadProgress.setProgress(progressInKb);
                        // The bar stays visible only while progress is below total. Once the two
                        // converted values are equal, for example at the last PROGRESS broadcast,
                        // it is hidden.
                        episode.downloadProgress.setVisibility(progressInKb < totalInKb ? View.VISIBLE : View.GONE);
                    }
                } else {
                    String progressFormat = context.getString(R.string.downloading_x_bytesize);
                    String progressText = TimeFormatter.formatBytes(context, progress, progressFormat);
                    // With an unknown total the bar is left as it was; only the text changes.
                    episode.setStatusText(progressText);
                }

                // updateMenuItems invalidates the options menu only if some item's visibility
                // actually changed, so calling it on every progress tick is cheap.
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                // CANCELLED status label first, then the bar is hidden as in the other end states.
                episode.setStatus(CacheState.CANCELLED);
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                // A non-empty error message is formatted into error_message. Otherwise the generic
                // ERROR label is used. Either way the bar is hidden.
                if(errorMsg != null && errorMsg.length() > 0)
                    episode.setStatusText(context.getString(R.string.error_message, errorMsg));
                else
                    episode.setStatus(CacheState.ERROR);
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateMenuItems();
            }
        }
    }
}
