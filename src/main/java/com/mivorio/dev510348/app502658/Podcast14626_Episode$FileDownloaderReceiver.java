/*
 * Shows how downloads of the episode on screen are going, based on broadcasts from the file
 * downloader. A broadcast is ignored unless its FROM_URI extra equals the screen's current URI.
 * PROGRESS updates the status text and the download progress bar, while CANCELLED and ERROR hide
 * the bar and set a status. Every handled action ends by refreshing the cache menu items, so the
 * download, cancel and delete entries follow the new state.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast14626_Episode$FileDownloaderReceiver extends BroadcastReceiver {

    /**
     * The screen whose fields and views are updated; it is set once in the constructor.
     */
    final Podcast14626_Episode episode;

    public Podcast14626_Episode$FileDownloaderReceiver(Podcast14626_Episode episode) {
        super();
        this.episode = episode;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String mediaPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (mediaPath != null && mediaPath.length() > 0 && mediaPath.equals(episode.getCurrentUri())) {
                long progressBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);
                // With a known total, the text shows bytes done out of the total and the bar is
                // drawn. If the total is 0 or missing, only the bytes done so far are shown and
                // the bar is left as it is.
                if (totalBytes > 0) {
                    episode.showStatus(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string
                            .downloading_x_of_y_bytesize)));

                    // Both byte counts go through the same toProgressValue conversion, so the
                    // bar's max and progress are on one scale.
                    int progress = TimeFormatter.toProgressValue(progressBytes);
                    int totalProgress = TimeFormatter.toProgressValue(totalBytes);

                    if (episode.downloadProgressBar == null) {
                        episode.downloadProgressBar = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgressBar != null) {
                        episode.downloadProgressBar.setMax(totalProgress);
                        episode.downloadProgressBar.setProgress(progress);

                        // The bar hides itself once progress reaches the max. Example: a final
                        // broadcast with 500 of 500 bytes makes it GONE, with no separate
                        // completion step here.
                        boolean hide = (progress >= totalProgress);
                        episode.downloadProgressBar.setVisibility(hide ? View.GONE : View.VISIBLE);
                    }
                } else {
                    episode.showStatus(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String mediaPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (mediaPath != null && mediaPath.length() > 0 && mediaPath.equals(episode.getCurrentUri())) {
                episode.setStatus(CacheState.CANCELLED);

                // The bar is looked up on first use and kept on the screen; if the layout lacks
                // it, the hide step is skipped.
                if (episode.downloadProgressBar == null) {
                    episode.downloadProgressBar = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgressBar != null) {
                    episode.downloadProgressBar.setVisibility(View.GONE);
                }

                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action)) {
            String mediaPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (mediaPath != null && mediaPath.length() > 0 && mediaPath.equals(episode.getCurrentUri())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                // A non-empty message from the downloader is shown inside the error format;
                // otherwise the generic ERROR label is shown.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.showStatus(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.setStatus(CacheState.ERROR);
                }

                if (episode.downloadProgressBar == null) {
                    episode.downloadProgressBar = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgressBar != null) {
                    episode.downloadProgressBar.setVisibility(View.GONE);
                }

                episode.updateCacheMenuItems();
            }
        }

    }

}
