/*
 * Reflects the audio cache service's broadcasts on the episode screen by reaching straight into
 * the activity's package-private fields: status text, download progress bar, menu items, bound
 * services and handler. Every branch except LOADED acts only when the broadcast's URL equals the
 * URL of the track currently shown. When a download finishes or the file is already cached, the
 * branch either records a PLAYING state and starts the audio service through startAndBind, or
 * records a DOWNLOADED state. The other branches set a status, refresh the menu and, on deletion,
 * show a toast and schedule a delayed status reset.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast14650_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views, services and track index each branch reads and changes; broadcasts
	 * go nowhere else.
	 */
	final Podcast14650_Episode episode;

	public Podcast14650_Episode$AudioCacheServiceReceiver(Podcast14650_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// LOADED is matched by cache file name rather than by track URL, so the menu is refreshed
		// for whatever track is shown once the file saved by the activity's onStop has been
		// loaded.
		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action))
		{
            String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            if (filename != null && filename.equals("Podcast14650_cache.dat"))
            {
            	episode.updateMenuItems();
            }
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
            String fromFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            // A missing or empty URI is ignored, and so is a URI for any track other than the one
            // on screen.
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFileUrl()))
                {
                	episode.updateMenuItems();
                }
            }
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
            String fromFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFileUrl()))
                {
                    // The progress bar is looked up on first use and kept on the activity for
                    // later broadcasts; it stays null if the layout has no such view.
                    if (episode.downloadProgress == null)
                    {
                    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null)
                    {
                    	episode.downloadProgress.setVisibility(View.GONE);
                    }

                    episode.updateMenuItems();
                    
                    // The flag defaults to false when the extra is absent, so a plain download
                    // lands in the DOWNLOADED branch below.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    if (autoplay)
                    {
                    	Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    	episode.setStatus(CacheState.PLAYING);
    		            // A position of -1 means unknown. With the audio service bound, its
    		            // current position is stored along with the state through putItem; without
    		            // it, putState records the state alone. Nothing is recorded while the
    		            // cache service or playlist is null.
    		            int position = -1;
    		            if (fromFile != null)
    		            {
    		        		if (episode.cacheService != null)
    		        		{
    		        			if (episode.playlist != null)
    		        			{
    				                if (episode.audioService != null)
    				                {
    				    	            position = episode.audioService.getPosition();
    				                }
    				                if (position != -1)
    				                {
    				                    episode.cacheService.putItem(fromFile, position, CacheState.PLAYING);
    				                }
    				                else
    				                {
    				                    episode.cacheService.putState(fromFile, CacheState.PLAYING);
    				                }
    		        			}
    		        		}
    		            }
    		            // Player type 2 is the value AudioServiceReceiver requires before it
    		            // reacts, so the playback broadcasts this start triggers update this
    		            // screen; the track index is the one shown.
    		            playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", episode.currentTrackIndex);
    		            playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    	// startAndBind starts the service and binds to it if not yet bound,
                    	// otherwise it only refreshes the playback UI.
                    	episode.startAndBind(playIntent);
                    }
                    else
                    {
                    	// Same recording as the autoplay path, but with DOWNLOADED as the stored
                    	// state.
                    	episode.setStatus(CacheState.DOWNLOADED);
    		            int position = -1;
    		            if (fromFile != null)
    		            {
    		        		if (episode.cacheService != null)
    		        		{
    		        			if (episode.playlist != null)
    		        			{
    				                if (episode.audioService != null)
    				                {
    				    	            position = episode.audioService.getPosition();
    				                }
    				                if (position != -1)
    				                {
    				                    episode.cacheService.putItem(fromFile, position, CacheState.DOWNLOADED);
    				                }
    				                else
    				                {
    				                    episode.cacheService.putState(fromFile, CacheState.DOWNLOADED);
    				                }
    		        			}
    		        		}
    		            }
                    }
                }
            }
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action))
		{
            String fromFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFileUrl()))
                {
                	// The deleted text replaces the status at once, and the delayed task then runs
                	// on the activity's main-thread handler.
                	episode.setStatusText(context.getString(R.string.status_deleted));
                	if (episode.handler != null)
                	{
						// The deleted status stays for 4.5 s before StatusResetTask2 runs.
						episode.handler.postDelayed(new StatusResetTask2(this), 4500L);
                	}
                    // The toast takes the activity as its context rather than the receiver's
                    // context argument.
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show(); 
                }
            }
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action))
		{
            String fromFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFileUrl()))
                {
                	episode.setStatus(CacheState.CANCELLED);
                	episode.updateMenuItems();
                }
            }
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action))
		{
            String fromFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromFile != null && fromFile.length() > 0)
            {
                if (fromFile.equals(episode.getCurrentFileUrl()))
                {
                    // A non-empty message is shown through the error_message format string;
                    // without one, the generic ERROR label is shown.
                    String msg = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                    if (msg != null && msg.length() > 0)
                    {
                    	episode.setStatusText(context.getString(R.string.error_message, msg));
                    }
                    else
                    {
                    	episode.setStatus(CacheState.ERROR);
                    }
                    episode.updateMenuItems();
                }
            }
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// STATUS_CHANGE carries its URL under the FILE extra rather than FROM_URI.
			String fileUrl = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			if (fileUrl != null && fileUrl.length() > 0)
			{
				if (fileUrl.equals(episode.getCurrentFileUrl()))
				{
					String statusString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
					if (statusString != null)
					{
						// valueOf throws IllegalArgumentException unless the extra is exactly the
						// name of a CacheState constant, so senders must put the enum name.
						CacheState status = CacheState.valueOf(statusString);
						episode.setStatus(status);
                    	episode.updateMenuItems();
					}
				}
			}
		}
	}
}
