/*
 * Turns file downloader broadcasts into download feedback on the episode screen. Each handled
 * action applies only when the FROM_URI extra is non-empty and equals the episode's current URI.
 * PROGRESS writes a byte-count status and, when the total is known, updates the download bar.
 * CANCELLED and ERROR set a state or message and hide the bar. Each of the three branches ends by
 * refreshing the options menu, so the download, cancel and delete items follow the new state.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast14628_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose status text, download bar and menu items are updated; onStart registers
	 * this receiver and onStop unregisters it.
	 */
	final Podcast14628_Episode episode;
	
	public Podcast14628_Episode$FileDownloaderReceiver(Podcast14628_Episode parent)
	{
		super();
		episode = parent;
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
	        	if (fromUri.equals(episode.getCurrentUri()))
	        	{
		        	// Both counts default to 0 when the extra is missing, which sends the update
		        	// to the unknown-total branch below.
		        	long bytesDone = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
		        	long totalBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);
		
		        	// With a known total, both byte counts go through toProgressValue before reaching
		        	// the ProgressBar. The bar hides once the scaled progress reaches the scaled
		        	// total. With a total of 0 only the byte count is shown.
		        	if (totalBytes > 0)
		        	{
		        		String statusMessage = TimeFormatter.formatProgress(context, bytesDone, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
		
		        		episode.setStatusText(statusMessage);
		        		
		        		int fraction = TimeFormatter.toProgressValue(bytesDone);
		        		int total = TimeFormatter.toProgressValue(totalBytes);
			    		// The bar is looked up once and cached on the activity; the audio cache
			    		// receiver reads the same field to hide it when a download completes.
			    		if (episode.downloadProgress == null)
			    		{
			    			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
			    		}
			    		if (episode.downloadProgress != null)
			    		{
			    			episode.downloadProgress.setMax(total);
			    			episode.downloadProgress.setProgress(fraction);
			    			episode.downloadProgress.setVisibility(fraction < total ? ProgressBar.VISIBLE : ProgressBar.GONE);
			    		}
		        	}
		        	else
		        	{
		        		// Without a total, only the bytes received so far are formatted and the
		        		// bar is left as it was.
		        		String statusMessage = TimeFormatter.formatBytes(context, bytesDone, context.getString(R.string.downloading_x_bytesize));
		        		episode.setStatusText(statusMessage);
		        	}
		        	
		        	episode.updateMenuItems();
	        	}
			}
        }
        else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action))
        {
        	String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0)
			{
                if (fileName.equals(episode.getCurrentUri()))
				{
                	episode.showState(CacheState.CANCELLED);
		    		// A cancelled download hides the bar whatever progress it last showed.
		    		if (episode.downloadProgress == null)
		    		{
		    			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		    		}
		    		if (episode.downloadProgress != null)
		    		{
		    			episode.downloadProgress.setVisibility(ProgressBar.GONE);
		    		}
					
					episode.updateMenuItems();
				}
			}
        }
        else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action))
        {
        	String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
	        	if (fromUri.equals(episode.getCurrentUri()))
	        	{
	        		String error = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
	        		// A non-empty message is inserted into the error_message string; otherwise the
	        		// generic ERROR state label is shown. In both cases the bar is hidden next.
	        		if (error != null && error.length() > 0)
	        		{
	        			episode.setStatusText(context.getString(R.string.error_message, error));
	        		}
	        		else
	        		{
	                	episode.showState(CacheState.ERROR);
	        		}

		    		if (episode.downloadProgress == null)
		    		{
		    			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		    		}
		    		if (episode.downloadProgress != null)
		    		{
		    			episode.downloadProgress.setVisibility(ProgressBar.GONE);
		    		}
					
					episode.updateMenuItems();
	        	}
			}
        }
    }
}
