/*
 * Runs the same LOAD, EXPAND and SAVE playlist work as the other manager class, but with its own
 * action names and its own SharedPreferences status file. Intents are handled one at a time on the
 * IntentService worker thread, results are broadcast, and each status change is committed so the
 * static getStatus helpers can read it. The working playlist is a static field set by a successful
 * load or expand, or by setPlaylist, and read by EXPAND and SAVE. A CANCEL intent acts on the main
 * thread through volatile fields. In EXPAND, a cancel seen before building does not return early;
 * later checks keep it from being reported as an error.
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

public class Podcast14625_PlaylistManager extends IntentService {
    /**
     * Status file named with this class's number, so its status is stored apart from the other
     * manager class's.
     */
    public static final String PLAYLISTMANAGER_PREFS = "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager";
    public static final String PLAYLISTMANAGER_PREFS_STATUS = "STATUS";

    /**
     * Broadcast and action names contain this class's number; the extra keys below do not, so they
     * match the other manager class's keys.
     */
    public static final String PLAYLISTMANAGER_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLISTMANAGER_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLISTMANAGER_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLISTMANAGER_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String PLAYLISTMANAGER_BROADCAST_ERROR = "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.ERROR";
    public static final String PLAYLISTMANAGER_EXTRA_STATUS = "com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS";
    public static final String PLAYLISTMANAGER_EXTRA_FILENAME = "com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME";
    public static final String PLAYLISTMANAGER_EXTRA_PLAYLIST_ID = "com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID";

    public static final String PLAYLISTMANAGER_ACTION_LOAD = "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.action.LOAD";
    public static final String PLAYLISTMANAGER_ACTION_EXPAND = "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.action.EXPAND";
    public static final String PLAYLISTMANAGER_EXTRA_FILES_RES_ID = "com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID";
    public static final String PLAYLISTMANAGER_EXTRA_TITLES_RES_ID = "com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID";
    public static final String PLAYLISTMANAGER_EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String PLAYLISTMANAGER_EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String PLAYLISTMANAGER_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String PLAYLISTMANAGER_ACTION_CANCEL = "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.action.CANCEL";
    public static final String PLAYLISTMANAGER_ACTION_SAVE = "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.action.SAVE";
    /**
     * Staleness limit for LOAD in milliseconds; zero or a negative value disables the age check.
     */
    public static final String PLAYLISTMANAGER_EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // One day
    private static final long PLAYLISTMANAGER_DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Shared by every instance of this class and read by EXPAND and SAVE; only a successful load
     * or expand, or setPlaylist, replaces it.
     */
    static private Playlist playlist;

    /**
     * Volatile because CANCEL sets it on the main thread and the worker thread reads it between
     * steps.
     */
    private volatile boolean cancelled;

    /**
     * The tasks in use, kept so the main thread can cancel them; each new load or save replaces
     * store, and each expand replaces expander.
     */
    private volatile PlaylistFileStore store;
    private volatile PlaylistBuilder expander;

    /**
     * In-memory copy of the persisted status, sent as the status extra in error and not-loaded
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast14625_PlaylistManager() {
        super("Podcast14625_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    static void setPlaylist(Playlist playlist) {
        Podcast14625_PlaylistManager.playlist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread for every start, so a cancel can reach a LOAD or EXPAND already
     * running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (PLAYLISTMANAGER_ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent still goes to super and is queued, but onHandleIntent ignores
                // its action.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not marked cancelled on destroy, while a pending or running load
        // is.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (PLAYLISTMANAGER_ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(PLAYLISTMANAGER_EXTRA_FILENAME);
                // Defaults to one day, 86,400,000 ms; passing 0 loads the file whatever its age.
                long fileMaxAgeMillis = intent.getLongExtra(
                    PLAYLISTMANAGER_EXTRA_MAX_AGE_MILLISECS,
                    PLAYLISTMANAGER_DEFAULT_MAX_AGE_MILLISECS
                );

                // A missing or empty filename fails at once with ERROR_LOADING and no file access.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist thisPlaylist = loadPlaylist(filename, fileMaxAgeMillis);
                    // Any cancellation, including a cancelled expander kept from an earlier
                    // expand, turns the load into CANCELLED_LOADING even if a playlist was read.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (thisPlaylist != null) {
                        if (thisPlaylist != null) {
                            final Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(PLAYLISTMANAGER_BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before the broadcast so receivers calling getPlaylist get the
                            // loaded playlist.
                            Podcast14625_PlaylistManager.playlist = thisPlaylist;

                            playlistLoadedIntent.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);

                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // Covers STALE, NOT_FOUND and ERROR_LOADING, which the status extra
                        // distinguishes.
                        final Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(PLAYLISTMANAGER_BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        playlistNotLoadedIntent.putExtra(PLAYLISTMANAGER_EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                }

            } else if (PLAYLISTMANAGER_ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Needs a playlist from an earlier LOAD, EXPAND or setPlaylist; with none,
                // ERROR_EXPANDING is broadcast with no id.
                final Playlist thisPlaylist = playlist;
                if (thisPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = thisPlaylist.getId();

                    // A missing extra gives id 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    final int resourceIdFiles = intent.getIntExtra(PLAYLISTMANAGER_EXTRA_FILES_RES_ID, 0);
                    final int resourceIdTitles = intent.getIntExtra(PLAYLISTMANAGER_EXTRA_TITLES_RES_ID, 0);
                    final int resourceIdDescriptions = intent.getIntExtra(PLAYLISTMANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int resourceIdTrackTypes = intent.getIntExtra(PLAYLISTMANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(PLAYLISTMANAGER_EXTRA_FILENAME);
                    // True for a null filename when the flag is set, which savePlaylist then
                    // reports as ERROR_SAVING; an empty filename turns saving off.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                        PLAYLISTMANAGER_EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist newPlaylist = null;
                    // The cancelled status is broadcast here, and execution goes on to the checks
                    // below with newPlaylist still null.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, thisPlaylist.getId());
                    } else {
                        if (thisPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before building so a CANCEL on the main
                                // thread can call cancel() on it while addTracks and build run.
                                expander = new PlaylistBuilder(thisPlaylist.getId(), thisPlaylist.getName());
                                if (expander != null) {
                                    String[] files = resources.getStringArray(resourceIdFiles);
                                    String[] titles = resources.getStringArray(resourceIdTitles);
                                    String[] descriptions = resources.getStringArray(resourceIdDescriptions);
                                    String[] trackTypes = resources.getStringArray(resourceIdTrackTypes);

                                    newPlaylist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                                }
                            }
                        }
                    }

                    // Checks the expander field, which may still hold a builder from an earlier
                    // expand when this one was cancelled before building.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            final Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(PLAYLISTMANAGER_BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The shared playlist is replaced only on success, before the
                            // broadcast goes out.
                            Podcast14625_PlaylistManager.playlist = newPlaylist;
                            playlistExpandedIntent.putExtra(PLAYLISTMANAGER_EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }

                        // Runs right after the expanded broadcast on the same thread, so SAVED or
                        // ERROR_SAVING comes after EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

            } else if (PLAYLISTMANAGER_ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final Playlist thisPlaylist = playlist;
                String filename = intent.getStringExtra(PLAYLISTMANAGER_EXTRA_FILENAME);
                // Uses whatever playlist the static field holds at this point; null leads to
                // ERROR_SAVING.
                savePlaylist(thisPlaylist, filename);
            }
        }
    }

    private Playlist loadPlaylist(String filename, long fileMaxAgeMillis) {
        Playlist loadedPlaylist = null;

        store = new PlaylistFileStore();
        if (store != null) {
            try {
                // Taken before the read, so time spent loading does not add to the file's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) { // ie. Not cancelled or errored
                    long fileAgeMillis = now - store.timestamp;
                    // Stale when the file is older than the limit or its timestamp lies in the
                    // future (negative age). With the default limit, an age of 100,000,000 ms is
                    // stale and 50,000,000 ms is fresh.
                    if (fileMaxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > fileMaxAgeMillis)) {
                        // Signal we have a stale playlist
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    private void savePlaylist(Playlist thisPlaylist, String filename) {
        // Missing playlist or filename fails before a store is created, reported as ERROR_SAVING.
        if (thisPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Needed when called from EXPAND, which has not set SAVING; onDestroy checks it so the
        // write is not marked cancelled.
        setStatus(PlaylistStatus.SAVING);

        store = new PlaylistFileStore(thisPlaylist);
        if (store == null) {
            return;
        }

        try {
            store.write(this, filename);
            setStatus(PlaylistStatus.SAVED);

            final Intent playlistSaved = new Intent();
            playlistSaved.setAction(PLAYLISTMANAGER_BROADCAST_PLAYLIST_SAVED);
            playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);

            playlistSaved.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);
            sendBroadcast(playlistSaved);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() is synchronous, so the new status is stored before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences playlistPrefs = getSharedPreferences(PLAYLISTMANAGER_PREFS, Context.MODE_PRIVATE);
        if (playlistPrefs != null) {
            SharedPreferences.Editor playlistPrefsEditor = playlistPrefs.edit();
            if (playlistPrefsEditor != null) {
                playlistPrefsEditor.putString(PLAYLISTMANAGER_PREFS_STATUS, status.name());
                playlistPrefsEditor.commit();
            }
        }
    }

    /**
     * Error broadcasts always carry the status name; the filename and playlist id are added only
     * when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction(PLAYLISTMANAGER_BROADCAST_ERROR);
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistErrorIntent.putExtra(PLAYLISTMANAGER_EXTRA_STATUS, status.name());
        if (filename != null) {
            playlistErrorIntent.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            playlistErrorIntent.putExtra(PLAYLISTMANAGER_EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(playlistErrorIntent);
    }

    /**
     * Returns UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException for
     * a stored name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences playlistPrefs = contextWrapper.getSharedPreferences(PLAYLISTMANAGER_PREFS, Context.MODE_PRIVATE);
        if (playlistPrefs != null) {
            if (playlistPrefs.contains(PLAYLISTMANAGER_PREFS_STATUS)) {
                String statusString = playlistPrefs.getString(PLAYLISTMANAGER_PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusString);
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Each check reads SharedPreferences anew, so it reflects the last committed status, not the
     * service's in-memory field.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusCheck = getStatus(contextWrapper);
        return (statusCheck == PlaylistStatus.LOADING || statusCheck == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusCheck = getStatus(contextWrapper);

        return (statusCheck == PlaylistStatus.SAVING || statusCheck == PlaylistStatus.EXPANDING);
    }
}
