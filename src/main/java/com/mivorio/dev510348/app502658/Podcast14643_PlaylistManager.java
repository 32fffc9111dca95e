/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast Intent. Progress is kept in two places. The volatile
 * status field fills the STATUS extra of error and not-loaded broadcasts. The STATUS key of a
 * private SharedPreferences file is read by the static helpers, so callers can poll progress from
 * any context. A successfully loaded or expanded playlist is kept in a static field that EXPAND
 * and SAVE take as their input, so those actions need a prior load, expand or setCurrentPlaylist
 * call in the same process. CANCEL requests act in onStartCommand on the calling thread, marking
 * the active file task or builder as cancelled while the worker may still be running.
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

/**
 * <p>
 * An {@link IntentService} subclass for managing {@link Playlist} content off
 * the UI thread: loading, expanding and saving playlists, with broadcast
 * progress events.
 */
public class Podcast14643_PlaylistManager extends IntentService {
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/**
	 * Returns UNKNOWN when the preferences have no STATUS key yet, for example before any request
	 * has been handled; otherwise the stored constant name is turned back into the enum with
	 * valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString(
						"STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Podcast14643_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	/**
	 * Reads the persisted status, not the instance field, so it reflects the last value any
	 * instance committed through setStatus.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}
	/**
	 * True for SAVING or EXPANDING; EXPANDING counts because an expansion may end with a save.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING) {	
			result = true;
		}
		return result;
	}	
	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}
	/**
	 * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL request and never cleared in this instance, so every LOAD or EXPAND handled
	 * afterwards by the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Most recent load or write task, kept so onStartCommand and onDestroy can cancel it from the
	 * main thread.
	 */
	private volatile PlaylistFileStore fileStore;
	private volatile PlaylistBuilder expander;
	/**
	 * Shared by all instances in the process; replaced after each successful load or expand.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The name passed to the superclass names its worker thread.
	 */
	public Podcast14643_PlaylistManager() {
		super("Podcast14643_PlaylistManager");
	}
	/**
	 * Returns a playlist only when the read completes and the file is young enough; every other
	 * outcome returns null and leaves the reason in status. With maxAgeMillis 86400000 and a
	 * timestamp 90000000 ms before now, the age exceeds the limit, so the status becomes STALE and
	 * the result is null. A timestamp later than now gives a negative age and is also STALE. A
	 * maxAgeMillis of zero or less turns the age check off.
	 */
	private Playlist loadPlaylist(String filename,
			long maxAgeMillis) {
		Playlist playlist = null;
		fileStore = new PlaylistFileStore();
		if (fileStore != null) {
			try {
				// Because now is taken before the read, the time spent reading does not add to the
				// computed age.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// If the read was cancelled the status stays LOADING; if it failed without throwing
				// the status becomes ERROR_LOADING. Null is returned in both cases.
				if (!fileStore.isCancelled()
				       && !fileStore.isFailed()) {
					long fileAgeMillis = now - fileStore.timestamp;
					if (maxAgeMillis > 0L
							&& (fileAgeMillis < 0L || fileAgeMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// A missing file is reported as NOT_FOUND instead of ERROR_LOADING, so receivers
				// can tell the two apart through the STATUS extra.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	/**
	 * Broadcasts PLAYLIST_SAVED after a successful write. It sets ERROR_SAVING and broadcasts
	 * ERROR when the playlist is null, the filename is null or empty, or the write throws
	 * IOException. It replaces fileStore, so a cancel arriving during the write targets the write
	 * task.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistFileStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	/**
	 * Updates the field before persisting. commit() writes synchronously, so readStatus sees the
	 * new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS",
						newStatus.name());
				edit.commit();
			}
		}
	}
	/**
	 * Carries the current status name so receivers know which stage failed. The filename and
	 * playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);		
	}
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(intent);		
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Runs on the single worker thread, handling queued intents one at a time in arrival order.
	 * Each branch first sets an in-progress status, so the static helpers report work underway
	 * before any file or resource access. Unrecognised actions do nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
				// Defaults to one day
				long maxAgeMillis = intent
						.getLongExtra(
								"com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				if (filename != null && !"".equals(filename)) {
					// Load playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// A load counts as cancelled if the service flag, the file task or the builder
					// reports cancellation. It then ends as CANCELLED_LOADING with an ERROR
					// broadcast instead of a result broadcast.
					if (cancelled == false
							&& (fileStore == null || fileStore.isCancelled() == false)
							&& (expander == null || expander.isCancelled() == false)) {
						// Broadcast result
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, filename);
						} else {
							// Reached with a null playlist that was not cancelled. The status is
							// then STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist, and
							// that status travels in the STATUS extra.
							Intent notLoadedIntent = new Intent();
							notLoadedIntent
									.setAction("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(
									"com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS",
									status.name());
							notLoadedIntent.putExtra(
									"com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notLoadedIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename fails the load without touching storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the static current playlist. With none, it ends as
				// ERROR_EXPANDING with an ERROR broadcast carrying neither filename nor id.
				Playlist basePlaylist = Podcast14643_PlaylistManager.getCurrentPlaylist();
				if (basePlaylist != null) {
					String playlistId = basePlaylist.getId();
					// Each resource id defaults to 0 when its extra is absent.
					int filesResId = intent.getIntExtra(
							"com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionResId = intent.getIntExtra(
							"com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent
							.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
					// Saving after expansion needs the extra set to true and a filename that is
					// not the empty string. A null filename passes this test and is then turned
					// down by savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(filename) == false && intent
							.getBooleanExtra(
									"com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false)) ? true : false;
					Playlist expandedPlaylist = null;
					if (cancelled == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// A fresh builder takes the base playlist's id and name, then gets
							// tracks appended from the four string-array resources named by the
							// extras.
							expander = new PlaylistBuilder(basePlaylist.getId(),
									basePlaylist.getName());
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								expandedPlaylist = expander
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Outcomes are checked in this order: an early cancellation already reported,
					// then a builder cancelled during addTracks or build, then a null result, and
					// only then success. On success the expanded playlist becomes current before
					// the optional save, which writes that same expanded playlist.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancellation has already been reported above.
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							broadcastPlaylistExpanded(expandedPlaylist);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current. With none, savePlaylist ends as
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = Podcast14643_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	/**
	 * Stores the playlist as current before sending, so a receiver calling getCurrentPlaylist on
	 * receipt gets the expanded one. Only its id travels in the broadcast.
	 */
	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		if (expandedPlaylist != null) {
			Intent expandedIntent = new Intent();
			expandedIntent
					.setAction("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			Podcast14643_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			expandedIntent.putExtra(
					"com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID",
					expandedPlaylist.getId());
			sendBroadcast(expandedIntent);
		}
	}
	/**
	 * Makes the loaded playlist current before broadcasting. Receivers get only the filename and
	 * fetch the playlist through getCurrentPlaylist.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist,
			String filename) {
		if (playlist != null) {
			Intent loadedIntent = new Intent();
			loadedIntent.setAction("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_LOADED");
			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			Podcast14643_PlaylistManager.setCurrentPlaylist(playlist);
			loadedIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
					filename);
			sendBroadcast(loadedIntent);
		}
	}
	/**
	 * Runs on the main thread as each intent arrives, before super queues it for onHandleIntent. A
	 * CANCEL therefore reaches the running task at once instead of waiting its turn. The CANCEL
	 * intent is still queued and later does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Cancels a file task that is still pending or running unless the status is SAVING, so a write
	 * in progress is not marked cancelled. The builder is cancelled whenever it is still pending
	 * or running.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && fileStore != null
				&& (fileStore.isPending() || fileStore.isRunning())) {
			fileStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
}
