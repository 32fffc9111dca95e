/*
 * Runs playlist loading, expansion and saving as queued background jobs in an Android
 * IntentService, reporting each outcome by broadcast. LOAD reads a stored playlist through
 * PlaylistFileStore, checks its age and publishes it in the static currentPlaylist. EXPAND
 * rebuilds that shared playlist from four string-array resources with PlaylistBuilder and may then
 * save it. SAVE writes the shared playlist to a file. Every step records a PlaylistStatus both in
 * a field and in SharedPreferences, so other components can poll progress through the static is*
 * helpers while a CANCEL intent marks the running work cancelled.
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

public class Podcast14591_PlaylistManager extends IntentService {
    /**
     * Static, so one playlist is shared by every instance of the service and by callers of
     * getPlaylist and setPlaylist; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These fields are volatile because the worker thread in onHandleIntent writes them while
     * onStartCommand and onDestroy read them on the main thread to cancel work.
     */
    private volatile PlaylistFileStore storage;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. On cancel
     * the status is left unchanged; on failure it becomes ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;

        storage = new PlaylistFileStore();
        if (storage != null) {
            try {

                // The clock is read before load so that the file's read time does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    // Example: with the default max age of 86400000 ms, a playlist stored 3600000
                    // ms before now gives deltaTime 3600000 and is FRESH. One stored 90000000 ms
                    // ago, or stamped after now so deltaTime is negative, is STALE and yields
                    // null.
                    long deltaTime = now - storage.timestamp;
                    // a non-positive max age means the stored playlist never goes stale
                    if (maxAgeMillisecs <= 0 || (deltaTime >= 0 && deltaTime <= maxAgeMillisecs)) {
                        result = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename is rejected before any store is created, and
        // the error broadcast carries ERROR_SAVING.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Assigning the new store to the shared field lets onStartCommand reach this write;
            // onDestroy leaves it alone while the status is SAVING.
            storage = new PlaylistFileStore(playlist);
            if (storage == null)
                return;
            try {
                storage.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // PLAYLIST_SAVED is sent only after write returns without an IOException, and it
                // carries the filename that was written.
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The STATUS extra is read from the status field, so each caller must call setStatus before
     * this; filename and playlist ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
        if (playlistID != null)
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        sendBroadcast(intent);
    }

    /**
     * The status is also written to private preferences with commit, which is synchronous, so
     * readStatus in another component sees it once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has ever been stored; otherwise it converts the stored name
     * back into the enum.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * EXPANDING counts as loading, so a caller waiting on a load also waits through an expansion.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus result = readStatus(context);
        return (result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus result = readStatus(context);
        return (result == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, because an EXPAND may end by saving the result.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus result = readStatus(context);
        return (result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING);
    }

    public Podcast14591_PlaylistManager() {
        // The name given here labels the single worker thread that runs onHandleIntent for each
        // queued intent in turn.
        super("Podcast14591_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is still pending or running is marked cancelled unless a save is under way,
        // so the service being destroyed does not interrupt a write.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
            // effect at once even while onHandleIntent is busy with an earlier intent.
            if ("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null)
                    storage.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }

        // The superclass still queues every intent, CANCEL included; onHandleIntent treats a
        // queued CANCEL as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
                // The default max age is 86400000 ms, that is 24 hours.
                final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked after loadPlaylist returns and takes precedence over
                    // its result, so a playlist read before the cancel is dropped and never
                    // published.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        if (playlist == null) {
                            // PLAYLIST_NOT_LOADED is a normal outcome, distinct from the ERROR
                            // broadcast sent for an empty filename or a cancel.
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        } else if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast is sent, so
                            // receivers can fetch it with getPlaylist.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    }
                }
            } else if ("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The shared playlist is copied into a local first, so the build uses one
                // consistent input even if setPlaylist is called meanwhile.
                Playlist input = currentPlaylist;
                Playlist playlist = null;
                String playlistID = null;

                boolean save = false;
                String filename = null;

                if (input == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistID = input.getId();
                    // Every resource ID defaults to 0 when its extra is absent.
                    final int filesResID = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResID = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResID = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResID = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    filename = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
                    // A null filename still passes the empty-string test; savePlaylist then
                    // rejects it and reports ERROR_SAVING.
                    save = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A cancel that arrived before expansion started ends the job here with no
                    // build attempted.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, input.getId());
                        return;
                    } else if (input != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder goes into the shared field before addTracks runs, so a
                            // CANCEL in onStartCommand can reach it during the build.
                            expander = new PlaylistBuilder(input.getId(), input.getName());
                            if (expander != null) {
                                String[] filesStringArray = res.getStringArray(filesResID);
                                String[] titlesStringArray = res.getStringArray(titlesResID);
                                String[] descriptionsStringArray = res.getStringArray(descriptionsResID);
                                String[] trackTypesStringArray = res.getStringArray(trackTypesResID);

                                playlist = expander.addTracks(
                                                filesStringArray,
                                                titlesStringArray,
                                                descriptionsStringArray,
                                                trackTypesStringArray).build();
                            }
                        }
                    }

                    // A cancel during the build outranks its result, so a playlist built after the
                    // cancel is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        if (playlist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        } else {

                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // As in LOAD, the shared playlist is swapped in before
                                // PLAYLIST_EXPANDED is sent, and the broadcast carries only the
                                // playlist ID.
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcast);
                            }

                            // Saving runs after the EXPANDED broadcast, so receivers learn of the
                            // new playlist before the write, and the status moves on to SAVING and
                            // then SAVED or ERROR_SAVING.
                            if (save)
                                savePlaylist(playlist, filename);
                        }
                    }
                }
            } else if ("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // SAVE always writes whatever playlist is shared at that moment; if none has been
                // loaded or expanded, savePlaylist reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }
}
