/*
 * Recomputes the episode's status from the bound services, using PLAYING or PAUSED when the
 * playback service reports it and otherwise the cache state of the current item, then refreshes
 * the menu items. With neither service bound, only the menu is updated.
 */
package com.mivorio.dev510348.app502658;

final class StatusResetTask
  implements Runnable
{
  final Podcast14644_Episode$AudioCacheServiceReceiver receiver;
  
  StatusResetTask(Podcast14644_Episode$AudioCacheServiceReceiver receiver)
  {
    this.receiver = receiver;
  }
  
  @Override
  public final void run()
  {
    if (this.receiver.episode.audioService != null)
    {
      // Playback state takes priority over the cache entry; the cache is asked only when the
      // service is neither playing nor paused.
      if (this.receiver.episode.audioService.isPlaying())
      {
        this.receiver.episode.updateStatus(CacheState.PLAYING);
      }
      else if (this.receiver.episode.audioService.isPaused())
      {
        this.receiver.episode.updateStatus(CacheState.PAUSED);
      }
      else if (this.receiver.episode.audioCacheService != null)
      {
        String itemName = this.receiver.episode.getCurrentItemUri();
        CacheState itemState = this.receiver.episode.audioCacheService.getItemState(itemName);
        this.receiver.episode.updateStatus(itemState);
      }
    }
    else if (this.receiver.episode.audioCacheService != null)
    {
      String itemName = this.receiver.episode.getCurrentItemUri();
      CacheState itemState = this.receiver.episode.audioCacheService.getItemState(itemName);
      this.receiver.episode.updateStatus(itemState);
    }
    this.receiver.episode.updateMenuItems();
  }
}
