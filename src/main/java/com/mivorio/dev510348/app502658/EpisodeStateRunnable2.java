/*
 * Updates the status shown by the Podcast14629_Episode that the given cache receiver refers to,
 * and then refreshes its download menu.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeStateRunnable2
    implements Runnable
{
    EpisodeStateRunnable2(Podcast14629_Episode$AudioCacheServiceReceiver audiocacheservicereceiver)
    {
        receiver = audiocacheservicereceiver;
    }

    public final void run()
    {
        if(receiver.episode.audioService != null)
        {
            // Live playback comes first: PLAYING or PAUSED from the audio service, otherwise the
            // cache state stored for the current URI. With neither service bound, only the menu is
            // updated.
            if(receiver.episode.audioService.isPlaying())
                receiver.episode.showStatus(CacheState.PLAYING);
            else
            if(receiver.episode.audioService.isPaused())
                receiver.episode.showStatus(CacheState.PAUSED);
            else
            if(receiver.episode.audioCacheService != null)
                receiver.episode.showStatus(receiver.episode.audioCacheService.getItemState(receiver.episode.getCurrentUri()));
        } else
        if(receiver.episode.audioCacheService != null)
            receiver.episode.showStatus(receiver.episode.audioCacheService.getItemState(receiver.episode.getCurrentUri()));
        receiver.episode.updateDownloadMenu();
    }

    private final Podcast14629_Episode$AudioCacheServiceReceiver receiver;
}
