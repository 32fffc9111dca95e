/*
 * Listens for the file downloader's broadcasts and reflects them on the episode screen. Broadcasts
 * whose FROM_URI is empty or differs from the current track URL are ignored. Progress updates fill
 * the status line and the download progress bar. Cancellation or an error sets the status and
 * hides the bar. Every handled event ends by recomputing the download menu items.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14627_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast14627_Episode episode;

	public Podcast14627_Episode$FileDownloaderReceiver(
			Podcast14627_Episode activity) {
		super();

		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentUrl())) {
				long bytesRead = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
				long bytesLoaded = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);

				// When TOTAL_BYTES is absent or not positive, only the bytes received so far are
				// shown and the bar is not touched. Otherwise both counts go into the "x of y"
				// text.
				if (bytesLoaded > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(context, bytesRead, bytesLoaded, context.getString(R.string.downloading_x_of_y_bytesize)));

					// Both byte counts pass through toProgressValue to become the int values
					// ProgressBar takes.
					episode.updateDownloadProgress(TimeFormatter.toProgressValue(bytesRead), TimeFormatter.toProgressValue(bytesLoaded));
				} else {
					episode.setStatusText(TimeFormatter.formatBytes(context, bytesRead, context.getString(R.string.downloading_x_bytesize)));
				}

				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentUrl())) {
				episode.setStatus(CacheState.CANCELLED);

				episode.hideDownloadProgress();
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");

				if (errorMessage != null && errorMessage.length() > 0) {
					// A non-empty ERROR_MESSAGE is shown through the error_message format string.
					// A null or empty one shows the generic ERROR label.
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.setStatus(CacheState.ERROR);
				}

				// The terminal events hide the bar explicitly, because updateDownloadProgress
				// hides it only once progress reaches the total.
				episode.hideDownloadProgress();
				episode.updateDownloadItems();
			}
		}
	}
}
