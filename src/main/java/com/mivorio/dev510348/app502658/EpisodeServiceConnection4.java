/*
 * Handles binding of the audio service for the Podcast14629_Episode screen and decides which
 * playlist the service and the screen share. If the screen has a playlist, that playlist goes to
 * an empty or idle service, or the screen takes the service's instance when both are the same
 * list. If the screen has none, it adopts the service's playlist when ownership matches. After
 * connecting, the timer is started when this screen's track is paused in the service.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection4
    implements ServiceConnection
{
    EpisodeServiceConnection4(Podcast14629_Episode podcastEpisode)
    {
        episode = podcastEpisode;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
label0:
        {
            // The cast requires the binder to be a ServiceBinder. audioBound is set only when
            // getService returns a service.
            episode.audioService = (AudioService)((ServiceBinder)ibinder).getService();
            if(episode.audioService != null)
            {
                episode.audioBound = true;
                episode.updateSeekProgress();
                if(episode.playlist != null)
                {
                    Playlist playlist = episode.audioService.getPlaylist();
                    // An absent or empty service playlist is replaced by the screen's one,
                    // followed by syncPlaylist. When both hold the same list, the screen switches
                    // to the service's instance so both share one object.
                    if(playlist == null || playlist.size() == 0)
                    {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.syncPlaylist();
                    } else
                    if(episode.playlist.isSamePlaylist(playlist))
                        episode.playlist = playlist;
                    else
                    if(playlist.getState() != PlaybackState.Preparing && playlist.getState() != PlaybackState.Playing && playlist.getState() != PlaybackState.Paused)
                    {
                        // A different playlist is taken over only while the service is not
                        // Preparing, Playing or Paused, so in this path an active session of
                        // another list keeps running.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.syncPlaylist();
                    }
                    episode.invalidateOptionsMenu();
                    // The timer starts only when the shared playlist's current index is this
                    // screen's track, the service state is Paused, and the current items match by
                    // isSameTrack.
                    if(episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.state == PlaybackState.Paused)
                    {
                        AudioItem item = episode.playlist.getCurrentItem();
                        if(item != null && AudioItem.isSameTrack(item, episode.audioService.getCurrentItem()))
                            episode.startTimer();
                    }
                    // The labelled break skips the adoption branch below, which runs only when the
                    // screen has no playlist.
                    break label0;
                }
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // With no playlist of its own, the screen adopts a non-empty service playlist in
                // mode 2 if its class name equals the owner class name or contains the owner name.
                // It then moves to that list's current index.
                if(servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2)
                {
                    String className = episode.getClass().getName();
                    if(className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName()))
                    {
                        episode.playlist = servicePlaylist;
                        episode.currentTrack = episode.playlist.getCurrentIndex();
                    }
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // audioBound and audioService are cleared so later callers treat the service as gone.
        episode.audioBound = false;
        episode.audioService = null;
    }

    private final Podcast14629_Episode episode;
}
