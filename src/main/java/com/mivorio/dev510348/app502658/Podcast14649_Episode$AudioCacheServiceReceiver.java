/*
 * Receives broadcasts from the audio cache service and mirrors them on the episode screen it was
 * created for. Every action except LOADED is filtered to the uri the activity currently shows.
 * LOADED is filtered to the cache file name the activity saves in onStop. Each branch works only
 * through the activity's package-private fields and methods, updating the status text, download
 * progress bar and download menu items. When a finished or already-cached download carries the
 * AUTOPLAY extra, it records PLAYING in the cache and starts playback of the shown track.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast14649_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The screen whose views, services and track index every branch reads and writes; the receiver
	 * keeps no state of its own.
	 */
	final Podcast14649_Episode activity;

    public Podcast14649_Episode$AudioCacheServiceReceiver(final Podcast14649_Episode activity) {
        super();
        this.activity = activity;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
        	String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
        	// Only the cache file the activity saves under this same name in onStop counts; loads
        	// of any other file are ignored.
        	if (fileName != null && fileName.equals("Podcast14649_cache.dat")) {
        		activity.updateDownloadMenuItems();
        	}
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        	String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
        	// An empty or missing uri is dropped before the comparison, so it never matches the
        	// shown episode even when getCurrentFileUri returns an empty string.
        	if (fileName != null && fileName.length() > 0) {
        		if (fileName.equals(activity.getCurrentFileUri())) {
            		// Only the menu is refreshed here, so Download hides and Cancel shows once the
            		// cache reports the item as DOWNLOADING.
            		activity.updateDownloadMenuItems();
            	}
        	}
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) 
        	|| "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        	String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
        	if (fileName != null && fileName.length() > 0) {
        		if (fileName.equals(activity.getCurrentFileUri())) {
            		// The bar is looked up once and kept on the activity, where the file
            		// downloader receiver reuses it.
            		if (activity.downloadProgress == null) {
                    	activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
            		}
            		if (activity.downloadProgress != null) {
                    	activity.downloadProgress.setVisibility(View.GONE);
            		}
            		activity.updateDownloadMenuItems();
            		// A missing extra counts as false, so the item ends in the DOWNLOADED state
            		// and nothing starts playing.
            		boolean doAutoplay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
            		if (doAutoplay) {
            			Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
            			activity.setStatusState(CacheState.PLAYING);
            			// The cache entry is written only while both the cache service and the
            			// playlist are present; the null check on fileName always passes here.
            			if (fileName != null && activity.audioCache != null && activity.playlist != null) {
                    		int position = -1;
                    		if (activity.audioService != null) {
                    			position = activity.audioService.getPosition();
                    		}
                    		// Without a bound audio service the position stays -1, and only the
                    		// state is written through putState.
                    		if (position != -1) {
                    			activity.audioCache.putItem(fileName, position, CacheState.PLAYING);
                    		} else {
                    			activity.audioCache.putState(fileName, CacheState.PLAYING);
                    		}
            			}
            			playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", activity.trackIndex);
            			// TRACK_INDEX names the shown track, and PLAYER_TYPE 2 is the value
            			// AudioServiceReceiver requires before it applies STATE_CHANGED
            			// broadcasts.
            			playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    	activity.startPlaybackService(playIntent);
            		} else {
            			activity.setStatusState(CacheState.DOWNLOADED);
            			if (fileName != null && activity.audioCache != null && activity.playlist != null) {
                    		int position = -1;
                    		if (activity.audioService != null) {
                    			position = activity.audioService.getPosition();
                    		}
                    		if (position != -1) {
                    			activity.audioCache.putItem(fileName, position, CacheState.DOWNLOADED);
                    		} else {
                    			activity.audioCache.putState(fileName, CacheState.DOWNLOADED);
                    		}
            			}
            		}
            	}
        	}
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
        	String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
        	if (fileName != null && fileName.length() > 0) {
	        	if (fileName.equals(activity.getCurrentFileUri())) {
	        		activity.setStatusText(context.getString(R.string.status_deleted));
	        		if (activity.handler != null) {
		        		// StateUpdater is posted to run 4500 ms later; when the activity has no
		        		// handler, the deleted text simply stays.
		        		activity.handler.postDelayed(new StateUpdater(this), 4500);
	        		}
	        		Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
	        	}
        	}
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
        	String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
        	if (fileName != null && fileName.length() > 0) {
	        	if (fileName.equals(activity.getCurrentFileUri())) {
	        		activity.setStatusState(CacheState.CANCELLED);
	        		activity.updateDownloadMenuItems();
	        	}
        	}
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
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
	        		activity.updateDownloadMenuItems();
	        	}
        	}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			if (fileName != null && fileName.length() > 0) {
				if (fileName.equals(activity.getCurrentFileUri())) {	
					String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
					if (state != null) {
						// STATUS must hold the exact name of a CacheState constant, because
						// valueOf throws IllegalArgumentException for any other text.
						CacheState cacheState = CacheState.valueOf(state);
						activity.setStatusState(cacheState);
			    		activity.updateDownloadMenuItems();
					}
				}
			}
        }
	}
    
}
