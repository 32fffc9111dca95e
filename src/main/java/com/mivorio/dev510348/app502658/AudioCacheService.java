/*
 * Bound and started service that owns the audio cache map and keeps it in step with worker
 * services. FileDownloader is handed a source URI and destination path, AudioCacheSaver is handed
 * the map and a file name, and AudioCacheLoader is handed a file name and returns a map. Requests
 * arrive through onStartCommand actions or direct calls, and workers are started with explicit
 * intents. Their result broadcasts come back through the three receivers registered in onCreate,
 * which update the fields here and re-broadcast under AudioCache actions. The CacheStore methods
 * delegate to the current map and return fixed defaults once onDestroy has cleared it.
 */
package com.mivorio.dev510348.app502658;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * The current map is replaced wholesale when a load completes and set to null in onDestroy,
     * which is why every delegate checks it.
     */
    CacheStore cache;
    /**
     * Only one listener is kept; addListener overwrites it rather than adding to a list.
     */
    CacheListener listener;
    private final Handler handler;
    boolean loading;
    /**
     * loadingFileName and savingFileName are null until onCreate sets them to empty, and the
     * equals checks that read them tolerate null. An empty name means no load or save is in
     * progress.
     */
    String loadingFileName;
    String loadedFileName;
    /**
     * This is the file to load once the running save finishes; empty means none.
     */
    String pendingFileName;
    boolean saving;
    String savingFileName;

    public AudioCacheService() {
        this.loadedFileName = "";
        this.pendingFileName = "";
        // A fresh map exists from construction, so the delegates work even before onCreate.
        // onCreate replaces it only if it is null or the shared EMPTY map.
        this.cache = new AudioCacheMap();
        this.handler = new Handler();
    }

    @Override
    public final CacheItem getItem(String uri) {
        // Each delegate falls back when the cache is null: an empty item here, empty strings for
        // paths and names, false for hasItem and isPinned, -1 for position and NONE for state. The
        // setters do nothing in that case.
        return this.cache != null?this.cache.getItem(uri):CacheItem.empty();
    }

    @Override
    public final String getCacheFolderPath() {
        return this.cache != null?this.cache.getCacheFolderPath():"";
    }

    @Override
    public final void addListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setPosition(String uri, int position) {
        if(this.cache != null) {
            this.cache.setPosition(uri, position);
        }

    }

    @Override
    public final void putItem(String key, int position, CacheState state) {
        if(this.cache != null) {
            this.cache.putItem(key, position, state);
        }

    }

    @Override
    public final void putState(String uri, CacheState state) {
        if(this.cache != null) {
            this.cache.putState(uri, state);
        }

    }

    @Override
    public final void putDownloadPath(String uri, String path) {
        if(this.cache != null) {
            this.cache.putDownloadPath(uri, path);
        }

    }

    /**
     * Each broadcast helper sends an implicit broadcast carrying CATEGORY_DEFAULT, so a receiver's
     * filter must list that category as well as the action, as the filters in onCreate do.
     */
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.TO_PATH", toPath);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.TO_PATH", toPath);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", autoPlay);
        this.sendBroadcast(intent);
    }

    @Override
    public final void setPinned(String uri, boolean pinned) {
        if(this.cache != null) {
            this.cache.setPinned(uri, pinned);
        }

    }

    @Override
    public final boolean hasItem(String uri) {
        return this.cache != null?this.cache.hasItem(uri):false;
    }

    @Override
    public final boolean isPinned(String uri) {
        return this.cache != null?this.cache.isPinned(uri):false;
    }

    @Override
    public final int getPosition(String uri) {
        return this.cache != null?this.cache.getPosition(uri):-1;
    }

    @Override
    public final CacheState getItemState(String uri) {
        return this.cache != null?this.cache.getItemState(uri):CacheState.NONE;
    }

    @Override
    public final String getDownloadPath(String uri) {
        return this.cache != null?this.cache.getDownloadPath(uri):"";
    }

    @Override
    public final String getFileName(String uri) {
        return this.cache != null?this.cache.getFileName(uri):"";
    }

    @Override
    public final String getFilePath(String uri) {
        return this.cache != null?this.cache.getFilePath(uri):"";
    }

    /**
     * Returns true when the file is already cached or a download was started. Returns false when
     * the cache is null, the URI is empty, or external storage is unavailable.
     */
    public final boolean startDownload(String uri, boolean overwrite, boolean autoPlay) {
        if(this.cache != null && uri != null && uri.length() > 0) {
            // Unless overwrite is set, a pinned item whose download path still exists on disk
            // skips the download: it is marked READY and ALREADY_IN_CACHE is broadcast with that
            // path. If the file is gone, control falls through and the file downloads again.
            if(!overwrite && this.cache.isPinned(uri)) {
                String item = this.cache.getDownloadPath(uri);
                if((new File(item)).exists()) {
                    this.cache.putState(uri, CacheState.READY);
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", uri);
                    i.putExtra("com.mivorio.dev510348.app502658.extra.TO_PATH", item);
                    i.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", autoPlay);
                    this.sendBroadcast(i);
                    return true;
                }
            }

            if(StorageChecker.isExternalStorageAvailable()) {
                // The item starts as QUEUED here. The downloader receiver later moves it to
                // DOWNLOADING, DOWNLOADED, CANCELLED or ERROR from the worker's broadcasts.
                this.cache.putState(uri, CacheState.QUEUED);
                (new File(this.cache.getCacheFolderPath())).mkdirs();
                String filePath = this.cache.getFilePath(uri);
                // The file path is stored as the item's download path and then sent as TO_PATH, so
                // after this call getDownloadPath returns the download destination.
                this.cache.putDownloadPath(uri, filePath);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev510348.app502658.extra.TO_PATH", this.cache.getDownloadPath(uri));
                // The worker gets an audio Accept header and a list of MIME types to reject, here
                // only text/html. OVERWRITE is always sent as false; the overwrite argument only
                // decides whether the cached-file shortcut above is taken.
                intent.putExtra("com.mivorio.dev510348.app502658.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", autoPlay);
                intent.putExtra("com.mivorio.dev510348.app502658.extra.OVERWRITE", false);
                ArrayList<String> unacceptable = new ArrayList<>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev510348.app502658.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                this.startService(intent);
                return true;
            }
        }

        return false;
    }

    public final void cancelDownload(String uri) {
        if(this.cache != null && uri != null && uri.length() > 0) {
            CacheState state = this.cache.getItemState(uri);
            // Only an item in DOWNLOADING state gets a cancel request; QUEUED and other states are
            // left as they are.
            if(state != CacheState.QUEUED && state == CacheState.DOWNLOADING) {
                // The cancel goes to FileDownloader as a service intent keyed by URI. The item's
                // state changes only when the worker's CANCELLED broadcast comes back.
                Intent intent = new Intent("com.mivorio.dev510348.app502658.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", uri);
                this.startService(intent);
            }
        }

    }

    /**
     * Works only on pinned items while external storage is available. Returns true once those
     * checks pass, even when the download path is empty or the file removal is still running.
     */
    public final boolean deleteFromCache(String uri) {
        if(this.cache != null && uri != null && uri.length() > 0 && StorageChecker.isExternalStorageAvailable() && this.cache.isPinned(uri)) {
            String path = this.cache.getDownloadPath(uri);
            if(path != null && path.length() > 0) {
                File file = new File(path);
                if(file.exists()) {
                    // An existing file is handed to DeleteFileTask with its path as the argument,
                    // and DeleteFileCallbackImpl is given the URI and path for the result. The
                    // cache is not changed here in this branch.
                    DeleteFileTask deleteTask = new DeleteFileTask(new DeleteFileCallbackImpl(this, uri, path));
                    deleteTask.execute(new String[]{path});
                } else {
                    // A pinned item whose file is already gone is unpinned and marked READY
                    // directly.
                    this.cache.setPinned(uri, false);
                    this.cache.putState(uri, CacheState.READY);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The three error helpers share the same ERROR action. broadcastError sends an empty FILE
     * extra, broadcastErrorMessage adds ERROR_MESSAGE, and this one puts its argument in FILE.
     */
    final void broadcastFileError(String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.FILE", message);
        this.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String item, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.FILE", item);
        this.sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastStatusChange(String uri, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state travels as its enum name, so a receiver can turn it back into a value with
        // CacheState.valueOf.
        intent.putExtra("com.mivorio.dev510348.app502658.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev510348.app502658.extra.FILE", uri);
        this.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    /**
     * Does nothing for an empty name, a null cache, or a file already being loaded. Otherwise it
     * marks the load as in progress before starting AudioCacheLoader, so the loader receiver
     * accepts only the matching result.
     */
    final void startLoading(String filename) {
        if(filename != null && filename.length() > 0) {
            if(this.cache != null) {
                if(!filename.equals(this.loadingFileName)) {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", filename);
                    this.loading = true;
                    this.loadingFileName = filename;
                    this.startService(intent);
                    // A load that was requested as the pending switch target is no longer pending.
                    if(filename.equals(this.pendingFileName)) {
                        this.pendingFileName = "";
                    }
                }

            }
        }
    }

    /**
     * The cache is sent to AudioCacheSaver as a parcelable extra, so the map must be an
     * AudioCacheMap here. A second save of the name already being saved is skipped.
     */
    final void startSaving(String filename) {
        if(filename != null && filename.length() > 0) {
            if(this.cache != null) {
                if(!filename.equals(this.savingFileName)) {
                    Intent intent = new Intent(this, AudioCacheSaver.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", filename);
                    this.saving = true;
                    this.savingFileName = filename;
                    this.startService(intent);
                }

            }
        }
    }

    // Saves the currently loaded cache first; the new one is loaded once saving ends.
    public final void switchTo(String filename) {
        // Example: with nothing loaded yet, switchTo("a.dat") loads directly. With a.dat loaded,
        // switchTo("b.dat") records b.dat as pending and saves a.dat, and the saver receiver loads
        // b.dat afterwards. Calling switchTo("a.dat") again only clears any pending switch.
        if(filename != null && filename.length() > 0) {
            if(this.loadedFileName == null || this.loadedFileName.length() == 0) {
                this.startLoading(filename);
            } else if(!filename.equals(this.loadedFileName)) {
                this.pendingFileName = filename;
                this.startSaving(this.loadedFileName);
            } else {
                this.pendingFileName = "";
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // A null cache or the EMPTY placeholder is replaced with a new map before the service
        // listener is attached.
        if(this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }

        this.cache.addListener(new AudioCacheServiceListener(this));
        IntentFilter filter;
        // Each receiver is created and registered only once per service instance. The null checks
        // pair with onDestroy, which unregisters the receivers and nulls them.
        if(this.downloaderReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if(this.downloaderReceiver != null) {
                this.registerAppReceiver(this.downloaderReceiver, filter);
            }
        }

        if(this.saverReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if(this.saverReceiver != null) {
                this.registerAppReceiver(this.saverReceiver, filter);
                // Registering a receiver also resets the matching progress state, so no save or
                // load counts as running at startup.
                this.saving = false;
                this.savingFileName = "";
            }
        }

        if(this.loaderReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if(this.loaderReceiver != null) {
                this.registerAppReceiver(this.loaderReceiver, filter);
                this.loading = false;
                this.loadingFileName = "";
            }
        }

    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receivers are registered as not exported, so broadcasts from other
            // apps are not delivered to them. Earlier versions take no such flag.
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if(this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if(this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            // Progress state is cleared along with each receiver, since no result broadcast can
            // reach this service after it unregisters.
            this.saving = false;
            this.savingFileName = "";
        }

        if(this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFileName = "";
        }

        // The loaded cache is saved one last time, and this must run before the map is set to null
        // because startSaving does nothing without a cache. savingFileName was just emptied, so
        // the duplicate-save check does not skip it. An empty loadedFileName makes this call a
        // no-op.
        this.startSaving(this.loadedFileName);
        if(this.cache != null) {
            // Detaching the listener and nulling the map leaves the CacheStore delegates returning
            // their defaults.
            this.cache.addListener(null);
        }

        this.cache = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind rather than onBind when clients bind
        // again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START does nothing beyond starting the service. SAVE_CACHE and LOAD_CACHE fall back to
        // the default cache file name when FILENAME is missing or empty. SET_ITEM and unknown
        // actions are ignored. DOWNLOAD and DELETE read FROM_URI and call startDownload or
        // deleteFromCache.
        String action = intent.getAction();
        if(!action.equals("com.mivorio.dev510348.app502658.AudioCache.action.START")) {
            if(action.equals("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
                if(filename == null || filename.length() == 0) {
                    filename = "com.mivorio.dev510348.app502658_cache.dat";
                }

                this.startSaving(filename);
            } else if(action.equals("com.mivorio.dev510348.app502658.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
                if(filename == null || filename.length() == 0) {
                    filename = "com.mivorio.dev510348.app502658_cache.dat";
                }

                this.startLoading(filename);
            } else if(!action.equals("com.mivorio.dev510348.app502658.AudioCache.action.SET_ITEM")) {
                if(action.equals("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD")) {
                    String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
                    // OVERWRITE and AUTOPLAY default to false when absent.
                    boolean overwrite = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.OVERWRITE", false);
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    this.startDownload(uri, overwrite, autoPlay);
                } else if(action.equals("com.mivorio.dev510348.app502658.AudioCache.action.DELETE")) {
                    String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
                    this.deleteFromCache(uri);
                }
            }
        }

        // START_NOT_STICKY
        return 2;
    }
}
