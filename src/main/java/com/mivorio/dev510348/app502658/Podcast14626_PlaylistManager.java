/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * stored playlist file and accepts it only if it is young enough; EXPAND builds a new playlist
 * from the current one plus tracks from four string-array resources; SAVE writes the current
 * playlist to a file. The loaded or expanded playlist goes into a static field that other code
 * reads and replaces through getPlaylist and setPlaylist. Every status change is kept in a field
 * and in private shared preferences, so the static helpers can report progress from any context.
 * Outcomes are announced by broadcasts, and a CANCEL intent is caught in onStartCommand before it
 * is queued.
 */
package com.mivorio.dev510348.app502658;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast14626_PlaylistManager extends IntentService {
    /**
     * Last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy
     * its name into the STATUS extra, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set to true only by a CANCEL in onStartCommand, on the main thread, and read by the LOAD and
     * EXPAND branches on the worker thread; volatile makes the write visible across those threads.
     */
    private volatile boolean cancelled;
    /**
     * Store of the most recent load or save, kept in a field so onStartCommand and onDestroy can
     * mark it CANCELLED while the worker thread is still using it.
     */
    private volatile PlaylistFileStore playlistStore;
    /**
     * Builder of the most recent EXPAND, kept so a cancel can reach it; the LOAD branch also
     * treats it being cancelled as a cancelled load.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Static, so it outlives a service instance and is shared with callers of getPlaylist and
     * setPlaylist; LOAD and EXPAND replace it just before broadcasting success, and EXPAND and
     * SAVE read it as their input.
     */
    private static Playlist currentPlaylist;

    public Podcast14626_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Podcast14626_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. In the last
     * two cases a cancel leaves the status at LOADING and a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        playlistStore = new PlaylistFileStore();
        if (playlistStore != null) {
            try {
                // The time is sampled before the read, so time spent loading does not add to the
                // playlist's age.
                long now = System.currentTimeMillis();
                playlistStore.load(Podcast14626_PlaylistManager.this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // A non-positive max age accepts the stored playlist regardless of its age
                    long diff = now - playlistStore.timestamp;
                    // With maxAge 5,000 and a stored timestamp 6,000 ms before now, diff is 6,000
                    // and the result is STALE; a timestamp later than now gives a negative diff,
                    // which is also STALE.
                    if (maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only this branch yields a non-null result, and it is the only one that
                        // records FRESH.
                        result = playlistStore.toPlaylist(Podcast14626_PlaylistManager.this);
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

        return result;
    }

    /**
     * Reads what setStatus persisted in the same preferences file, so any context can query the
     * status without a service instance; UNKNOWN is returned when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Lets other code set the playlist that EXPAND and SAVE work on.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new store and reports SAVED with a PLAYLIST_SAVED broadcast
     * naming the file; a null playlist, a null or empty filename, or an IOException from write
     * falls through to ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again here because EXPAND calls this method directly, moving the status from
            // EXPANDED to SAVING for the write; onDestroy leaves the store alone while the status
            // is SAVING.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistFileStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.write(Podcast14626_PlaylistManager.this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                // The return skips the error reporting below, which both the failed guard and the
                // IOException reach.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // The status is set before broadcastError because that method copies the status field into
        // the STATUS extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // Keeps the status in memory and persists it so other components can query it
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit returns after the write completes, so a readStatus right afterwards sees
                // the new value; every call of setStatus comes from onHandleIntent, on the worker
                // thread.
                editor.commit();
            }
        }
    }

    /**
     * Sends one ERROR broadcast with the current status name, adding the filename and playlist ID
     * only when they are non-null; callers set the status first so the extra names the failure.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager.broadcast.ERROR");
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

    /**
     * This and the next two helpers read the persisted status, not the field, so they reflect the
     * last status stored even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * LOADING holds from the start of LOAD until loadPlaylist or the cancel check records an
     * outcome.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * SAVING also covers a save that follows EXPAND, since savePlaylist sets it again.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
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
        // A store is left to finish while the status is SAVING; otherwise a pending or running
        // store is marked CANCELLED, and a pending or running builder is cancelled, before the
        // service is torn down.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles one queued intent on the worker thread and dispatches on its action; CANCEL was
     * already acted on in onStartCommand, so its branch here does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager.action.LOAD".equals(action)) {
                // Stored first so isLoadingOrExpanding reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
                // The default age limit of 86,400,000 ms is 24 hours.
                long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);

                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation overrides whatever loadPlaylist returned: the CANCEL flag, a
                    // cancelled store, or a cancelled builder from an EXPAND in this instance all
                    // end as CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled() ||
                            (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent bcast = new Intent();
                                bcast.setAction("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager" +
                                    ".broadcast.PLAYLIST_LOADED");
                                bcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast goes out,
                                // so receivers that call getPlaylist see the new one.
                                currentPlaylist = playlist;
                                bcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(bcast);
                            }
                        } else {
                            // STATUS tells receivers why, for example STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            Intent bcast = new Intent();
                            bcast.setAction("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager" +
                                    ".broadcast.PLAYLIST_NOT_LOADED");
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            bcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS",
                                    status.name());
                            bcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(bcast);
                        }
                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist and is reported as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND needs a current playlist from an earlier LOAD or from setPlaylist;
                // without one it ends at ERROR_EXPANDING with neither filename nor ID in the
                // error.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = Podcast14626_PlaylistManager.currentPlaylist;
                boolean saveAfterExpanding = false;
                String filename = null;
                String playlistId = null;
                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.getId();
                    // Each of the four IDs must name a string-array resource; the arrays become
                    // the files, titles, descriptions and track types passed to addTracks.
                    int resFilesId = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra" +
                            ".FILES_RES_ID", 0);
                    int resTitlesId = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra" +
                            ".TITLES_RES_ID", 0);
                    int resDescriptionsId = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra" +
                            ".DESCRIPTIONS_RES_ID", 0);
                    int resTrackTypesId = intent.getIntExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra" +
                            ".TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this test, so the flag is still read and
                    // savePlaylist then reports ERROR_SAVING; only an empty filename disables
                    // saving.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev510348.app502658.PlaylistManager" +
                                ".extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL that arrived before building skips the builder entirely and reports
                    // CANCELLED_EXPANDING at once.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else {
                        if (currentPlaylist != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // The builder gets the current playlist's ID and name and is
                                // stored in the field before building, so a CANCEL that arrives
                                // mid-build can reach it.
                                expander = new PlaylistBuilder(
                                        currentPlaylist.getId(),
                                        currentPlaylist.getName());
                                if (expander != null) {
                                    String[] theFiles = res.getStringArray(resFilesId);
                                    String[] theTitles = res.getStringArray(resTitlesId);
                                    String[] theDescriptions = res.getStringArray(resDescriptionsId);
                                    String[] theTrackTypes = res.getStringArray(resTrackTypesId);
                                    // The new playlist takes the current one's shuffle and repeat mode
                                    // before the resource tracks are added.
                                    playlist = expander
                                            .setShuffleMode(currentPlaylist.getShuffleMode())
                                            .setRepeatMode(currentPlaylist.getRepeatMode())
                                            .addTracks(theFiles, theTitles, theDescriptions, theTrackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // A builder cancelled during build reports CANCELLED_EXPANDING even if build
                    // returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent bcast = new Intent();
                            bcast.setAction("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager" +
                                ".broadcast.PLAYLIST_EXPANDED");
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // As in LOAD, the static playlist is replaced before the broadcast so
                            // receivers see the expanded one.
                            Podcast14626_PlaylistManager.currentPlaylist = playlist;
                            bcast.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(bcast);
                        }
                        if (saveAfterExpanding) {
                            // Saving runs after the broadcast, so the status moves from EXPANDED
                            // to SAVING, then to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE uses whatever playlist is current; a null one ends at ERROR_SAVING inside
                // savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist currentPlaylist = Podcast14626_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra" +
                        ".FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which is how CANCEL reaches work
     * already running in onHandleIntent: it sets the flag, cancels the store and builder, and asks
     * the service to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev510348.app502658.Podcast14626.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // CANCEL is still passed to the superclass and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
