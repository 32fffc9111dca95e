package com.mivorio.dev510348.app502658;

/**
 * Told on the main thread whether DeleteFileTask deleted its files.
 */
interface DeleteCallback {
    void onDeleteResult(boolean success);
}
