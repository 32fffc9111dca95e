/*
 * Shows file-download progress for the episode on screen. PROGRESS broadcasts write the byte
 * counts into the status text and, when the total size is known, drive the shared download
 * progress bar. CANCELLED and ERROR hide the bar and set the status, and every handled branch ends
 * by refreshing the download menu items. Only broadcasts whose FROM_URI equals getCurrentUri are
 * acted on.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast14592_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose status text, progress bar and menu items this receiver updates; the
	 * constructor sets it once.
	 */
	final Podcast14592_Episode episode;

	public Podcast14592_Episode$FileDownloaderReceiver(Podcast14592_Episode episode)
	{
		this.episode=episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action=intent.getAction();
		if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String item=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (item!=null&&item.length()>0)
			{
				if (item.equals(episode.getCurrentUri()))
				{
					long done=intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
					long total=intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);
					// A total of 0, which is also the default when the extra is missing, means the
					// size is unknown; only the downloaded byte count is then shown, and the bar
					// is left as it is.
					if (total>0)
					{
						episode.showStatus(TimeFormatter.formatProgress(context, done, total, context.getString(R.string.downloading_x_of_y_bytesize)));

						// Both counts go through the same toProgressValue conversion, so progress
						// and max stay on one scale before they reach the int-based ProgressBar.
						int progress=TimeFormatter.toProgressValue(done);
						int max=TimeFormatter.toProgressValue(total);
						if (episode.mDownloadProgress==null)
							episode.mDownloadProgress=(ProgressBar)episode.findViewById(R.id.download_progress);
						if (episode.mDownloadProgress!=null)
						{
							episode.mDownloadProgress.setMax(max);
							episode.mDownloadProgress.setProgress(progress);
							// The bar hides itself once the converted done value reaches the
							// converted total, so a completed download leaves no full bar behind.
							episode.mDownloadProgress.setVisibility(progress<max?View.VISIBLE:View.GONE);
						}
					}
					else
					{
						episode.showStatus(TimeFormatter.formatBytes(context, done, context.getString(R.string.downloading_x_bytesize)));
					}
					episode.updateDownloadItems();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String item=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (item!=null&&item.length()>0)
			{
				if (item.equals(episode.getCurrentUri()))
				{
					episode.updateStatus(CacheState.CANCELLED);
					// The bar is found lazily and cached in the episode field, which the cache
					// receiver also uses.
					if (episode.mDownloadProgress==null)
						episode.mDownloadProgress=(ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.mDownloadProgress!=null)
						episode.mDownloadProgress.setVisibility(View.GONE);
					episode.updateDownloadItems();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action))
		{
			String item=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (item!=null&&item.length()>0)
			{
				if (item.equals(episode.getCurrentUri()))
				{
					String errorMessage=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
					// A non-empty message is shown inside the error string; otherwise the generic
					// ERROR state label is used.
					if (errorMessage!=null&&errorMessage.length()>0)
					{
						episode.showStatus(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						episode.updateStatus(CacheState.ERROR);
					}
					if (episode.mDownloadProgress==null)
						episode.mDownloadProgress=(ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.mDownloadProgress!=null)
						episode.mDownloadProgress.setVisibility(View.GONE);
					episode.updateDownloadItems();
				}
			}
		}
	}
}
