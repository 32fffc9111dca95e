/*
 * Downloads one URI per queued intent to a file or directory on a worker thread, reporting through
 * broadcasts keyed by the source URI: DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR.
 * onStartCommand runs before queueing and handles cancel requests. A cancel whose URI matches
 * currentUri sets the volatile cancelled flag and the current DownloadProgressListener's flag,
 * then stops the service. Each download builds a new listener with this service and the URI and
 * passes it to HttpDownloader. broadcastProgress is package-visible so that other classes can send
 * PROGRESS broadcasts.
 */
package com.mivorio.dev510348.app502658;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	
	// Constants
	public static final String 	EXTRA_FROM_URI 				= "com.mivorio.dev510348.app502658.extra.FROM_URI";
	public static final String 	EXTRA_TO_PATH 				= "com.mivorio.dev510348.app502658.extra.TO_PATH";
	public static final String 	EXTRA_AUTOPLAY 				= "com.mivorio.dev510348.app502658.extra.AUTOPLAY";
	public static final String 	EXTRA_PROGRESS_BYTES 		= "com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES";
	public static final String 	EXTRA_TOTAL_BYTES 			= "com.mivorio.dev510348.app502658.extra.TOTAL_BYTES";
	public static final String 	EXTRA_ERROR_MESSAGE 		= "com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE";
	public static final String 	EXTRA_ACCEPT_HEADER 		= "com.mivorio.dev510348.app502658.extra.ACCEPT_HEADER";
	/**
	 * Holds a string list of content types. A response with one of these types is rejected.
	 */
	public static final String 	EXTRA_UNACCEPTABLE_MIME_TYPES 		= "com.mivorio.dev510348.app502658.extra.UNACCEPTABLE_MIME_TYPES";
	/**
	 * Defaults to true in onHandleIntent when absent.
	 */
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev510348.app502658.extra.OVERWRITE";

	/**
	 * ACTION_CANCEL is an incoming command action. The other actions below are outgoing
	 * broadcasts.
	 */
	public static final String 	ACTION_CANCEL 				= "com.mivorio.dev510348.app502658.FileDownloader.action.CANCEL";
	public static final String 	ACTION_DOWNLOADING 			= "com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADING";
	public static final String 	ACTION_DOWNLOADED 			= "com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED";
	public static final String 	ACTION_PROGRESS 			= "com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS";
	public static final String 	ACTION_CANCELLED 			= "com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED";
	public static final String 	ACTION_ERROR 				= "com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR";
	
	// Runtime variables
	private volatile boolean cancelled;
	/**
	 * Written on the worker thread and read in onStartCommand on the main thread to match cancel
	 * requests. Like cancelled, it is volatile so both threads see the latest value.
	 */
	private volatile String currentUri;
	/**
	 * Replaced on each download, so a cancel only flags the listener of the download in progress.
	 */
	volatile DownloadProgressListener progressListener;
	
	public FileDownloader() {
		super("FileDownloader");
	}
	
	/**
	 * Returns null for a null argument or after an IOException, once an error has been broadcast.
	 * Returns the existing file when overwrite is off. Otherwise returns the destination,
	 * including when no connection could be opened. An IllegalArgumentException from an unknown
	 * file name escapes to the caller.
	 */
	private File downloadFile(final String URI, String destinationPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
		if (URI == null || destinationPath == null) {
			return null;
		}

		File destinationFile = new File(destinationPath);
		// For a directory, the name is guessed from the URI. For example, a URI ending in
		// "/a/song.mp3" with destination "/music" gives "/music/song.mp3".
		if (destinationFile.isDirectory()) {
			// The file name is guessed from the source URI.
			String fileName = URLUtil.guessFileName(URI, null, null);
			if (fileName != null) {
				destinationFile = new File(destinationFile, fileName);
			} else {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
		}
		
		if (!overwrite && destinationFile.exists()) {
			// No download and no DOWNLOADING broadcast happen here. Since the file is non-null,
			// onHandleIntent still reports DOWNLOADED.
			return destinationFile;
		}
		
		// Keep wifi awake while downloading
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			try {
				// Stop wifi from going to sleep
				if (wifiLock != null) {
					// Without reference counting, the single release in the finally block frees
					// the lock however often it was acquired.
					wifiLock.setReferenceCounted(false);
					try {
						wifiLock.acquire();
					} catch (UnsupportedOperationException e) {
						// A failed acquire is only logged, and the download goes ahead without the
						// lock.
						e.printStackTrace();
					}
				}
				
				// Broadcast starting message
				String absolutePath = destinationFile.getAbsolutePath();
				Intent intent = new Intent();
				intent.setAction(ACTION_DOWNLOADING);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FROM_URI, URI);
				intent.putExtra(FileDownloader.EXTRA_TO_PATH, absolutePath);
				// The broadcast carries the resolved absolute path, which includes any guessed
				// file name.
				sendBroadcast(intent);
				
				// Stored in a field so that onStartCommand and onDestroy can flag it while the
				// download runs.
				progressListener = new DownloadProgressListener(FileDownloader.this, URI);
				
				if (URI == null) {
					throw new IllegalArgumentException("spec cannot be null");
				}
				
				HttpURLConnection connection = HttpDownloader.openConnection(URI, acceptHeader, null, 30000, 60000);
				if (null != connection) {
					// With no list, any content type is accepted. A matching type throws
					// FileNotFoundException, an IOException, so it ends in the catch below.
					if (null == unacceptableMimeTypes || !HttpDownloader.hasContentType(connection, unacceptableMimeTypes)) {
						HttpDownloader.download(connection, destinationFile, progressListener);
					} else {
						// This is an unacceptable content type
						throw new FileNotFoundException("Unacceptable content-type.");
					}
				}
			} catch (IOException e) {
				// Only IOExceptions are turned into an error broadcast. Other exceptions propagate
				// after the finally block.
				e.printStackTrace();
				broadcastError(URI, e.getMessage());
				return null;
			}
		} finally {
			// Allow Wifi to sleep as normal again
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}

		return destinationFile;
	}
	
	private void broadcastCancelled(String uri) {
		Intent intent = new Intent();
		intent.setAction(ACTION_CANCELLED);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	
	private void broadcastError(String uri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		sendBroadcast(intent);
	}

	/**
	 * The progress and total values are sent as long extras.
	 */
	final void broadcastProgress(String uri, long progress, long total) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PROGRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.putExtra(EXTRA_PROGRESS_BYTES, progress);
		intent.putExtra(EXTRA_TOTAL_BYTES, total);
		sendBroadcast(intent);
	}
	
	/**
	 * Called when the service is being destroyed
	 */
	@Override
	public void onDestroy() {
		// Mark the current download as cancelled
		cancelled = true;
		
		// Stop any currently running task from downloading anymore
		if (null != progressListener) {
			// Flags the running download so that it stops. cancelled also makes onHandleIntent
			// report CANCELLED.
			progressListener.cancelled = true;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Handles a download request
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_CANCEL.equals(intent.getAction())) {
			// Cancel intents still reach this worker through super.onStartCommand. They were
			// already handled there, so they are ignored here.
			return;
		}
		
		// Get data from intent
		currentUri = intent.getStringExtra(EXTRA_FROM_URI);
		String to = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
		
		if (currentUri != null && to != null) {
			File downloadedFile = downloadFile(currentUri, to, acceptHeader, unacceptableMimeTypes, overwrite);
			
			// A cancellation was requested while downloading
			if (cancelled) {
				broadcastCancelled(currentUri);
			} else if (downloadedFile != null) {
				// Remember if to autoplay after download complete
				boolean autoplay			= intent.getBooleanExtra(FileDownloader.EXTRA_AUTOPLAY, false);
				
				// Download completed successfully
				String absolutePath = downloadedFile.getAbsolutePath();
				Intent newIntent = new Intent();
				newIntent.setAction(ACTION_DOWNLOADED);
				newIntent.addCategory(Intent.CATEGORY_DEFAULT);
				newIntent.putExtra(EXTRA_FROM_URI, currentUri);
				newIntent.putExtra(FileDownloader.EXTRA_TO_PATH, absolutePath);
				newIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
				sendBroadcast(newIntent);
			}
		} else {
			// Sent when the URI or target path is missing. The URI extra may then be null.
			broadcastError(currentUri, getString(R.string.error_invalid_parameters));
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(ACTION_CANCEL)) {
				String uri = intent.getStringExtra(EXTRA_FROM_URI);
				// A null URI cancels whatever is running. An empty URI matches nothing. Any other
				// URI must equal currentUri: a cancel for "x" stops a download of "x" but leaves
				// "y" running.
				if (uri == null || (uri.length() > 0 && uri.equals(currentUri))) {
					// Mark the current download as cancelled
					cancelled = true;
					
					// Stop any currently running task from downloading anymore
					if (null != progressListener) {
						progressListener.cancelled = true;
					}
					broadcastCancelled(currentUri);
					
					// Stops the service, so onDestroy runs and sets the same flags again.
					stopSelf();
				}
			}
		}
		
		// Every intent, cancels included, is passed on here to be queued for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
