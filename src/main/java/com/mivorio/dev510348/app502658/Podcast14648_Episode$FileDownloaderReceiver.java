/*
 * Shows FileDownloader progress, cancellation and errors for the track on the episode screen. Each
 * branch acts only when the FROM_URI extra equals the episode's current file URL. It then writes
 * the status line, drives the download progress bar it shares with AudioCacheServiceReceiver, and
 * refreshes the download menu items. The DOWNLOADED action that onStart registers this receiver
 * for has no branch here, so that broadcast is ignored.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast14648_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast14648_Episode episode;
	
	public Podcast14648_Episode$FileDownloaderReceiver(Podcast14648_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				long bytesDownloaded = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);
				
				// A total of 0, which is also the default when the extra is missing, means the
				// size is unknown; then only the bytes received so far are shown and the bar is
				// left as it is.
				if(totalBytes > 0) {
					episode.showStatus(TimeFormatter.formatProgress(context, bytesDownloaded, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					
					// Both counts go through the same toProgressValue conversion, so progress and
					// max stay on one scale.
					int progress = TimeFormatter.toProgressValue(bytesDownloaded);
					int max = TimeFormatter.toProgressValue(totalBytes);
					
					if(episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					
					if(episode.downloadProgress != null) {
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(progress);
						// The bar hides itself once progress reaches max, for example when both
						// values are 5 after conversion.
						episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
					}
				} else {
					episode.showStatus(TimeFormatter.formatBytes(context, bytesDownloaded, context.getString(R.string.downloading_x_bytesize)));
				}
				
				episode.updateMenuItems();
			}
		} else if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				episode.updateStatus(CacheState.CANCELLED);
				
				// The bar is looked up on first use and kept in the episode field, so both
				// download receivers share it.
				if(episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				
				if(episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.updateMenuItems();
			}
		} else if("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
				// A non-empty message is put into the error_message string; without one the
				// generic ERROR label is shown.
				if(errorMessage != null && errorMessage.length() > 0) {
					episode.showStatus(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.updateStatus(CacheState.ERROR);
				}
				
				if(episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				
				if(episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.updateMenuItems();
			}
		} 
	}
}
