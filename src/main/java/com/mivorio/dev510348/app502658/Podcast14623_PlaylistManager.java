/*
 * Runs the same LOAD, EXPAND, SAVE and CANCEL playlist jobs as the service above, under its own
 * action names and its own preferences file. The extra keys are the same, so one intent's extras
 * fit either service. Work flows through onHandleIntent on the worker thread, which reads a file
 * through PlaylistFileStore or builds a playlist with PlaylistBuilder. It keeps the result in the
 * static currentPlaylist, and each step persists a status and broadcasts its outcome.
 * onStartCommand flags cancellation on the main thread, and the volatile fields carry that flag to
 * the worker.
 */
package com.mivorio.dev510348.app502658;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast14623_PlaylistManager extends IntentService {

	/**
	 * Holds only the status string; because its name differs from the other service's, the two
	 * statuses never mix.
	 */
	private final static String PREFS_FILE = "com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager";

	private final static String STATUS_KEY = "STATUS";

	// IN-parameters

	private static Playlist currentPlaylist = null;

	// Status variables/constants

	private volatile boolean cancelled = false;

	/**
	 * Holds the newest load or save task, so cancel requests from other threads can reach it.
	 */
	private volatile PlaylistFileStore storage = null;
	private volatile PlaylistBuilder expander = null;

	/**
	 * The in-memory copy of the persisted status, used for the STATUS extra in broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Podcast14623_PlaylistManager() {

		super("Podcast14623_PlaylistManager");

	}

	/**
	 * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called, and it is shared by
	 * every caller in the process.
	 */
	static Playlist getCurrentPlaylist() {
		return (currentPlaylist);
	}

	/**
	 * On a fresh, successful load it returns the playlist and sets FRESH. Otherwise it returns
	 * null and sets STALE, NOT_FOUND or ERROR_LOADING. A cancelled load that did not fail changes
	 * no status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist rc = null;

		storage = new PlaylistFileStore();

		if (storage != null) {
			try {
				long now = System.currentTimeMillis();

				storage.load(this, filename);

				if (!storage.isCancelled() && !storage.isFailed()) {

					long cacheAge = now - storage.timestamp;

					// The age check is skipped when maxAgeMillis is zero or less. Example with a
					// limit of 60,000 ms: a file stamped 75,000 ms ago gives cacheAge 75,000,
					// which is over the limit, so it is STALE. A stamp 10,000 ms in the future
					// gives −10,000, which is also STALE.
					if (maxAgeMillis > 0L
							&& (cacheAge < 0L || cacheAge > maxAgeMillis)) {

						setStatus(PlaylistStatus.STALE);

					} else {

						rc = storage.toPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.isFailed()) {

					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {

				rc = null;

				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {

				rc = null;

				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);

			}
		}

		return (rc);
	}

	/**
	 * Static so that activities can poll progress without binding to the service. An absent key
	 * yields UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper objContext) {

		PlaylistStatus rc = PlaylistStatus.UNKNOWN;

		// Restore preferences

		SharedPreferences settings = objContext.getSharedPreferences(
				PREFS_FILE, 0);

		if (settings != null && settings.contains(STATUS_KEY)) {

			rc = PlaylistStatus.valueOf(settings.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}

		return (rc);

	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Guards come first, so a missing playlist or name never creates a store. A write that throws
	 * falls through to the shared ERROR_SAVING path at the end.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {

		if (playlist == null || playlistFilename == null
				|| "".equals(playlistFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);

			sendError(playlistFilename, null);

			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Replaces any load task in the field, so later cancel requests reach this write.
		storage = new PlaylistFileStore(playlist);

		if (storage != null) {
			try {
				storage.write(this, playlistFilename);

				setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();

				broadcastIntent
						.setAction("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
						playlistFilename);

				sendBroadcast(broadcastIntent);

				return;

			} catch (IOException e) {

				e.printStackTrace();

			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(playlistFilename, null);

		return;
	}

	/**
	 * Sets the field and the persisted copy together, so the broadcast extras and getStatus agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences settings = getSharedPreferences(PREFS_FILE, 0);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {

				editor.putString(STATUS_KEY, status.name());

				editor.commit();
			}
		}

	}

	/**
	 * The ERROR action stays the same whatever went wrong; receivers tell failures apart by the
	 * STATUS extra.
	 */
	private void sendError(String playlistFilename, String playlistId) {
		// Send error

		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS", status.name());

		if (playlistFilename != null)
			broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
					playlistFilename);

		if (playlistId != null)
			broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);

		sendBroadcast(broadcastIntent);

	}

	static boolean isExpanding(ContextWrapper objContext) {
		return (Podcast14623_PlaylistManager
				.getStatus(objContext) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper objContext) {
		PlaylistStatus curStatus = Podcast14623_PlaylistManager
				.getStatus(objContext);

		return (curStatus == PlaylistStatus.LOADING
				|| curStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper objContext) {
		PlaylistStatus curStatus = Podcast14623_PlaylistManager
				.getStatus(objContext);

		return (curStatus == PlaylistStatus.SAVING
				|| curStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// While SAVING, a running write is not marked cancelled on destroy; any other pending or
		// running task is.
		if (status != PlaylistStatus.SAVING && storage != null
				&& (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if ("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String filename = intent
						.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");

				// Without the extra, the limit is 86,400,000 ms, which is one day.
				long maxAgeMillis = intent.getLongExtra(
						"com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS",
						24 * 60 * 60L * 1000L);

				if (filename == null || "".equals(filename)) {

					setStatus(PlaylistStatus.ERROR_LOADING);

					sendError(filename, null);

				} else {

					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// The builder check can see a builder left by an earlier EXPAND in this
					// instance.
					if (cancelled == true
							|| (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);

						sendError(filename, null);

					} else if (playlist == null) {

						Intent broadcastIntent = new Intent();

						broadcastIntent
								.setAction("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Reports why nothing loaded, using the status loadPlaylist set, such as
						// STALE or NOT_FOUND.
						broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS",
								status.name());
						broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
								filename);

						sendBroadcast(broadcastIntent);

					} else if (playlist != null) {

						Intent broadcastIntent = new Intent();

						broadcastIntent
								.setAction("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Set before the broadcast, so receivers read the playlist that was just
						// loaded.
						currentPlaylist = playlist;

						broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
								filename);

						sendBroadcast(broadcastIntent);

					}

				}

			} else if ("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Read once into a local, so the rest of the branch works on a single playlist.
				final Playlist playlistInfo = currentPlaylist;

				if (playlistInfo == null) {

					setStatus(PlaylistStatus.ERROR_EXPANDING);

					sendError(null, null);

				} else {

					// Get resource id's for source files

					final String playlistId = playlistInfo.getId();

					final int filesResId = intent
							.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", 0);

					final int titlesResId = intent.getIntExtra(
							"com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", 0);

					final int descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

					final int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					final String destFilename = intent
							.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");

					// For example, a null name with the flag true enables the save, which then
					// fails with ERROR_SAVING; "" with the flag true skips the save.
					final boolean saveAfterExpanding = !"".equals(destFilename)
							&& intent.getBooleanExtra(
									"com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);

					Playlist playlist = null;

					// A CANCEL seen before the build returns at once, so no builder is created.
					if (cancelled == true) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						sendError(null, playlistInfo.getId());

						return;

					} else {

						final Resources resources = this.getResources();

						if (playlistInfo != null && resources != null) {

							// Kept in the field so onStartCommand or onDestroy can cancel it while
							// tracks are being added.
							expander = new PlaylistBuilder(playlistInfo.getId(),
									playlistInfo.getName());

							if (expander != null) {

								final String[] files = resources
										.getStringArray(filesResId);

								final String[] titles = resources
										.getStringArray(titlesResId);

								final String[] descriptions = resources
										.getStringArray(descriptionsResId);

								final String[] trackTypes = resources
										.getStringArray(trackTypesResId);

								playlist = expander
										.addTracks(files, titles, descriptions,
												trackTypes).build();

							}

						}

					}

					// Cancellation is checked before the null result, so a cancelled build reports
					// CANCELLED_EXPANDING, not ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						sendError(null, playlistId);

					} else if (playlist == null) {

						setStatus(PlaylistStatus.ERROR_EXPANDING);

						sendError(null, playlistId);

					} else {

						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							Intent broadcastIntent = new Intent();

							broadcastIntent
									.setAction("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;

							broadcastIntent.putExtra(
									"com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());

							sendBroadcast(broadcastIntent);

						}

						// Saves the freshly built playlist after PLAYLIST_EXPANDED has been sent.
						// The save sets its own SAVING, SAVED or ERROR_SAVING status.
						if (saveAfterExpanding) {
							savePlaylist(playlist, destFilename);

						}
					}

				}

			} else if ("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.action.SAVE".equals(action)) {

				// Published before savePlaylist, which sets SAVING again once its guards pass.
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = currentPlaylist;

				final String destFilename = intent
						.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, destFilename);

			} else if ("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.action.CANCEL".equals(action)) {

				// Cancellation is handled in onStartCommand

			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Handled here rather than in onHandleIntent because the worker thread may be busy with
		// the job being cancelled.
		if (intent != null
				&& "com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.action.CANCEL"
						.equals(intent.getAction())) {

			// Stays true for the life of this instance; SAVE does not check it.
			cancelled = true;

			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			// The CANCEL intent is still passed to super below; onHandleIntent has no work for it.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);

	}

}
