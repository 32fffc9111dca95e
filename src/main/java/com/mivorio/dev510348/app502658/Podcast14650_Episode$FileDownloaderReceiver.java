/*
 * Updates the episode screen from the file downloader's broadcasts for the track on screen.
 * Progress broadcasts write a byte-count status and size the download progress bar, while
 * cancellation and errors set a status and hide the bar. Each handled broadcast ends by refreshing
 * the options menu so the download, cancel and delete entries follow the new state.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast14650_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose status text, progress bar and menu each broadcast updates.
	 */
	final Podcast14650_Episode episode;

	public Podcast14650_Episode$FileDownloaderReceiver(Podcast14650_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action))
		{
            String fromFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            // Broadcasts with no source URI or for another track are ignored.
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFileUrl()))
                {
                    long progress = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0L);
                    // A total of 0 or less means the size is unknown; only the bytes received are
                    // shown and the bar is left as it was.
                    if (total > 0)
                    {
                        episode.setStatusText(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                        // Both byte counts pass through the same conversion into the int values
                        // that ProgressBar takes for max and progress.
                        int pos = TimeFormatter.toProgressValue(progress);
                        int max = TimeFormatter.toProgressValue(total);

                        if (episode.downloadProgress == null)
                        {
                        	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                        }
                        if (episode.downloadProgress != null)
                        {
	                        episode.downloadProgress.setMax(max);
	                        episode.downloadProgress.setProgress(pos);
	                        // The bar hides once progress reaches the maximum: 40 of 100 stays
	                        // visible, 100 of 100 is GONE.
	                        episode.downloadProgress.setVisibility((pos < max) ? View.VISIBLE : View.GONE);
                        }
                    }
                    else
                    {
                        episode.setStatusText(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }

                    // Called on every progress broadcast; updateMenuItems invalidates the menu
                    // only when an item's visibility changes.
                    episode.updateMenuItems();
                }
            }
		}
		else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action))
		{
            String fromFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFileUrl()))
                {
                	// A cancelled download hides the bar so no partial progress is left on screen.
                	episode.setStatus(CacheState.CANCELLED);

                    if (episode.downloadProgress == null)
                    {
                    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null)
                    {
                    	episode.downloadProgress.setVisibility(View.GONE);
                    }

                    episode.updateMenuItems();
                }
            }
		}
		else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action))
		{
            String fromFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFileUrl()))
                {
                    String msg = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                    // A non-empty message goes through the error_message format string; without
                    // one, the generic ERROR label is shown.
                    if (msg != null && msg.length() > 0)
                    {
                    	episode.setStatusText(context.getString(R.string.error_message, msg));
                    }
                    else
                    {
                    	episode.setStatus(CacheState.ERROR);
                    }
                    // The bar is looked up lazily in case no progress broadcast has fetched it
                    // yet, then hidden.
                    if (episode.downloadProgress == null)
                    {
                    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null)
                    {
                    	episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuItems();
                }
            }
		}
	}
}
