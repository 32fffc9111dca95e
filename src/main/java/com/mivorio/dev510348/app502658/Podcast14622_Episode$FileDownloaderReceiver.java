/*
 * Shows file-downloader progress, cancellation and error broadcasts for the track the episode is
 * displaying. Each branch ignores broadcasts whose FROM_URI is missing, empty or different from
 * getCurrentUrl. It then updates the status text, the download progress bar shared with
 * AudioCacheServiceReceiver, and the episode's menu items. Progress with a known total drives the
 * bar; without a total, only the byte count is shown.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast14622_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * Activity that receives every update; it is set once in the constructor.
	 */
	final Podcast14622_Episode episode;
	
	public Podcast14622_Episode$FileDownloaderReceiver(Podcast14622_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0)
			{				
				if (fromUri.equals(episode.getCurrentUrl()))
				{			
					// Both extras default to 0, so a broadcast missing TOTAL_BYTES, or reporting
					// 0, takes the byte-count-only branch below.
					long progress = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0L);
					long total = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0L);
					
					if (total > 0)
					{
						episode.setStatusText(TimeFormatter.formatProgress(context,
								progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
						
						// Both counts pass through the same TimeFormatter.toProgressValue call
						// before reaching setMax and setProgress, which take ints.
						int progressInt = TimeFormatter.toProgressValue(progress);
						int totalInt = TimeFormatter.toProgressValue(total);
						
						if (episode.downloadProgress == null)
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						
						if (episode.downloadProgress != null)
						{
							episode.downloadProgress.setMax(totalInt);
							episode.downloadProgress.setProgress(progressInt);
							
							// With equal inputs the converted values are equal, so at 5,000,000 of
							// 5,000,000 bytes the bar hides itself; any smaller progress keeps it
							// visible.
							episode.downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);							
						}
					}
					else
					{
						episode.setStatusText(TimeFormatter.formatBytes(context,
								progress, context.getString(R.string.downloading_x_bytesize)));
					}
					
					// This runs on every progress tick, but updateMenuItems invalidates the
					// options menu only when a visibility actually changes.
					episode.updateMenuItems();					
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{
					// Cancellation hides the progress bar as well as setting the status, using the
					// same lazy lookup as the progress branch.
					episode.showStatus(CacheState.CANCELLED);
					
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
			
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
			
					episode.updateMenuItems();
			}			
		}
		else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))				
			{					
				String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
				
				// A non-empty ERROR_MESSAGE is shown through the error_message format; otherwise
				// the generic ERROR label is used. In both cases the bar is hidden and the menus
				// refreshed.
				if (errorMessage != null && errorMessage.length() > 0)			
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				else
					episode.showStatus(CacheState.ERROR);
					
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);

				episode.updateMenuItems();
			}
		}
	}
}
