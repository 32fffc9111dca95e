package com.mivorio.dev510348.app502658;

final class DeleteFileCallbackImpl implements DeleteCallback {
    private final AudioCacheService service;
    private final String path;
    private final String name;

    DeleteFileCallbackImpl(AudioCacheService service, String path, String name) {
        this.service = service;
        this.path = path;
        this.name = name;
    }

    @Override
    public void onDeleteResult(boolean success) {
        // On success the item is unpinned and reset to READY before the deletion broadcast, so the
        // cache is updated when it goes out.
        if (success) {
            service.cache.setPinned(path, false);
            service.cache.putState(path, CacheState.READY);
            service.broadcastDeleted(path, name);
        } else {
            // On failure the cache is left unchanged and only an error naming the file is
            // broadcast.
            service.broadcastErrorMessage(path, service.getString(R.string.unable_to_delete_file, name));
        }
    }
}
