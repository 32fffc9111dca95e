/*
 * Attaches a Podcast14649 list screen to the playback service. If the player holds a non-empty
 * copy of the same playlist, the screen and its adapter adopt that copy. If the player has no
 * playlist or an empty one, the screen's list is pushed to it. A different non-empty playlist is
 * left untouched. In every case with a playlist, the list is refreshed and a waiting play request
 * starts track 0.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
   final Podcast14649 podcast;

   PlaybackServiceConnection(final Podcast14649 podcast) {
      this.podcast = podcast;
   }

   public final void onServiceConnected(final ComponentName name, final IBinder service) {
      this.podcast.audioService = (AudioService)((ServiceBinder)service).getService();
      this.podcast.audioBound = true;
      if (this.podcast.playlist != null && this.podcast.audioService != null) {
         Playlist audioPlaylist = this.podcast.audioService.getPlaylist();
         if (audioPlaylist != null && audioPlaylist.size() != 0) {
            if (this.podcast.playlist.isSamePlaylist(audioPlaylist)) {
               this.podcast.playlist = audioPlaylist;
               this.podcast.audioService.syncPlaylist();
               // Caching in the player follows the static showDownloadOptions flag.
               this.podcast.audioService.setCacheEnabled(Podcast14649.showDownloadOptions);
               PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(audioPlaylist);
               }
            }
         } else {
            this.podcast.audioService.setPlaylist(this.podcast.playlist);
            this.podcast.audioService.syncPlaylist();
            this.podcast.audioService.setCacheEnabled(Podcast14649.showDownloadOptions);
         }

         this.podcast.refreshList(this.podcast.getListView());
         // The pending flag is cleared after playTrack(0), so the request fires only once.
         if (this.podcast.pendingPlaybackSync) {
            this.podcast.playTrack(0);
            this.podcast.pendingPlaybackSync = false;
         }
      }

      // The menu is rebuilt even when there is no playlist or service.
      this.podcast.invalidateOptionsMenu();
   }

   public final void onServiceDisconnected(final ComponentName name) {
      // Only the bound flag is cleared here; the audioService field keeps its last value.
      this.podcast.audioBound = false;
   }
}
