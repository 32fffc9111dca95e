/*
 * Queues playlist load, expand and save requests onto the IntentService worker thread and
 * processes them one at a time, while a cancel request is handled immediately in onStartCommand.
 * Each stage writes a PlaylistStatus to a field and to a private SharedPreferences file, which the
 * static helpers read so other components can check progress without an instance. Outcomes are
 * broadcast with the filename, playlist ID or status name as extras. The static current playlist
 * links the steps: a load or expand sets it, an expand builds from it, and a save writes it, so an
 * expand fails with ERROR_EXPANDING when nothing is current.
 */
package com.mivorio.dev510348.app502658;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast14593_PlaylistManager extends IntentService  {
	// ------------------ CLASS CONSTANTS ------------------ 
	// actions (used by controlling code when building intents)
	static final String ACTION_LOAD = "com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = "com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.action.SAVE";
	static final String ACTION_EXPAND = "com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL = "com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.action.CANCEL";
	
	// keys for "extra" fields in intents
	static final String EXTRA_STATUS = "com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILENAME = "com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID";	
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID";	
	static final String EXTRA_MAX_AGE_MILLISECONDS =  "com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID";
			
	// keys for broadcast messages sent from this service
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.ERROR";
	
	// Default max age in milliseconds (one day) to check for refreshing playlist
	static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECONDS = 1000 * 60 * 60 * 24;
	
	// name of Preferences file used for saving values
	private static final String PREFS_FILENAME = "com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager";
	
	// key used for Preference name storing the status
	private static final String PREF_STATUS = "STATUS";
		
	// playlist kept for reloading after dying and recreating PlaylistManager
	private static Playlist currentPlaylist = null;
	
	// --------------- INSTANCE VARIABLES ------------------ 
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread and read on the worker thread, hence volatile; it is never cleared,
	 * so after one cancel each later load or expand on this instance reports cancelled.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Keep the latest file store and builder reachable from onStartCommand and onDestroy so they
	 * can cancel the running task; a later request replaces them and nothing sets them back to
	 * null.
	 */
	private volatile PlaylistFileStore store;
	private volatile PlaylistBuilder expander;
		

	// current playlist
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// ------------------ CONSTRUCTORS ------------------
	public Podcast14593_PlaylistManager() {
		// The string passed to super names the worker thread that IntentService creates.
		super("Podcast14593_PlaylistManager");
	}

	// ------------------ PRIVATE FUNCTIONS ------------------
	// actually load a playlist during onHandleIntent phase
	private Playlist loadPlaylist(String filename, long maxage) {
		// Returns a playlist only for a load that is neither cancelled nor failed and is within
		// maxage; otherwise returns null with the reason in status, or with status untouched after
		// a cancel.
		Playlist p = null;
		
		store = new PlaylistFileStore();
		if (store != null) {
			try {
				// Taking the time before load keeps the read duration out of the computed age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) { // check for cancelled or interrupted			
					long filetime = store.timestamp;
					long age = now - filetime;
					// maxage of 0 or less accepts any age. Example: maxage 86,400,000 and a file
					// stamped three hours ago gives age 10,800,000, so FRESH; a file stamped in
					// the future has negative age and is STALE.
					if (maxage <= 0 || (age >= 0 && age <= maxage)) {
						p = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						// notify user we needed refresh
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!store.isCancelled()) {
					// Only a failure that is not a cancel sets ERROR_LOADING; a cancelled load
					// sets nothing here and is reported by onHandleIntent as CANCELLED_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
				} // user cancelled or thread got interrupted
			} catch (FileNotFoundException e) {
				// Kept apart from other IOExceptions so the PLAYLIST_NOT_LOADED broadcast can
				// carry NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
	
		return p;
	}
	
	// static version of getStatus for checking without actually having instance of PlaylistManager
	static PlaylistStatus getStoredStatus(ContextWrapper ctx) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				// contains was checked, so the default name is not used; a stored string naming no
				// constant makes valueOf throw IllegalArgumentException.
				s = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			} 
		}
		return s;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * On success broadcasts PLAYLIST_SAVED with the filename and returns early; a null playlist, a
	 * null or empty filename, or an IOException during the write all end in ERROR_SAVING and an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null) {
			if (!"".equals(filename)) {
				// Setting SAVING before the write keeps onDestroy from marking this store
				// cancelled mid-write.
				setStatus(PlaylistStatus.SAVING);
				
				store = new PlaylistFileStore(playlist);
				if (store == null) return;
				
				try {
					store.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent localIntent = new Intent();
					localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					localIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(localIntent);
					return; // return out of method here as it was successful
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Shared failure exit; the filename extra is left out when filename is null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
	}
	
	/**
	 * The field serves this instance's broadcasts; the preference, written synchronously by
	 * commit, serves the static checks.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// store this in shared preferences to persist for other Activities
		SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null) {						// Commit the edits!
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistID) {
		// sending an error :(

		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status field, so callers must record the failing status before calling.
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) localIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null) localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);

		sendBroadcast(localIntent);
	}

	// static checking of updating states 
	static boolean isExpanding(ContextWrapper ctx) {
		boolean expanding = false;
		// The preference outlives instances, so this reflects the last status written by any
		// instance.
		expanding = getStoredStatus(ctx) == PlaylistStatus.EXPANDING; 
		return expanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		boolean expanding = false;
		PlaylistStatus s = getStoredStatus(ctx);
		expanding = s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING; 
		return expanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		boolean expanding = false;
		PlaylistStatus s = getStoredStatus(ctx);
		expanding = s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING; 
		return expanding;
	}

	// ------------------ INTENTSERVICE LIFECYCLE METHODS ------------------
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store that is saving is never cancelled here, so writes complete; a running or pending
		// load is marked CANCELLED.
		if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService delivers one queued intent at a time on its worker thread, so requests
		// here never run concurrently with each other.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				Playlist playlist = null;
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is one day; 0 or less disables the age check.
				long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, Podcast14593_PlaylistManager.DEFAULT_PLAYLIST_MAX_AGE_MILLISECONDS);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxage);
					
					// The builder may remain from an earlier expand; if it was cancelled, this
					// load also ends as CANCELLED_LOADING.
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent localIntent = new Intent();
								localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before broadcasting so a receiver reading getCurrentPlaylist
								// sees this playlist.
								currentPlaylist = playlist;
								localIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(localIntent);
							}
						} else {
							// let's actually send a broadcast message about NOT_LOADED
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason loadPlaylist recorded, for example STALE,
							// NOT_FOUND or ERROR_LOADING.
							localIntent.putExtra(EXTRA_STATUS, status.name());				
							localIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(localIntent);
							
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// Reached for a null or empty filename without touching the file store.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Taken once so the build works from a single source playlist even if
				// setCurrentPlaylist is called meanwhile.
				final Playlist p = currentPlaylist;
				final String playlistId;
				String filename = null;
				Playlist playlist = null;
				boolean saveAfterExpanding = false;
				
				if (p != null) {
					playlistId = p.getId();

					// An absent extra yields 0, and getStringArray(0) throws
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					filename = intent.getStringExtra(EXTRA_FILENAME);
					// one last check on saving
					if (!"".equals(filename)) {
						// A null filename also gets here, so saveAfterExpanding may be true and
						// savePlaylist then ends in ERROR_SAVING.
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// There is no early return: a cancel seen here sets CANCELLED_EXPANDING and
					// skips the build, and the status test below stops it being reported twice.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
					} else if (p != null)  {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before building so a cancel from onStartCommand
							// can stop addTracks and build.
							expander = new PlaylistBuilder(p.getId(), p.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					} 

					// Matches only when the cancel branch above ran in this call, since status was
					// set to EXPANDING at the start.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// already reported as CANCELLED_EXPANDING above
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);						
					} else if (playlist != null) {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(localIntent);												
						}
						// Saving follows the EXPANDED broadcast, so receivers get EXPANDED before
						// SAVED or an error.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist, so the error has no filename and no playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If no playlist is current or the filename is missing, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	// ------------------ IntentService lifecycle methods ------------------

	/**
	 * Called to actually start service within Android.
	 * 
	 * Cancel requests are handled here right away instead of waiting in the
	 * queue; everything else is passed on to the super implementation.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so a cancel is acted on even while the worker is busy with
		// another intent.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled =  true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// Stopping the service triggers onDestroy, which cancels a task still running.
				stopSelf();
			}
		}
		
		// Passed on to super, which queues it; onHandleIntent ignores CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

}
