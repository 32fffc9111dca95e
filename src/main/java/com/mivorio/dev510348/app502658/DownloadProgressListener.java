/*
 * Passes download progress to its FileDownloader as a ProgressListener, pairing each completed
 * count with a running byte total fed through addBytes, and hands the cancel flag back to the
 * caller.
 */
package com.mivorio.dev510348.app502658;

final class DownloadProgressListener implements ProgressListener {
	private String uri;
	private long transferred;
	volatile boolean cancelled;
	final FileDownloader downloader;

	DownloadProgressListener(FileDownloader downloader, String uri) {
		this.downloader = downloader;
		this.uri = uri;
	}
	
	public boolean onProgress(long completed) {
		if(!cancelled) {
			downloader.broadcastProgress(uri, completed, transferred);
		}
		return cancelled;
	}
	
	public void addBytes(long bytes) {
		transferred += bytes;
	}
}
