/*
 * Runs playlist jobs one queued intent at a time on the IntentService worker thread. LOAD reads a
 * saved playlist file and rejects it when it is older than a maximum age. EXPAND rebuilds the
 * current playlist with tracks from four string-array resources and can then save it, and SAVE
 * writes the current playlist to a file. The static currentPlaylist carries playlists between
 * these jobs and other components. Each job stores its PlaylistStatus in a field and in a private
 * SharedPreferences file, which the static status helpers read, and reports its outcome by
 * broadcast. CANCEL is caught in onStartCommand on the main thread, so the fields it touches are
 * volatile.
 */
package com.mivorio.dev510348.app502658;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast14650_PlaylistManager extends IntentService {

	/**
	 * Task for the current load or write. loadPlaylist and savePlaylist replace it on every call,
	 * and onStartCommand or onDestroy can mark it cancelled.
	 */
	private volatile PlaylistFileStore fileStore;
	/**
	 * Builder from the last EXPAND, held so a main-thread CANCEL can cancel it while it builds.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set by CANCEL and never cleared. Later LOAD jobs in this instance report cancellation, as do
	 * later EXPAND jobs that find a current playlist.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Last status set. broadcastError and the not-loaded broadcast read it, so setStatus has to
	 * run first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Shared by all instances and callers. LOAD and EXPAND replace it on success, and EXPAND and
	 * SAVE read it.
	 */
	private static Playlist currentPlaylist;
	

	public Podcast14650_PlaylistManager() {
		super("Podcast14650_PlaylistManager");
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the file loads and is fresh. Otherwise it returns null, with
	 * the status set to NOT_FOUND, STALE or ERROR_LOADING, or unchanged when the store is
	 * cancelled without failing. A maxAgeMillis of 0 or less skips the age check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		
		fileStore = new PlaylistFileStore();
		if (fileStore == null) {
			return result;
		}
		
		try {
			// The clock is read before loading, so the load time is not added to the file's age.
			long currentTimeMillis = System.currentTimeMillis();
			fileStore.load(this, filename);
			if (fileStore.isCancelled() || fileStore.isFailed()) {
				if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return result;
			}
			else {
				// Example with the default 86,400,000 ms: a file stamped 90,000,000 ms ago counts
				// as STALE. A timestamp in the future gives a negative age, which is also stale.
				long fileAgeMillis = currentTimeMillis - fileStore.timestamp;
				if ((maxAgeMillis > 0) && 
					((fileAgeMillis < 0) || (fileAgeMillis > maxAgeMillis))) {
					setStatus(PlaylistStatus.STALE);
				}
				else {
					result = fileStore.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} 
		catch(FileNotFoundException fex) {
			// FileNotFoundException, being a subclass of IOException, must be caught first, so a
			// missing file gives NOT_FOUND instead of ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}
	
	/**
	 * Reads the status persisted by setStatus from any component's context, and returns UNKNOWN if
	 * nothing is stored. The stored text must be a PlaylistStatus constant name, or valueOf
	 * throws.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager",
															MODE_PRIVATE);
		if ((sp != null) && (sp.contains("STATUS"))) {
			String name = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(name);
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, ends in ERROR_SAVING with an error broadcast.
	 * Otherwise the playlist is written through a new file store, followed by SAVED and
	 * PLAYLIST_SAVED, or by ERROR_SAVING and an error broadcast if the write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
			
		fileStore = new PlaylistFileStore(playlist);
		if (fileStore == null) {
			return;
		}
		
		try {
			fileStore.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
				
			Intent broadcast = new Intent();
			broadcast.setAction("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcast);
		} 
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit is synchronous, so getStatus from another component immediately afterwards returns
	 * the new value.
	 */
	private void setStatus(PlaylistStatus ps) {
		status = ps;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager",
													MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString("STATUS", ps.name());
				spe.commit();
			}
		}
	}
	
	/**
	 * Carries the current status name. The filename and playlist id extras are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}
	
	/**
	 * EXPANDING counts as loading here, and as saving in isSaving, so an expansion looks busy to
	 * either check.
	 */
	static boolean isLoading(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = getStatus(context);
		if (  (status == PlaylistStatus.LOADING) 
		   || (status == PlaylistStatus.EXPANDING)) {
			result = true;
		}
		return result;
	}
	
	static boolean isSaving(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = getStatus(context);
		if (  (status == PlaylistStatus.SAVING) 
		   || (status == PlaylistStatus.EXPANDING)) {
			result = true;
		}
		return result;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The file store is spared while a save runs, so teardown does not mark a write cancelled.
		// A pending or running load or expansion is cancelled.
		if (  (status != PlaylistStatus.SAVING) 
		   && (fileStore != null) 
		   && (fileStore.isPending() || fileStore.isRunning())) {
			fileStore.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Processes one queued intent at a time on the worker thread. Actions it does not match are
	 * ignored.
	 */
	@Override
	protected void onHandleIntent(Intent i) {
		if (i == null) return;
		String action = i.getAction();
		
		if ("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String filename = i.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
			// The default, 86,400,000 ms, equals one day. Pass 0 or less to accept any age.
			long maxAge = i.getLongExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", 
										 86400000L);
			
			if ( (filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				
				broadcastError(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAge);
			// Cancellation takes precedence over the result. A builder left cancelled by an
			// earlier EXPAND in this instance also produces CANCELLED_LOADING here.
			if (cancelled ||
				( (fileStore != null) && (fileStore.isCancelled())) ||
				( (expander != null) && (expander.isCancelled()))) {
				
				setStatus(PlaylistStatus.CANCELLED_LOADING);
	
				broadcastError(filename, null);
			}
			else if (playlist == null) {
				// The status extra tells receivers why nothing was loaded, for example NOT_FOUND
				// or STALE.
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS", status.name());
				broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
			}
			else {
				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before sending, so receivers calling getCurrentPlaylist get the new
					// playlist.
					currentPlaylist = playlist;
					broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// Works on whatever LOAD or setCurrentPlaylist left. Without a current playlist the
			// job fails, and the error broadcast has no id.
			Playlist unexpandedPlaylist = currentPlaylist;
			Playlist expandedPlaylist = null;

			if (unexpandedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			String unexpandedPlaylistId = unexpandedPlaylist.getId();
			
			// Each of the four ids must name a string-array resource. The default 0 is not a valid
			// id, and getStringArray throws for it.
			int filesResId = i.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesResId = i.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsResId = i.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesResId = i.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				
			String filename = i.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
			
			boolean saveAfterExpanding = false;
			// A null filename passes this test, so the flag may still be set. savePlaylist later
			// rejects the null name with ERROR_SAVING.
			if (!"".equals(filename)) {
				saveAfterExpanding = i.getBooleanExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			}
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				
				broadcastError(null, unexpandedPlaylist.getId());
				return;
			}
			else {
				Resources resources = getResources();
				if (resources != null) {
					// Seeded with the current playlist's id and name, and stored in the field so a
					// CANCEL can reach it during addTracks.
					expander = new PlaylistBuilder(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
					if (expander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						// Tracks from the four resource arrays are added.
						expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
								.build();
					}
				}
			}

			// Checked before the result, so a playlist built after a cancel is discarded and not
			// published.
			if ( (expander != null) && (expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				
				broadcastError(null, unexpandedPlaylistId);
			}
			else if (expandedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				
				broadcastError(null, unexpandedPlaylistId);
			} 
			else {
				setStatus(PlaylistStatus.EXPANDED);
				if (expandedPlaylist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Assigned before the broadcast so receivers read the expanded playlist.
					currentPlaylist = expandedPlaylist;
					broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
					sendBroadcast(broadcast);
				}
				// Saving happens only after a successful, published expansion. Its SAVING and
				// SAVED statuses then replace EXPANDED.
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			}
		} 
		else if ("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			// savePlaylist sets SAVING again and deals with a null playlist or filename itself.
			Playlist playlist = currentPlaylist;
			String filename = i.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");

			savePlaylist(playlist, filename);
		} 
		else if ("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.action.CANCEL".equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is acted on here on the main thread because the worker may be busy with the
		// current job. It sets the flag, marks the store and builder cancelled, and stops the
		// service.
		if ((intent != null) && ("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			cancelled = true;
			if (fileStore != null) {
				fileStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still passed on, so it is queued and reaches onHandleIntent, where
		// it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
