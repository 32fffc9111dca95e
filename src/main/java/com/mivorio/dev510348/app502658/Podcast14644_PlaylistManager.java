/*
 * Runs playlist work as an IntentService. LOAD reads a playlist file and checks its age. EXPAND
 * builds a fuller playlist from four string-array resources named by the intent, and SAVE writes
 * the current playlist to a file. Each step records its progress through setStatus, which keeps
 * the status both in a volatile field and in private SharedPreferences, so static helpers such as
 * isLoading can report it without a service instance. Results go out as broadcasts with the
 * default category, and the loaded or expanded playlist is kept in a static field that EXPAND and
 * SAVE read later.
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
 * This {@link android.app.IntentService} implements a service to load/expand/save playlists.
 */
public class Podcast14644_PlaylistManager extends IntentService {

    /**
     * Set to true only by a CANCEL in onStartCommand and never cleared, so every later intent
     * handled by this instance sees it; volatile because the main thread writes it and the worker
     * thread reads it.
     */
    private volatile boolean cancelled;
    /**
     * Builder from the latest EXPAND, kept so onStartCommand and onDestroy can cancel it; LOAD
     * also treats its cancelled state as a cancelled load.
     */
    private volatile PlaylistBuilder expander;
    /**
     * File store of the latest load or save, replaced by each loadPlaylist or savePlaylist call
     * and reachable from the main thread for cancellation.
     */
    private volatile PlaylistFileStore storage;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the playlist outlives any one service instance: LOAD and EXPAND set it before
     * broadcasting success, and EXPAND and SAVE start from it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Podcast14644_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it as saving too, because the
     * persisted status is the only input.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no STATUS entry exists yet; setStatus stores enum names, so valueOf
     * maps them back to the constant.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            String statusName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    public Podcast14644_PlaylistManager() {
        super("Podcast14644_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // A store still loading is marked cancelled, but not while the status is SAVING, so a
        // store in use for a save keeps its state.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and picks the step by action
     * string; an unmatched action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
                // Without the extra, a file up to 86400000 ms (24 hours) old is accepted.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after the load, cancellation overrides whatever loadPlaylist set:
                    // even a loaded playlist is dropped and CANCELLED_LOADING is reported.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {

                        if (playlist == null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing was loaded: STALE, NOT_FOUND
                            // or ERROR_LOADING.
                            broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        } else {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast goes out, so a receiver can fetch it
                                // with getCurrentPlaylist.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // With no current playlist the step fails with ERROR_EXPANDING and an error
                // broadcast carrying neither filename nor playlist id.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    int filesArrayId = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesArrayId = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrsArrayId = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesArrayId = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFilename = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off whatever the flag says; a null filename
                    // keeps the flag, and savePlaylist then ends with ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(saveFilename) ? false : intent.getBooleanExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    Playlist expanded = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] fileNames = res.getStringArray(filesArrayId);
                                String[] titles = res.getStringArray(titlesArrayId);
                                String[] descriptions = res.getStringArray(descrsArrayId);
                                String[] trackTypes = res.getStringArray(trackTypesArrayId);
                                expanded =
                                        expander.addTracks(fileNames, titles, descriptions, trackTypes).
                                                build();
                            }
                        }
                    }
                    // Checks run in order: an early cancel already broadcast, then a builder
                    // cancelled during the build, then a null result, and only then success.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {

                        // The expanded playlist replaces the current one before the broadcast, and
                        // a requested save runs afterwards in this same worker call.
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Podcast14644_PlaylistManager.setCurrentPlaylist(expanded);
                        broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                        sendBroadcast(broadcastIntent);

                        if (saveAfterExpanding) {
                            savePlaylist(expanded, saveFilename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(), filename);
            } else if ("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.action.CANCEL".equals(action)) {
                // ignore
            }
        }
    }

    /**
     * Returns a playlist only when the load succeeds and the file is fresh; otherwise null, with
     * the reason left in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        storage = new PlaylistFileStore();
        if (storage != null) {
            try {
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // A load that was cancelled leaves the status at LOADING and returns null. One
                // that failed without throwing sets ERROR_LOADING and returns null.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long fileAgeMillis = now - storage.timestamp;
                    // A max age of zero or less skips the check. With the 24-hour default, a file
                    // 25 hours old has fileAgeMillis 90000000, above 86400000, so it is STALE and
                    // no playlist is built; a future timestamp gives a negative age and is stale
                    // too.
                    if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException subclasses IOException, so its handler must come first for
                // a missing file to report NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes through a new file store and broadcasts PLAYLIST_SAVED; a null playlist, a null or
     * empty filename, or an IOException falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFileStore(playlist);
            if (storage != null) {
                try {
                    storage.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Runs on the main thread as each intent arrives, before queuing, so a CANCEL takes effect
     * while the worker is still busy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.action.CANCEL".equals(action)) {
                // cancel anything in progress
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by the superclass; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * commit writes synchronously, so the stored status is in place before the next step or
     * broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status, telling receivers whether the step was cancelled or
     * failed; filename and playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

}
