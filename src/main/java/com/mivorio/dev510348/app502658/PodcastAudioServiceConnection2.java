/*
 * On connect it stores the audio service, sets the connected flag and reconciles the podcast
 * playlist. If the service has no playlist it receives this one; if it holds the same playlist,
 * the podcast and its list adapter take the service's instance. Both cases sync the playlist and
 * reset the repeat mode. A pending needsSync then plays the first track and clears the flag, and
 * the options menu is always invalidated. On disconnect only the flag is cleared.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioServiceConnection2 implements ServiceConnection {
   // Fields
   final Podcast14643 podcast;
   
   PodcastAudioServiceConnection2(Podcast14643 podcast) {
      this.podcast = podcast;
   }
   
   public final void onServiceConnected(ComponentName className, IBinder binder) {
      // Initialize
      podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
      podcast.audioServiceConnected = true;
      // Check playlist
      if (podcast.playlist != null && podcast.audioService != null) {
         // Get playlist
         Playlist current = podcast.audioService.getPlaylist();
         // A different, non-empty playlist in the service is left untouched.
         if (current == null || current.size() == 0) {
            // Set playlist
            podcast.audioService.setPlaylist(podcast.playlist);
            // Start playback
            podcast.audioService.syncPlaylist();
            // Update repeat mode
            podcast.audioService.setRepeatMode(Podcast14643.defaultRepeatMode());
         } else {
            // Check same playlist
            if (podcast.playlist.isSamePlaylist(current)) {
               // Initialize
               podcast.playlist = current;
               // Start playback
               podcast.audioService.syncPlaylist();
               // Update repeat mode
               podcast.audioService.setRepeatMode(Podcast14643.defaultRepeatMode());
               // Refresh
               Podcast14643.defaultRepeatMode();
               // The adapter is pointed at the service's playlist so that the list rows read the
               // same instance the player uses.
               PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(current);
               }
            }
         }
         // Check mode
         Podcast14643.defaultRepeatMode();
         // Update
         // Update cache
         if (podcast.needsSync) {
            // needsSync is acted on only when both a playlist and a service exist; otherwise it
            // stays set.
            Podcast14643.playFirstTrack(podcast);
            Podcast14643.clearNeedsSync(podcast);
         }
      }
      // Update options menu
      podcast.invalidateOptionsMenu();
   }

   public final void onServiceDisconnected(ComponentName className) {
      podcast.audioServiceConnected = false;
   }
}
