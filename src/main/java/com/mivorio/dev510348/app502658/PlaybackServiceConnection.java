package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
   final Podcast14649 podcast;

   PlaybackServiceConnection(final Podcast14649 podcast) {
      this.podcast = podcast;
   }

   /**
    * Adopts and resumes a matching service playlist, or loads this screen's list when the service
    * has none. A different non-empty list in the service is left untouched.
    */
   public final void onServiceConnected(final ComponentName name, final IBinder service) {
      this.podcast.audioService = (AudioService)((ServiceBinder)service).getService();
      this.podcast.audioBound = true;
      Podcast14649.refreshPlaybackState();
      if (this.podcast.playlist != null && this.podcast.audioService != null) {
         Playlist audioPlaylist = this.podcast.audioService.getPlaylist();
         if (audioPlaylist != null && audioPlaylist.size() != 0) {
            if (this.podcast.playlist.isSameAs(audioPlaylist)) {
               this.podcast.playlist = audioPlaylist;
               this.podcast.audioService.play();
               this.podcast.audioService.setAutoPlay(Podcast14649.getPlaybackMode());
               Podcast14649.getPlaybackMode();
               PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(audioPlaylist);
               }
            }
         } else {
            this.podcast.audioService.load(this.podcast.playlist);
            this.podcast.audioService.play();
            this.podcast.audioService.setAutoPlay(Podcast14649.getPlaybackMode());
         }

         Podcast14649.getPlaybackMode();
         Podcast14649.updateControls(this.podcast);
         // A pending playback sync is applied once and then cleared.
         if (this.podcast.pendingPlaybackSync) {
            Podcast14649.applyPendingPlayback(this.podcast);
            Podcast14649.clearPendingPlayback(this.podcast);
         }
      }

      this.podcast.invalidateOptionsMenu();
   }

   /**
    * Only the bound flag is cleared. audioService keeps its last reference.
    */
   public final void onServiceDisconnected(final ComponentName name) {
      this.podcast.audioBound = false;
   }
}
