package com.mivorio.dev510348.app502658;

/**
 * Follows a transfer: addBytes gives the size to expect, onProgress the bytes done so far and
 * answers true to stop the transfer.
 */
interface ProgressListener {
	void addBytes(long bytes);

	boolean onProgress(long completed);
}
