/*
 * Shows file download progress, cancellation and errors for the episode on screen. Each branch
 * acts only when the FROM_URI extra equals episode.getCurrentUri(), then updates the status text,
 * the lazily found download_progress bar and the download menu. Progress with a known total draws
 * a determinate bar; an unknown total, 0 or missing, shows only a byte count. Cancellation and
 * errors hide the bar.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Registered and unregistered together with the episode's other receivers in onStart and onStop;
 * it keeps only the episode reference.
 */
public class Podcast14629_Episode$FileDownloaderReceiver extends BroadcastReceiver {

    // Fields

    final Podcast14629_Episode episode;


    // Constructor

    public Podcast14629_Episode$FileDownloaderReceiver(Podcast14629_Episode episode) {
        super();

        this.episode = episode;
    }


    // Methods

    @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action)) {
                    String itemUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

                    if (itemUri != null && itemUri.length() > 0 && itemUri.equals(episode.getCurrentUri())) {
                        // Both byte extras default to 0, so a broadcast without TOTAL_BYTES takes
                        // the byte-count-only branch.
                        long progress = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);

                        if (total > 0) {
                            // The status uses downloading_x_of_y_bytesize with both counts; the
                            // else branch below uses downloading_x_bytesize with the received
                            // count only.
                            episode.showStatus(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                            // The bar works in kilobyte ints from TimeFormatter.toProgressValue
                            // instead of long byte counts.
                            int progressKb = TimeFormatter.toProgressValue(progress);
                            int totalKb = TimeFormatter.toProgressValue(total);

                            if (episode.downloadProgress == null)
                                episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

                            if (episode.downloadProgress != null) {
                                episode.downloadProgress.setMax(totalKb);
                                episode.downloadProgress.setProgress(progressKb);
                                // The bar stays visible only while progress is below total; when
                                // the two values become equal it hides itself, so the last
                                // progress broadcast removes it without waiting for another event.
                                episode.downloadProgress.setVisibility(progressKb < totalKb ? View.VISIBLE : View.GONE);
                            }
                        }
                        else {
                            episode.showStatus(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
                        }

                        // Called on every progress event; updateDownloadMenu invalidates the
                        // options menu only when an item's visibility actually changes.
                        episode.updateDownloadMenu();
                    }            	
                }
                else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action)) {
                    // Cancelled download

                    String itemTitle = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

                    if (itemTitle != null && itemTitle.length() > 0 && itemTitle.equals(episode.getCurrentUri())) {
                        // Cancel shows the CANCELLED label; unlike the error branch it ignores any
                        // message extra.
                        episode.showStatus(CacheState.CANCELLED);

                        if (episode.downloadProgress == null)
                            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

                        if (episode.downloadProgress != null)
                            episode.downloadProgress.setVisibility(View.GONE);

                        episode.updateDownloadMenu();
                    }
                }
                else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action)) {
                    // Download error

                    String itemTitle = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

                    if (itemTitle != null && itemTitle.length() > 0 && itemTitle.equals(episode.getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");

                        // A non-empty ERROR_MESSAGE is formatted into error_message; otherwise the
                        // generic ERROR label is shown.
                        if (errorMessage != null && errorMessage.length() > 0)
                            episode.showStatus(context.getString(R.string.error_message, errorMessage));
                        else
                            episode.showStatus(CacheState.ERROR);

                        // The bar is hidden as in the cancel branch, so a failed download leaves
                        // no partly filled bar.
                        if (episode.downloadProgress == null)
                            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

                        if (episode.downloadProgress != null)
                            episode.downloadProgress.setVisibility(View.GONE);

                        episode.updateDownloadMenu();
                    }
                }
            }
        }
