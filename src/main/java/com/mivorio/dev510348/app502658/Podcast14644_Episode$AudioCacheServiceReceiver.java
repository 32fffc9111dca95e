/*
 * Reacts to cache-service broadcasts for one episode screen by updating that screen's status text,
 * download progress bar and download menu items. Every action except LOADED is ignored unless the
 * broadcast's URI equals the screen's current item URI from getCurrentItemUri. LOADED is matched
 * against this podcast's cache file name instead. A finished or already-cached download hides the
 * bar and records the item's cache state, and it starts playback through the audio service when
 * the broadcast carries the autoplay flag. The receiver reads and writes the episode's
 * package-visible fields directly.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast14644_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen touched by every branch; the episode registers this receiver in onStart and
	 * unregisters it in onStop, so callbacks only arrive between those two.
	 */
	final Podcast14644_Episode episode;

	public Podcast14644_Episode$AudioCacheServiceReceiver(Podcast14644_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Compares against the same file name that onStop passes to startSaving, so only a load of
		// this podcast's cache file refreshes the menu.
		if("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			if(cacheFile != null && cacheFile.equals("Podcast14644_cache.dat"))
			{
				episode.updateMenuItems();
			}
			
		} else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			
			// getCurrentItemUri returns "" when there is no playlist, and the length check keeps
			// an empty extra from matching that case.
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentItemUri())) {
				episode.updateMenuItems(); 
			}
		} else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))  {
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentItemUri())) {
				// The bar is looked up once and cached on the episode; a layout without it leaves
				// the field null and the hide step is skipped.
				if(episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				
				if(episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.updateMenuItems();
				
				// A missing AUTOPLAY extra counts as false, which takes the DOWNLOADED path below.
				if(intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false)) {
					Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					// The status reads PLAYING before the service is started or bound, so the
					// label changes without waiting for a player broadcast.
					episode.updateStatus(CacheState.PLAYING);
					
					if(fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
						// -1 stands for "no player position": with a bound player, putItem stores
						// its current position together with the state, otherwise putState records
						// only the state.
						int position = -1;
						if(episode.audioService != null ){
							position = episode.audioService.getPosition();
						}
						
						if(position != -1) {
							episode.audioCacheService.putItem(fromUri, position, CacheState.PLAYING);
						} else {
							episode.audioCacheService.putState(fromUri, CacheState.PLAYING);
						}
					}
					
					// The track index selects the playlist entry the service plays; PLAYER_TYPE 2
					// is the value every play intent from this screen sends and the audio receiver
					// checks for.
					playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", episode.trackIndex);
					playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					
					episode.startAudioService(playIntent);
				} else {
					// Same bookkeeping as the autoplay path, with DOWNLOADED as the recorded state
					// and no playback.
					episode.updateStatus(CacheState.DOWNLOADED);
					if(fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
						int position = -1;
						if(episode.audioService != null ){
							position = episode.audioService.getPosition();
						}
						
						if(position != -1) {
							episode.audioCacheService.putItem(fromUri, position, CacheState.DOWNLOADED);
						} else {
							episode.audioCacheService.putState(fromUri, CacheState.DOWNLOADED);	
						}
					}
				}
			}
		} else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentItemUri())) {
				episode.showStatus(context.getString(R.string.status_deleted));
								
				if(episode.handler != null) {
					// The deleted message stays for 4500 ms, after which StatusResetTask, given
					// this receiver, runs on the episode's UI handler; nothing is posted when the
					// handler is null.
					episode.handler.postDelayed(new StatusResetTask(this), 4500);
				}
				
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentItemUri())) {
				episode.updateStatus(CacheState.CANCELLED);
				
				episode.updateMenuItems();
			}
		} else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentItemUri())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
				
				// A non-empty message is shown through the error_message format; a missing or
				// empty one falls back to the generic ERROR label.
				if(errorMessage != null && errorMessage.length() > 0) {
					episode.showStatus(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.updateStatus(CacheState.ERROR);
				}
				
				episode.updateMenuItems();
			}
		} else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			// This action carries the item in the FILE extra rather than FROM_URI, but it is
			// compared with the same current item URI.
			if(file != null && file.length() > 0 && file.equals(episode.getCurrentItemUri())) {
				String stateString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
				
				if(stateString != null) {
					// STATUS must hold the exact name of a CacheState constant; valueOf throws
					// IllegalArgumentException for any other string.
					CacheState state = CacheState.valueOf(stateString);
					episode.updateStatus(state);
					
					episode.updateMenuItems();
				}
			}
		}
	}
}
