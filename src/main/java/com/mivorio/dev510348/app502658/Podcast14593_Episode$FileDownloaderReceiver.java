package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles download broadcasts, each ignored unless its FROM_URI is the displayed track's.
 */
public class Podcast14593_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast14593_Episode	episode;

	public Podcast14593_Episode$FileDownloaderReceiver(Podcast14593_Episode activity) {
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// What class of download message was sent?
		String intentAction = intent.getAction();
		if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
			// Verify episode URI
			String uri = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uri == null || uri.length() == 0
					|| !uri.equals(episode.getCurrentFileUri()))
				return;

			// Get progress
			long progress = intent.getLongExtra(
					"com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0L);
			long total = intent.getLongExtra(
					"com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0L);
			// A total of 0 means the size is unknown. Only the byte count is shown, and the
			// progress bar is left as it was.
			if (total > 0L) {
				// Set the progress
				episode.setStatusText(TimeFormatter.formatProgress(context, progress, total,
									context.getString(R.string.downloading_x_of_y_bytesize)));

				// Set progress bar
				int progressValue = TimeFormatter.toProgressValue(progress);
				// Both values pass through the same conversion to int, which ProgressBar requires.
				// The bar hides once progress reaches the total.
				int maxValue = TimeFormatter.toProgressValue(total);
				Podcast14593_Episode.showDownloadProgress(episode, progressValue, maxValue);
			} else {
				// Set the progress
				episode.setStatusText(TimeFormatter
								.formatBytes(context, progress,
								   context.getString(R.string.downloading_x_bytesize)));
			}

			// Update menu items
			episode.updateMenuItems();
		} else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
			// Verify episode URI
			String uri = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uri == null || uri.length() == 0
					|| !uri.equals(episode.getCurrentFileUri()))
				return;

			// Set status to cancelled
			Podcast14593_Episode.showCacheState(episode, CacheState.CANCELLED);

			// Hide the download progress bar
			Podcast14593_Episode.hideDownloadProgress(episode);

			// Update menu items in case cancel was chosen from menu
			episode.updateMenuItems();
		} else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(intentAction)) {
			// Verify episode URI
			String uri = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uri == null || uri.length() == 0
					|| !uri.equals(episode.getCurrentFileUri()))
				return;

			// Get error message
			String errorMessage = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
			// A non-empty message from the downloader is shown. Otherwise the generic ERROR label
			// is used, and either way the progress bar is hidden below.
			if (errorMessage != null && errorMessage.length() > 0) {
				// Display the error message returned by download service
				episode.setStatusText(context.getString(R.string.error_message, errorMessage));
			} else {
				// Show generic error message
				Podcast14593_Episode.showCacheState(episode, CacheState.ERROR);
			}

			// Hide the download progress bar
			Podcast14593_Episode.hideDownloadProgress(episode);

			// Update menu items
			episode.updateMenuItems();
		}
	}
}
