/*
 * Turns FileDownloader broadcasts about the shown episode into status text, progress bar state and
 * download menu visibility. PROGRESS shows "x of y" with a filled bar when the total size is
 * known, and only the byte count when it is not; CANCELLED and ERROR hide the bar. Broadcasts with
 * an empty uri, or for any other uri, are ignored. The progress bar is found lazily and shared
 * with the cache receiver through the activity's downloadProgress field.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast14649_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * The activity whose status line, progress bar and menu items are updated.
	 */
	final Podcast14649_Episode activity;

    public Podcast14649_Episode$FileDownloaderReceiver(final Podcast14649_Episode activity) {
        super();
        this.activity = activity;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action)) {
        	String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
        	if (fileName != null && fileName.length() > 0) {
	        	if (fileName.equals(activity.getCurrentFileUri())) {
		        	long progressBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
		        	// A total of 0, which is also the default when the extra is missing, means the
		        	// size is unknown and selects the bytes-only text below.
		        	long totalBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);
		        	if (totalBytes > 0) {
		        		activity.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
		        		// Both counts go through the same toProgressValue call, so the bar's max
		        		// and progress use one scale.
		        		int progressUnits = TimeFormatter.toProgressValue(progressBytes);
		        		int totalUnits = TimeFormatter.toProgressValue(totalBytes);
		        		if (activity.downloadProgress == null) {
			            	activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
			    		}
		        		if (activity.downloadProgress != null) {
			        		activity.downloadProgress.setMax(totalUnits);
			            	activity.downloadProgress.setProgress(progressUnits);
			            	// The bar hides once progress reaches the total. For example, 40 of
			            	// 100 units keeps it visible, while 100 of 100 hides it.
			            	activity.downloadProgress.setVisibility(progressUnits < totalUnits ? View.VISIBLE : View.GONE);
		        		}
		        	} else {
		        		activity.setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
		        	}
		        	// The menu is refreshed on every progress broadcast, so Cancel follows the
		        	// cache's DOWNLOADING state.
		        	activity.updateDownloadMenuItems();
	        	}
        	}
        } else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action)) {
        	String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
        	if (fileName != null && fileName.length() > 0) {
	        	if (fileName.equals(activity.getCurrentFileUri())) {
	        		// The status reads CANCELLED and the bar is hidden, leaving Download available
	        		// again if the cache state allows it.
	        		activity.setStatusState(CacheState.CANCELLED);
	        		if (activity.downloadProgress == null) {
		            	activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
		    		}
	        		if (activity.downloadProgress != null) {
	        			activity.downloadProgress.setVisibility(View.GONE);
	        		}
	        		activity.updateDownloadMenuItems();
	        	}
        	}
        } else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action)) {
        	String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
        	if (fileName != null && fileName.length() > 0) {
	        	if (fileName.equals(activity.getCurrentFileUri())) {
	        		String error = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
	        		// A non-empty message is shown through the error_message format; otherwise the
	        		// generic ERROR label is used.
	        		if (error != null && error.length() > 0) {
	        			activity.setStatusText(context.getString(R.string.error_message, error));
	        		} else {
	        			activity.setStatusState(CacheState.ERROR);
	        		}
	        		if (activity.downloadProgress == null) {
		            	activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
		    		}
	        		if (activity.downloadProgress != null) {
	        			activity.downloadProgress.setVisibility(View.GONE);
	        		}
	        		activity.updateDownloadMenuItems();
	        	}
        	}
        }
	}
    
}
