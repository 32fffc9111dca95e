/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each result by broadcast. Loading reads a PlaylistFileStore, refuses files past a
 * maximum age, and publishes the playlist in a static field exposed by getPlaylist. Expanding
 * rebuilds that static playlist from four string-array resources with a PlaylistBuilder and can
 * save it afterwards. Each step records a PlaylistStatus in a volatile field and in shared
 * preferences, which getStatus reads back for other components. Cancel intents are acted on in
 * onStartCommand on the main thread, which flags the store or builder the worker last created.
 */
package com.mivorio.dev510348.app502658;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** 
 * An {@link IntentService} subclass that loads, expands and saves the
 * playlist on a separate handler thread.
 */
public class Podcast14629_PlaylistManager extends IntentService {
	/**
	 * These strings choose the onHandleIntent branch; ACTION_CANCEL is also caught in
	 * onStartCommand before it is queued.
	 */
	private static final String ACTION_EXPAND = "com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD   = "com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE   = "com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.action.CANCEL";

	/**
	 * Every broadcast uses CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED include the status name
	 * in EXTRA_STATUS so receivers can tell the cause.
	 */
	private static final String BROADCAST_ERROR               = "com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED     = "com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED   = "com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED      = "com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Extra keys leave out the numbered class segment that the action and broadcast names include.
	 */
	private static final String EXTRA_FILENAME               = "com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS                 = "com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID            = "com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Milliseconds a loaded file may be old; the default is 86400000 (24 hours), and zero or less
	 * turns the check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS      = "com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID           = "com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID          = "com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID    = "com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID     = "com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING   = "com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Preferences file that keeps the last status under STATUS beyond the life of the service,
	 * readable from any context.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager";
	private static final String STATUS     = "STATUS";

	/**
	 * Static, so the playlist stays available after the service stops; the worker thread writes it
	 * and getPlaylist callers read it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy, on the main thread, cancel whatever builder
	 * or store the worker assigned last.
	 */
	private volatile PlaylistBuilder playlistExpander;
	private volatile PlaylistFileStore playlistStore;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only onStartCommand writes this, and only true, so once set it remains set for later intents
	 * in the same instance.
	 */
	private volatile boolean cancelled;

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns null unless the file was read and is fresh. The status records why: STALE,
	 * NOT_FOUND, ERROR_LOADING, or still LOADING if the read was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist wantedPlaylist = null;
		
