/*
 * Shows the progress, cancellation and failure of a file download on the episode activity: the
 * status text, the shared download progress bar and the caching menu items. Each branch acts only
 * when the broadcast's FROM_URI equals the track being shown. Each one ends with
 * refreshOptionsMenu, so the download, cancel and delete options follow the new state.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * This class receives messages from the file downloader so it can display progress.
 */
public class Podcast14591_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    /**
     * The parent
     */
    final Podcast14591_Episode episode;

    /**
     * Creates a new instance
     * @param episode The activity
     */
    public Podcast14591_Episode$FileDownloaderReceiver(Podcast14591_Episode episode)
    {
        // Save parent
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileName())) {

                long progressBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);

                // A positive total means the size is known, so the status shows "x of y" and the
                // bar is sized. A missing total defaults to 0 and goes to the else branch, which
                // shows only the bytes received so far and leaves the bar untouched.
                if (totalBytes > 0) {
                    String message = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.setStatusMessage(message);

                    // The byte counts are longs, while ProgressBar takes ints. Both values
                    // therefore pass through the same toProgressValue conversion, which keeps
                    // progress and max on one scale.
                    int progress = TimeFormatter.toProgressValue(progressBytes);
                    int max = TimeFormatter.toProgressValue(totalBytes);
                    if (episode.progressBar == null) {
                        episode.progressBar = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.progressBar != null) {
                        episode.progressBar.setMax(max);
                        episode.progressBar.setProgress(progress);
                        // The bar hides once the progress value reaches max. The final progress
                        // broadcast of a complete download therefore removes it without a separate
                        // event.
                        episode.progressBar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                    }
                } else {
                    String message = TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                    episode.setStatusMessage(message);
                }

                episode.refreshOptionsMenu();
            }
        }
        else if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileName())) {
                // A cancelled download shows the CANCELLED label and hides the bar, so no partly
                // filled bar is left on screen.
                episode.setStatus(CacheState.CANCELLED);

                if (episode.progressBar == null) {
                    episode.progressBar = (ProgressBar) episode.findViewById(R.id.download_progress);
                }

                if (episode.progressBar != null) {
                    episode.progressBar.setVisibility(View.GONE);
                }

                episode.refreshOptionsMenu();
            }
        }
        else if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileName())) {
                String error = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                // A missing or empty error text falls back to the generic ERROR label shown by
                // setStatus.
                if(error != null && error.length() > 0) {
                    episode.setStatusMessage(context.getString(R.string.error_message, error));
                }
                else {
                    episode.setStatus(CacheState.ERROR);
                }

                if(episode.progressBar == null) {
                    episode.progressBar = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                // The bar is hidden on failure so that a stopped download does not keep showing
                // partial progress.
                if(episode.progressBar != null) { episode.progressBar.setVisibility(View.GONE); }
                episode.refreshOptionsMenu();
            }
        }
    }
}
