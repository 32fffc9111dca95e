/*
 * Turns broadcasts from the audio cache service into updates on the Podcast14591 screen passed to
 * the constructor. onReceive branches on the intent action. Status changes redraw the list. A
 * finished or already-cached download that carries the autoplay extra hands the activity's
 * playlist to its AudioService and starts that track. Deletions and errors show toasts, and a load
 * of this screen's cache file restarts the activity's CacheLoadTask. The receiver reads and
 * replaces the activity's package-visible fields directly; the activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14591$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  final Podcast14591 activity;

  public Podcast14591$AudioCacheServiceReceiver(Podcast14591 podcast)
  {
    activity = podcast;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    // Update UI when the state of a track changes
    if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    	
        // The adapter is cast to BaseAdapter only so notifyDataSetChanged can redraw each row's
        // cache state; before any playlist is attached there is no adapter, and the refresh is
        // skipped.
        final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();

    } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) 
            || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    	
        final String trackUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
        if (trackUri != null && trackUri.length() > 0) {
        	// -1 means "not in this playlist", and it stays -1 when the activity has no playlist,
        	// so a download belonging to another list never starts playback here.
        	int trackIndex = -1;
        	if (activity.playlist != null) {
        		trackIndex = activity.playlist.indexOfUri(trackUri);
        	}
        	// AUTOPLAY defaults to false, so an ALREADY_IN_CACHE or DOWNLOADED broadcast without
        	// that extra only ends up doing nothing on this screen.
        	if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false)) {

				// Begin playing the downloaded track
				if (activity.audioService != null) {
					// The service gets this playlist and resyncs before the PLAY intent is sent,
					// so the TRACK_INDEX below is looked up in this list. When the service is not
					// bound, these calls are skipped and only the intent goes out.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
					activity.audioService.setActive(true);
				}
				Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, 
						activity, AudioService.class);
				playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
				playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
				activity.startService(playIntent);

				// startAudioService binds only when neither audioServiceBound nor
				// audioServiceBinding is set, so this call does nothing while a connection already
				// exists or is pending.
				activity.startAudioService();
        	}
		}

	// Tell the user that a downloaded file of this playlist was deleted
    } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {

        final String trackUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
        if (trackUri != null && trackUri.length() > 0) {
        	// The toast appears only when the deleted URI is a track of the playlist shown here.
        	if (activity.playlist != null && activity.playlist.indexOfUri(trackUri) != -1) {
        		Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        	}
		}

    } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
    	
        final String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
        // Only a load of this screen's own cache file restarts the task; LOADED broadcasts for
        // other file names are ignored.
        if (fileName != null && fileName.equals("Podcast14591_cache.dat")) {
	        if (activity.cacheLoadTask != null) {
		        // The running task is cancelled before its replacement is stored, so two loads
		        // never overlap. onStop later cancels and clears whichever task is in this field.
		        activity.cacheLoadTask.cancel(true);
	        }
	        activity.cacheLoadTask = new CacheLoadTask(activity);
	        if (activity.cacheLoadTask != null) {
		        activity.cacheLoadTask.execute();
	        }
		  
	        final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	        if (adapter != null) adapter.notifyDataSetChanged();
	  
        }
        
    } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
    	// Nothing to update
	} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
		final String error = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
		// A null or empty ERROR_MESSAGE produces no toast.
		if (error != null && error.length() > 0) {
			Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
		}
	}
  }
}