		// Each call makes a new store and replaces the reference that onStartCommand cancels, so a
		// cancel reaches the current read.
		playlistStore = new PlaylistFileStore();
		if (playlistStore != null) {
			try {
				// Capture time before reading the file
				long now = System.currentTimeMillis();
				
				// load may finish with the store cancelled or failed rather than throwing; a
				// missing file raises FileNotFoundException, caught ahead of the wider
				// IOException.
				playlistStore.load(Podcast14629_PlaylistManager.this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// If file is too old, set as stale and return null playlist
					long age = now - playlistStore.timestamp;
					// Example: now 90,000,000 and timestamp 1,000,000 give an age of 89,000,000,
					// which is above the default 86,400,000, so the file is STALE. A timestamp
					// after now gives a negative age, which is also stale. With maxAge of zero or
					// less, every age passes.
					if ((maxAge > 0) && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Deserialize it into a Playlist object if current
						wantedPlaylist = playlistStore.toPlaylist(Podcast14629_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return wantedPlaylist;
	}

	/**
	 * Writes the playlist and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
	 * filename, or an IOException leads to ERROR_SAVING and an error broadcast, which includes the
	 * filename only when it is non-null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so onStartCommand can flag this write and onDestroy can see it.
			playlistStore = new PlaylistFileStore(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.write(Podcast14629_PlaylistManager.this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent saveDoneIntent = new Intent();
				saveDoneIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				saveDoneIntent.addCategory(Intent.CATEGORY_DEFAULT);
				saveDoneIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(saveDoneIntent);
				// Only a completed write returns here, skipping the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Gives UNKNOWN when no status has been stored and needs no running service, only a
	 * ContextWrapper. valueOf succeeds because setStatus writes only enum names.
	 */
	static PlaylistStatus getStatus(ContextWrapper cW) {
		PlaylistStatus theStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sP = 
				cW.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if ((sP != null) && sP.contains(STATUS)) {
			theStatus = PlaylistStatus.valueOf(
					sP.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return theStatus;		
	}

    static boolean isExpanding(ContextWrapper cW) {
    	return getStatus(cW) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so both report busy while a
     * playlist expands.
     */
    static boolean isLoading(ContextWrapper cW) {
    	PlaylistStatus theStatus = getStatus(cW);
    	return (theStatus == PlaylistStatus.LOADING) || 
    		   (theStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper cW) {
    	PlaylistStatus theStatus = getStatus(cW);
    	return (theStatus == PlaylistStatus.SAVING) || 
    		   (theStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Updates the field read by broadcasts and persists the name with commit(), which writes
     * synchronously, so getStatus returns it immediately afterwards. Call it before
     * broadcastError, which reads the field.
     */
    private void setStatus(PlaylistStatus theStatus) {
    	// Set instance variable
    	status = theStatus;
    	
    	// Store in shared preferences
		SharedPreferences sP = 
				getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sP != null) {
			SharedPreferences.Editor spE = sP.edit();
			if (spE != null) {
				spE.putString(STATUS, theStatus.name());
				spE.commit();
			}
		}		
	}

    /**
     * Broadcasts BROADCAST_ERROR with the current status; filename and playlist id are added only
     * when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) 
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(intent);
	}

	/**
	 * Names the worker thread that IntentService uses to handle queued intents one by one.
	 */
	public Podcast14629_PlaylistManager() {
		super("Podcast14629_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * IntentService also stops when its queue empties, so this runs after normal completion as
	 * well, usually with nothing pending or running to cancel.
	 */
	@Override
	public void onDestroy() {
		// Cancel an unfinished playlist file operation unless a save is in progress
		if ((status != PlaylistStatus.SAVING)) {
			if ((playlistStore != null) &&
				(playlistStore.isPending() || playlistStore.isRunning())) { 
				playlistStore.state = TaskState.CANCELLED;
			}
		}
    	// The builder is cancelled regardless of status.
    	if ((playlistExpander != null) && 
        	(playlistExpander.isPending() || playlistExpander.isRunning())) {
    		playlistExpander.cancel();
    	}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread; each branch stores its in-progress status first, so pollers see
	 * it before the work begins.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Get playlist filename from intent and attempt to load it
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms equals 24 hours, applied when no limit is supplied.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						86400000L);
				if ((filename != null) && !"".equals(filename)) {
					// loadPlaylist returns null for stale, missing, failed or cancelled reads. The
					// test below separates cancellation from the others using the flag, the store,
					// and any builder left from an earlier expansion in this instance.
					Playlist wantedPlaylist = loadPlaylist(filename, maxAge);
					// If cancelled in mid-load, exit here
					if (!cancelled && ((playlistStore == null) ||
									   !playlistStore.isCancelled()) &&
									  ((playlistExpander == null) ||
								 	   !playlistExpander.isCancelled())) {
						if (wantedPlaylist != null) {
							// Notify activity via broadcast
							Intent playlistDoneIntent = new Intent();						
							if (wantedPlaylist != null) { 
								// Publish it as current
								playlistDoneIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								playlistDoneIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Publishing before the broadcast means a receiver that calls
								// getPlaylist gets the new playlist.
								setPlaylist(wantedPlaylist);
								playlistDoneIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(playlistDoneIntent);
							} 
						} else {
							// Reached for causes such as STALE, NOT_FOUND or ERROR_LOADING, which
							// the status extra identifies.
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							intent2.putExtra(EXTRA_STATUS, status.name());
							intent2.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent2);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename stops the load before any file is touched.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Get current playlist reference and related info
				Playlist currentPlaylist = Podcast14629_PlaylistManager.getPlaylist();
				if (currentPlaylist != null) { 
					String playlistId = currentPlaylist.getId();
					int filesArrayId = 
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesArrayId = 
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsArrayId = 
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesArrayId = 
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// saveAfter requires the extra to be true and a filename that is not empty. An
					// absent filename still passes the emptiness test, and the later save then
					// reports ERROR_SAVING.
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfter = 
							(!"".equals(filename) && 
									intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, 
														   false));


					// Expand specified playlist
					Playlist expandedPlaylist = null;
					
					// If cancelled, exit here
					if (cancelled) {
						// Checked only before building; a cancel that comes during the build is
						// detected below through the builder's flag.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else {
						// Expand sections of playlist into arrays of filenames, titles,
						//   descriptions and trackTypes for storage within Playlist
						if (currentPlaylist != null) {					
							Resources res = getResources();
							if (res != null) {
								playlistExpander = 
										new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
								if (playlistExpander != null) {
									String[] files = res.getStringArray(filesArrayId);
									String[] titles = res.getStringArray(titlesArrayId);
									String[] descriptions = res.getStringArray(descriptionsArrayId);
									String[] trackTypes = res.getStringArray(trackTypesArrayId);
									// The builder copies folder, kind, detail activity and repeat
									// mode from the current playlist and takes the four resource
									// arrays as tracks.
									expandedPlaylist = playlistExpander
										.setFolder(currentPlaylist.getFolder())
										.setKind(currentPlaylist.kind)
										.setDetailActivity(currentPlaylist.detailActivity)
										.setRepeatMode(currentPlaylist.getRepeatMode())								
										.addTracks(files, 
										   titles,
										   descriptions,
										   trackTypes)
										.build(); // Expands keywords and returns 
											  //   completed playlist
								}
							}
						}
					}
					// Expansion may have been cancelled by the user
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						// A cancel from onStartCommand while build() runs shows up here through
						// playlistExpander.cancel().
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// If playlist not expanded correctly, report an error
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// Notify activity via broadcast
							if (expandedPlaylist != null) { 
								Intent playlistDoneIntent = new Intent();						
								playlistDoneIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								playlistDoneIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is swapped in before the broadcast, as in
								// loading, so receivers read the expanded version.
								setPlaylist(expandedPlaylist);
								playlistDoneIntent.putExtra(
										EXTRA_PLAYLIST_ID, 
										expandedPlaylist.getId());
								sendBroadcast(playlistDoneIntent);
							} 
							if (saveAfter) {
								// Advances the status through SAVING to SAVED or ERROR_SAVING,
								// each announced by its own broadcast.
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} 
					}
				} else {
					// Expanding requires a playlist already published by a load or an earlier
					// expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}			
			} else if (ACTION_SAVE.equals(action)) {
				// If no filename should set error status, notify activity & quit
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again and reports ERROR_SAVING if no playlist has been
				// published.
				savePlaylist(getPlaylist(), 
							 intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread before queuing, so a cancel acts while the worker is busy rather
	 * than waiting its turn. The cancel intent is still handed to super, which queues it for the
	 * worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set cancellation flag so onHandleIntent() can check it and exit
		        cancelled = true;
		        if (playlistStore != null) {
		        	playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf ends the service, which triggers onDestroy and its own cancellation
				// checks.
				stopSelf();
			}
		}
	    	
		return super.onStartCommand(intent, flags, startId);
	}

}
