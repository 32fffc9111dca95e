package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

/**
 * Episode screen for one playlist track. It shows the track's metadata, sends PLAY, PAUSE and STOP
 * intents to the audio service, and calls the cache service directly while bound. Three broadcast
 * receivers keep it in sync; they are registered in onStart and unregistered in onStop.
 */
public class Podcast14591_Episode extends SherlockActivity {

    /**
     * Looks up resources by name
     */
    private static ResourceHelper resourceHelper = new ResourceHelper();

    /**
     * Caching
     */
    private static boolean cacheEnabled = true;
    /**
     * Null until onCreateOptionsMenu runs, so every visibility update checks them first.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * The index used to look up this activity's title
     */
    int themeId = -1;

    /**
     * The track index that we're currently showing
     */
    int trackIndex = -1;

    /**
     * Whether share is enabled or not
     */
    private boolean shareEnabled = false;

    /**
     * AudioReceiver receives messages from the audio service
     */
    private Podcast14591_Episode$AudioServiceReceiver audioReceiver;

    /**
     * FileDownloaderReceiver receives messages from the downloader service
     */
    private Podcast14591_Episode$FileDownloaderReceiver downloaderReceiver;

    /**
     * AudioReceiver receives messages from the audio cache service
     */
    private Podcast14591_Episode$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Whether or not the cache service is bound
     */
    boolean audioCacheBound;

    /**
     * Whether the audio cache service is in the process of binding
     */
    private boolean audioCacheBinding;

    /**
     * The audio cache service
     */
    AudioCacheService audioCacheService;

    /**
     * The progress bar used to show download progress
     */
    ProgressBar progressBar;

    /**
     * Value indicating how we handle a play command when
     * the user presses the button
     */
    PlayMode playMode = PlayMode.STREAM;

    boolean blinkVisible;

    /**
     * The background image view
     */
    private ImageView backgroundImage;

    /**
     * Updates the UI with the specified track
     * @param index The index of the track
     */
    void showTrack(int index)
    {
        // Nothing happens without a playlist or when the index has no item. trackIndex changes
        // only when the item exists, so a bad index leaves the previous track on screen.
        if(playlist != null) {
            AudioItem item = playlist.getItem(index);
            if(item != null) {
                trackIndex = index;
                String title = item.getTitle();
                String description = item.getDescription();

                /* Get the pubDate */
                Date pd = null;
                String pubDate = "";
                if(item.getDate() != null && item.getDate().length() > 0) {
                    pd = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if(pd != null) {
                        // Relative span at minute resolution with abbreviated units and months. A
                        // date three hours ago shows as a span, not a calendar date.
                        pubDate = DateUtils.getRelativeTimeSpanString(pd.getTime(), now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    }
                    else
                    {
                        // A pubDate that DateParser cannot read is shown as the raw feed text
                        // instead of being hidden.
                        pubDate = item.getDate();
                    }
                }

                /* Set the track title */
                TextView tv = (TextView)findViewById(R.id.title_text);
                if(tv != null) {
                    tv.setText(title);
                }

                /* Show the track number */
                tv = (TextView)findViewById(R.id.track_text);
                String trackLabel = null;
                if(trackIndex != -1 && playlist != null) {
                    // The label is one-based: trackIndex 0 in a playlist of 12 passes 1 and 12 to
                    // x_of_y.
                    trackLabel = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
                    if(tv != null) {
                        tv.setText(trackLabel);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else if(tv != null) {
                    tv.setVisibility(View.GONE);
                }

                /* Set the publication date */
                tv = (TextView)findViewById(R.id.date_text);
                if(pubDate != null && pubDate.length() > 0) {
                    if(tv != null) {
                        tv.setText(pubDate);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else if(tv != null) {
                    tv.setVisibility(View.GONE);
                }

                /* Set the description */
                tv = (TextView)findViewById(R.id.description_text);
                if(tv != null) {
                    if (description != null) {
                        tv.setText(description);
                    } else {
                        // A null description shows the placeholder text. An empty string is shown
                        // as it is.
                        tv.setText(getString(R.string.no_description));
                    }
                }

                String artist = "";

                /* Controls for the artist, which is optional */
                TextView bv = (TextView)findViewById(R.id.artist_heading);
                View av = findViewById(R.id.artist_line);
                tv = (TextView)findViewById(R.id.artist_text);

                /* If there is an artist show the artist stuff */
                if(artist.length() > 0) {
                    if(bv != null) {
                        bv.setVisibility(View.VISIBLE);
                    }
                    if(av != null) {
                        av.setVisibility(View.VISIBLE);
                    }
                    if(tv != null) {
                        tv.setText(artist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else { /* Otherwise hide the artist stuff */
                    if(bv != null) {
                        bv.setVisibility(View.GONE);
                    }
                    if(av != null) {
                        av.setVisibility(View.GONE);
                    }
                    if(tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                /* Show the state of the item in the cache */
                updateTimeFromCache(item.getUri());

                /* Restore the saved playback position from the cache */
                setProgressFromCache(item.getUri());

                /* If the track has a duration, show the duration */
                if(item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if(getSeekBar() != null) {
                        // Item durations are in seconds but the seek bar works in milliseconds. A
                        // 300-second item gives a maximum of 300000, the same unit as
                        // audioService.getDuration() in setupPlayerControls.
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                /* Update the visibility of the "goto current item" option as that depends on which
                   track is being shown */
                refreshMenuItems();

                // Each refresh invalidates the menu only if one of its own items changed.
                refreshOptionsMenu();

                // Mirrors the service's current state onto this track, like the STATE_CHANGED
                // branch in AudioServiceReceiver. Keep the two state mappings in step.
                if(audioService != null) {
                    setPlayControls(audioService.isPlaying());
                    PlaybackState state = audioService.getState();
                    if (state == PlaybackState.Playing) {
                        setupPlayerControls();
                        stopTimeBlink();
                        // The cache's view (for example STREAMING) wins over the generic PLAYING.
                        setStatus(resolveState(getCurrentFileName(), CacheState.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        startTimeBlink();
                        setStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetProgress();
                        stopTimeBlink();
                        setStatus(resolveState(getCurrentFileName(), CacheState.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        stopTimeBlink();
                        if(playlist != null) {
                            // If we're preparing and we have a playlist, we'll check to see if
                            // the track is cached
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                // A pinned item is treated as already cached throughout this
                                // class. Only unpinned cacheable items show "buffering"; other
                                // items keep the preparing status.
                                if (audioItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isPinned(audioItem.getUri()))) {
                                    // If we can cache the item but we don't have it yet, we want the status
                                    // to say that we're just buffering and not actually preparing
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                String theme = ActionBarHelper.getActivityTitle(this, themeId);
                String activityTitle = "Podcast (" + theme + ")";
            }
        }
    }

    /**
     * @return The seekbar view
     */
    final SeekBar getSeekBar()
    {
        // Lazy lookup. Callers then use the seekBar field directly after a non-null return. onStop
        // clears the field, so it is looked up again after a restart.
        if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * The cache service's state wins unless it is NONE. With no cache service bound, defaultValue
     * is returned. For example, a track the cache reports as STREAMING shows that instead of the
     * generic PLAYING.
     */
    final CacheState resolveState(String fileName, CacheState defaultValue)
    {
        CacheState state = audioCacheService != null ? audioCacheService.getItemState(fileName) : CacheState.NONE;
        return state != CacheState.NONE ? state : defaultValue;
    }

    /**
     * This runnable is posted on the audio player's seek bar to update its position
     */
    Runnable progressUpdater = new PositionUpdater(this);

    /**
     * The audio service
     */
    AudioService audioService;

    /**
     * Whether or not the audio service is bound
     */
    boolean audioServiceBound;

    /**
     * Whether the audio service is in the process of binding
     */
    private boolean audioServiceBinding;

    /**
     * The current playlist
     */
    Playlist playlist;

    /**
     * The seek bar used to control the playback position
     */
    SeekBar seekBar;

    /**
     * The current time view
     */
    TextView currentTimeView;

    /**
     * The total time view
     */
    private TextView totalTimeView;

    /**
     * Sets the current time
     * @param time The time text
     */
    final void setCurrentTime(String time)
    {
        // View lookups are cached in fields. If a view is missing from the layout, the call does
        // nothing.
        if(currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Sets the total time
     * @param time The time text
     */
    private void setTotalTime(String time)
    {
        if(totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if(totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * The status text view
     */
    private TextView statusView;

    /**
     * STOPPED and READY clear the status line instead of showing a label.
     */
    void setStatus(CacheState state)
    {
        if(statusView == null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }
        if(statusView != null) {
            if(state == CacheState.STOPPED || state == CacheState.READY) {
                statusView.setText("");
            }
            else {
                statusView.setText(state.getLabel(this));
            }
        }
    }

    final void setStatusMessage(String message)
    {
        if(statusView == null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }
        if(statusView != null) {
            statusView.setText(message);
        }
    }

    /**
     * The main handler
     */
    final Handler mainHandler = new Handler();

    /**
     * Repeating task that runs while playback is paused
     */
    private RepeatingTask blinkTask = new RepeatingTask(new EpisodeBlinkRunnable14591(this));

    /**
     * Zeroes both the bar and the time label, the display for a stopped track.
     */
    final void resetProgress()
    {
        if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Always looks the seek bar up again instead of reusing the field, because onStop clears
     * seekBar. The service's position is used only when the service has this playlist loaded and
     * is on the shown track. Otherwise the position saved in the cache is restored. The cache's
     * "position" holds that saved position in milliseconds.
     */
    final void setupPlayerControls()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null) {

            /* Determine if the current track is playing */
            boolean trackPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;

            if(audioService.isPrepared() && trackPlaying) {
                // The service reports milliseconds, the same unit as the bar's progress.
                seekBar.setMax(audioService.getDuration());
                int currPos = audioService.getPosition();
                if(currPos > 0) {
                    seekBar.setProgress(currPos);
                    setCurrentTime(TimeFormatter.formatMillis(currPos));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int totalTime = audioService.getDuration();
                if(totalTime > 0) {
                    setTotalTime(TimeFormatter.formatMillis(totalTime));
                }
                else {
                    setTotalTime("0:00");
                }
                if(audioService.isPlaying()) {
                    // The first progress update is posted one second from now, and only while the
                    // service is playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                AudioItem currItem = null;
                if(playlist != null) {
                    currItem = playlist.getItem(trackIndex);
                }
                if(audioCacheService != null && currItem != null) {
                    int progress = audioCacheService.getPosition(currItem.getUri());
                    if(progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatMillis(progress));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
            }
            // A new listener replaces the previous one on each call.
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

            /* Show pause if it's playing, otherwise show play */
            setPlayControls(audioService.isPlaying() && trackPlaying);
        }
    }

    /**
     * Starts the repeating blink task for the paused state. stopTimeBlink stops
     * it.
     */
    final void startTimeBlink()
    {
        if(blinkTask != null) {
            blinkTask.start();
        }
    }

    final void stopTimeBlink()
    {
        // Does nothing until currentTimeView has been looked up. Otherwise it stops the
        // paused-state task and makes the time label visible again, whatever the task left it as.
        if(blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start the audio service and bind to it if it's not already bound
     */
    void launchService(Intent intent)
    {
        /* Start service.
        This starts the service if it's not already running */
        startService(intent);

        /* If we're not already bound to the audio service */
        if(!audioServiceBound) {
            // Set before bindService so that onStart does not start a second bind while this one
            // is pending. onStop clears it together with audioServiceBound.
            audioServiceBinding = true;

            /* Bind to the service */
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        else {
            /* Already bound, so just refresh the player controls */
            setupPlayerControls();
        }
    }

    /**
     * Local and stream items always play at once. A cacheable item plays if it is already pinned,
     * or streams if the mode is STREAM. Otherwise it is downloaded with autoplay. Disabled items,
     * and remote items that are not cacheable, do nothing. With no playlist or no item at
     * trackIndex, the call does nothing.
     */
    void startPlayback(PlayMode mode)
    {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            /* Give the playlist to the audio service */
            if (audioService != null) {
                // The playlist is handed over and the service reset before the PLAY intent, so the
                // track index in the intent refers to this playlist.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                /* Items of these kinds are played right away */
                if (item.isAsset() || item.getSource().isLiveStream() ) {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);

                    /* Indicate that the service should make the item current */
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
                    // Every PLAY and START intent from this screen carries player type 2. The
                    // audio receiver only updates the controls for STATE_CHANGED broadcasts that
                    // carry the same type.
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

                    // SEEK_TO carries the position the bar shows, so playback resumes there. The
                    // same value is saved as the item's position, so it is restored when the track
                    // is shown again.
                    int position = getSeekProgress();
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", position);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(item.getUri(), position);
                    }

                    /* Update state */
                    setStatus(CacheState.PLAYING);

                    /* Start or bind to the audio service */
                    launchService(intent);
                } else if (!item.isAsset() && item.isDownloadable()) {
                    if (audioCacheService != null) {
                        if (audioCacheService.isPinned(item.getUri())) {
                            /* Our track is cached, so we just start the audio service and
                               pass it the index of the item to play. */
                            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);

                            /* Pass the index to the service */
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

                            /* Pass the current seek position to the service */
                            int position = getSeekProgress();
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", position);
                            audioCacheService.setPosition(item.getUri(), position);

                            /* Update state */
                            if(this.audioService != null && isCurrentItem(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                                setStatus(CacheState.STREAMING);
                            } else {
                                setStatus(CacheState.PLAYING);
                            }

                            launchService(intent);
                        } else if (mode == PlayMode.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);

                            /* Pass the index to the service */
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

                            /* Pass the current seek position to the service */
                            int position = getSeekProgress();
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", position);
                            audioCacheService.setPosition(item.getUri(), position);

                            /* Update state */
                            if(this.audioService != null && isCurrentItem(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocal()) {
                                setStatus(CacheState.PLAYING);
                            } else {
                                setStatus(CacheState.STREAMING);
                            }

                            launchService(intent);
                        } else if (canDownload(item.getUri())) {
                            String uri = item.getUri();
                            if (uri != null && uri.length() > 0) {
                                if (StorageChecker.isExternalStorageAvailable()) {
                                    audioCacheService.setPosition(item.getUri(), getSeekProgress());
                                    // startDownload returns false when the download cannot start,
                                    // and the user is told.
                                    if (!audioCacheService.startDownload(uri, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // A cacheable item cannot be played or downloaded until the cache service
                        // is bound.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Taps on the buttons container go to the listener
     * for the visible button.
     */
    void setPlayControls(boolean pauseIsTarget)
    {
        if(playButton == null) { playButton = (ImageButton)findViewById(R.id.play); }
        if(pauseButton == null) { pauseButton = (ImageButton)findViewById(R.id.pause); }
        if(buttonsView == null) { buttonsView = findViewById(R.id.buttons); }
        if(buttonsView != null) {
            buttonsView.setOnClickListener(pauseIsTarget ? pauseClicker : playClicker);
        }
        if(playButton != null) { playButton.setVisibility(pauseIsTarget ? View.GONE : View.VISIBLE); }
        if(pauseButton != null) { pauseButton.setVisibility(pauseIsTarget ? View.VISIBLE : View.GONE); }
    }

    private View buttonsView;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * pauseClicker is attached to the pause button and playClicker to the play button, both here
     * and in onCreate.
     */
    private PauseClickListener pauseClicker = new PauseClickListener(this, (byte) 0);
    private PlayClickListener playClicker = new PlayClickListener(this, (byte) 0);

    /**
     * Sends a pause command to the audio service
     */
    final void pausePlayback()
    {
        // Pauses only when the service holds this playlist and is on the shown track, so a pause
        // from this screen never stops another track. PAUSED is written to the cache before the
        // intent is sent.
        if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == trackIndex) {
            if(audioCacheService != null) {
                audioCacheService.putState(getCurrentFileName(), CacheState.PAUSED);
            }

            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    final String getCurrentFileName()
    {
        // The shown track's URL is also its key in the cache, so every "file name" in this class
        // is a URL. Returns "" with no playlist. isCurrentItem rejects empty names, so "" never
        // matches a broadcast.
        return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }

    private int getSeekProgress()
    {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * @return True if the audio service has this playlist loaded, false otherwise
     */
    private boolean isServicePlaylist()
    {
        // Used to gate STOP and rewind. Those act on whatever track the service holds, not just
        // the shown one.
        return audioService != null && this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * @return True if the current track is the one loaded into the audio service, false otherwise
     */
    private boolean isCurrentTrackActive()
    {
        return audioService != null && this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == trackIndex;
    }

    final boolean isCurrentItem(String file)
    {
        // A null or empty name never matches, so broadcasts without a file are ignored.
        return file != null && file.length() > 0 && file.equals(getCurrentFileName());
    }

    /**
     * Connection to the audio service
     */
    private ServiceConnection audioConnection = new EpisodeAudioServiceConnection(this);

    /**
     * Connection to the audio cache service, so that we have direct access to it
     * instead of needing to send intents
     */
    private ServiceConnection cacheConnection = new EpisodeAudioCacheServiceConnection(this);

    /**
     * Shows the cache state of the specified file as the status
     */
    final void updateTimeFromCache(String fileName)
    {
        // Without a bound cache service the status line is left unchanged.
        if(audioCacheService != null) {
            CacheState state = audioCacheService.getItemState(fileName);
            setStatus(state);
        }
    }

    /**
     * A saved position of 0 or less leaves the bar as it is.
     */
    final void setProgressFromCache(String fileName)
    {
        if(audioCacheService != null) {
            int savedPosition = audioCacheService.getPosition(fileName);
            if(savedPosition > 0) {
                if(getSeekBar() != null) {
                    seekBar.setProgress(savedPosition);
                    setCurrentTime(TimeFormatter.formatMillis(savedPosition));
                }
            }
        }
    }

    /**
     * Updates the visibility of the "goto current item" option
     */
    final void refreshMenuItems()
    {
        if(gotoCurrentItem != null) {
            boolean gotoCurrVis = gotoCurrentItem.isVisible();
            // "Go to current" shows only when the service is bound, a track is shown, the service
            // holds this playlist, and the playlist's current index is not the shown track.
            boolean gotoCurrItemVis =
                    this.audioService != null &&
                            this.trackIndex != -1 &&
                            isServicePlaylist() &&
                            (this.playlist == null || this.playlist.getCurrentIndex() != this.trackIndex);
            // Invalidating only on a real change keeps broadcasts from rebuilding the action bar
            // again and again.
            if(gotoCurrVis != gotoCurrItemVis) {
                gotoCurrentItem.setVisible(gotoCurrItemVis);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Updates the visibility of the caching options, refreshing the menu if any of them changed
     */
    final void refreshOptionsMenu()
    {
        // Unlike onPrepareOptionsMenu, this checks the DOWNLOADING state alone for the cancel item
        // and does not read cacheEnabled. The menu is invalidated only if some visibility actually
        // changed.
        boolean changed = false;
        if(audioCacheService != null && playlist != null) {
            String fileName = getCurrentFileName();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canCache = item != null && item.isDownloadable() && !audioCacheService.isPinned(fileName);
            if(downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean showDownload = canCache && canDownload(fileName);
                if(visible != showDownload) {
                    downloadItem.setVisible(showDownload);
                    changed = true;
                }
            }
            if(cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean showCancel = canCache && (audioCacheService != null &&
                        audioCacheService.getItemState(fileName) == CacheState.DOWNLOADING);
                if(visible != showCancel) {
                    cancelDownloadItem.setVisible(showCancel);
                    changed = true;
                }
            }
            if(deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean showDelete = item != null && item.isDownloadable() && audioCacheService.isPinned(getCurrentFileName());
                if(visible != showDelete) {
                    deleteItem.setVisible(showDelete);
                    changed = true;
                }
            }
        }
        else {
            if(downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if(deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if(changed) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Adds an item to the specified context menu
     * @param menu The menu
     * @param itemId The ID of the item
     * @param titleId The string resource ID for the item's title
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleId)
    {
        // Skips IDs already in the menu, so building the context menu again never adds duplicates.
        if(menu.findItem(itemId) == null) {
            menu.add(ContextMenu.NONE, itemId, ContextMenu.NONE, titleId);
        }
    }

    /**
     * Returns true if the specified file is queued or downloading
     * @param fileName The file to check
     * @return True if the file is queued or downloading, false otherwise
     */
    private boolean isQueued(String fileName)
    {
        // Always false while the cache service is unbound.
        boolean result = false;
        if(audioCacheService != null) {
            CacheState state = audioCacheService.getItemState(fileName);
            if(state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True for any state except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING. That includes NONE,
     * PAUSED, ERROR and CANCELLED. Always false while no cache service is bound.
     */
    private boolean canDownload(String fileName)
    {
        boolean result = false;
        if(audioCacheService != null) {
            CacheState state = audioCacheService.getItemState(fileName);
            if(state != CacheState.QUEUED && state != CacheState.DOWNLOADING &&
                    state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        finish();
    }

    /**
     * Handles options menu selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {

            case R.id.stop:
                handled = true;
                if(isServicePlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                break;

            case R.id.preferences:
                handled = true;
                startActivity(new Intent(this, PodcastPreferences.class));
                break;

            case R.id.download:
                handled = true;
                if(audioCacheService != null) {
                    // The direct call and the DOWNLOAD intent do the same thing. The intent is the
                    // fallback while the cache service is unbound.
                    audioCacheService.startDownload(getCurrentFileName(), false, false);
                }
                else {
                    Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileName());
                    cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    startService(cacheIntent);
                }
                break;

            case R.id.cancel_download:
                handled = true;
                if(audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileName());
                }
                break;

            case R.id.goto_current_track:
                handled = true;
                if(playlist != null) {
                    int currIndex = playlist.getCurrentIndex();
                    if(currIndex != -1) {
                        showTrack(currIndex);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.rewind:
                handled = true;
                if(isServicePlaylist()) {
                    // Seeks the service to the start and zeroes the saved position of the
                    // playlist's current item, which is the playing one, not necessarily the shown
                    // one. The bar resets only if the shown track is the active one.
                    audioService.seekTo(0);
                    if(audioCacheService != null && playlist != null) {
                        AudioItem curr = playlist.getCurrentItem();
                        if(curr != null) {
                            audioCacheService.setPosition(curr.getUri(), 0);
                        }
                    }
                    if(getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            case R.id.delete:
                handled = true;
                if(audioCacheService != null) {
                    audioCacheService.deleteFromCache(getCurrentFileName());
                }
                else {
                    Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileName());
                    startService(cacheIntent);
                }
                break;
        }

        /* Try our handler before deferring */
        if(!handled) {
            if(!ActionBarHelper.handleMenuItem(this, item)) {
                if(super.onOptionsItemSelected(item)) {
                    handled = true;
                }
            }
            else {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputed each time the menu is prepared. Visibility compares the playlist's current
        // index with the shown track.
        if(gotoCurrentItem != null) {
            boolean visible = false;
            if(playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                int currIndex = playlist.getCurrentIndex();
                // If we know what track is playing, and we're on another track currently
                visible = playing && currIndex != -1 && currIndex != trackIndex;
            }
            gotoCurrentItem.setVisible(visible);
        }

        /* Update the visibility of the caching options */
        if(cacheEnabled && audioCacheService != null && playlist != null) {
            String fileName = getCurrentFileName();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canCache = item != null && item.isDownloadable() && !audioCacheService.isPinned(fileName);
            if(downloadItem != null) {
                boolean canDownload = canCache && canDownload(fileName);
                downloadItem.setVisible(canDownload);
            }
            if(cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canCache && isQueued(fileName));
            }
            if(deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isPinned(getCurrentFileName()));
            }
        } /* Otherwise hide all caching options */
        else {
            if(downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if(cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if(deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds the context menu for the player controls
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The context item IDs 11 to 19 are matched in onContextItemSelected. Change both
        // together.
        super.onCreateContextMenu(menu, view, menuInfo);
        if(menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if(audioCacheService != null && playlist != null) {
                AudioItem curr = playlist.getItem(trackIndex);
                // Three cases: a cacheable item not yet pinned gets the cache actions; otherwise,
                // if the service is bound, play/pause/stop; otherwise only play.
                if (curr != null && curr.isDownloadable() && !audioCacheService.isPinned(getCurrentFileName())) {
                    if(cacheEnabled && canDownload(getCurrentFileName())) {
                        /* Download and play */
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);

                        /* Download */
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if(isQueued(getCurrentFileName())) {
                        /* Cancel download */
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    /* Stream, unless the file is already streaming, downloading, downloaded, playing or paused */
                    String fileName = getCurrentFileName();
                    boolean canStream = false;
                    if(audioCacheService != null) {
                        CacheState state = audioCacheService.getItemState(fileName);
                        canStream = state != CacheState.STREAMING && state != CacheState.DOWNLOADING &&
                                state != CacheState.DOWNLOADED && state != CacheState.PLAYING &&
                                state != CacheState.PAUSED;
                    }
                    if(canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    /* Pause */
                    if(isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    /* Stop */
                    if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    /* Play */
                    if(!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }

                    /* Pause */
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    /* Stop */
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                    /* Play */
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                /* Rewind to start */
                if(this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                /* Delete cached file */
                if(audioCacheService.isPinned(getCurrentFileName())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Handles context menu selections
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Everything is handled here except unknown IDs, which go to the superclass.
        boolean handled = true;
        switch(item.getItemId()) {

            /* Download and play */
            case 11:
                if(audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentFileName(), false, true);
                }
                else {
                    Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileName());
                    cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                    startService(cacheIntent);
                }
                break;

            /* Download */
            case 12:
                if(audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentFileName(), false, false);
                }
                else {
                    Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileName());
                    cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    startService(cacheIntent);
                }
                break;

            /* Cancel download */
            case 13:
                if(audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileName());
                }
                break;

            /* Stream */
            case 14:
                startPlayback(PlayMode.STREAM);
                break;

            /* Play */
            case 15:
                // Play follows the preferred playMode read in onStart, while Stream always forces
                // STREAM.
                startPlayback(playMode);
                break;

            /* Pause */
            case 16:
                if(isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;

            /* Stop */
            case 17:
                if(isServicePlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;

            /* Rewind to start */
            case 18:
                if(isServicePlaylist()) {
                    audioService.seekTo(0);
                    if(audioCacheService != null && playlist != null) {
                        AudioItem curr = playlist.getCurrentItem();
                        if(curr != null) {
                            audioCacheService.setPosition(curr.getUri(), 0);
                        }
                    }
                    if(getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            /* Delete cached file */
            case 19:
                if(audioCacheService != null) {
                    audioCacheService.deleteFromCache(getCurrentFileName());
                }
                else {
                    Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileName());
                    startService(cacheIntent);
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Called when the activity is created, this is where we do our initialisation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast14591);

        TextView tv = (TextView) findViewById(R.id.status_text);
        if(tv != null) {
            try {
                // If the colour cannot be parsed, the layout's own colour stays.
                tv.setTextColor(ColorParser.parseHexColor("#ffffff"));
            }
            catch(IllegalArgumentException e) { }
        }
        if(playButton == null) { playButton = (ImageButton)findViewById(R.id.play); }
        if(playButton != null) {
            playButton.setOnClickListener(playClicker);
            // A long press on play, pause or the button container opens the same context menu.
            registerForContextMenu(playButton);
        }
        if(pauseButton == null) { pauseButton = (ImageButton)findViewById(R.id.pause); }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(pauseClicker);
            registerForContextMenu(pauseButton);
        }
        if(buttonsView == null) { buttonsView = findViewById(R.id.buttons); }
        if(buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Set up the action bar
        if(themeId == -1) {
            // Resolved only once. A negative index falls back to the app name as the title.
            themeId = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14591");
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, resourceHelper.getResourceId(this, "button_grid"));
            if(themeId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
            }
            else {
                String title = getString(R.string.app_name);
                ActionBarHelper.setTitle(actionBar, title);
            }
        }

        // Show the background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14591_background_image);
        }

        // Reads the index written under "Track" by onSaveInstanceState.
        if(savedInstanceState != null) {
            /* Get the track index that we were previously displaying, if any */
            trackIndex = savedInstanceState.getInt("Track");

            /* We already have a playlist, so we can initialise the controls immediately */
            if(playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        /* If the playlist has not been set to a specific track yet, check the intent */
        if(playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast14591_PlaylistManager.getPlaylist();
                showTrack(index);
            }
        }

        /* Do the stuff that needs to be done here in every activity in this app project */
        LifecycleHelper.onCreate(this);

        /* So that the media volume keys control audio */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns the correct dialog for the specified ID.
     * @param id The dialog's ID
     * @return The dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog id 0 is the about dialog. Other ids go to the superclass.
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            /* We don't need to handle this dialog, let the parent activity handle it */
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private MenuItem gotoCurrentItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // References to these items are kept so that refreshMenuItems and refreshOptionsMenu can
        // change visibility later. They stay null until the menu is built.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);

        /* Obtain references to caching menu items that we need to manage */
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        /* Add the share intents to the share menu item */
        if(this.shareEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider sap = (ShareActionProvider) share.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");

                    String title = "";
                    String pageTitle = getTitle().toString();
                    if (playlist != null) {
                        AudioItem currItem = playlist.getItem(trackIndex);
                        if (currItem != null) {
                            /* Add the artist, album and date, if any */
                            title = currItem.getTitle();
                            String artist = currItem.getArtist();
                            String album = currItem.getAlbum();
                            String pubDate = currItem.getDate();
                            boolean artistValid = artist != null && artist.length() > 0;
                            boolean albumValid = album != null && album.length() > 0;
                            boolean dateValid = pubDate != null && pubDate.length() > 0;
                            if (artistValid || albumValid || dateValid) {
                                title += " (";
                                if (artistValid) {
                                    title += artist;
                                    if (albumValid) {
                                        title += ", " + album;
                                    }
                                    if(dateValid) {
                                        Date pd = DateParser.parse(pubDate);
                                        if(pd != null) {
                                            title += ", " + DateUtils.formatDateTime(this, pd.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else {
                                    if (albumValid) {
                                        title += album;
                                        if(dateValid) {
                                            Date pd = DateParser.parse(pubDate);
                                            if(pd != null) {
                                                title += ", " + DateUtils.formatDateTime(this, pd.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                            }
                                        }
                                    }
                                }

                                if(dateValid) {
                                    Date pd = DateParser.parse(pubDate);
                                    if(pd != null) {
                                        title += DateUtils.formatDateTime(this, pd.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                title += ")";
                            }

                            title += " ";
                            title += currItem.getUri();
                        }
                    }
                    else {
                        // With no playlist, the activity title is shared instead.
                        title = pageTitle;
                    }

                    // The shared text is listening_to filled with the title and URL. For title "T"
                    // with artist "A" and no album or date, the title becomes "T (A) url".
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                    sap.setShareIntent(shareIntent);
                }
            }
        } else {
            // With sharing disabled, the share item is removed from the menu.
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when this activity is destroyed
     */
    @Override
    protected void onDestroy() {
        // The shared lifecycle hook runs before the superclass teardown.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        if(backgroundImage != null) {
            // Drops the background image drawables so they are not kept alive with the destroyed
            // activity.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Called when the intent is sent to an existing instance of this activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        /* If there is an intent */
        if(intent != null) {
            /* Set the intent */
            setIntent(intent);

            // A null playlist from the manager keeps the one already held. An index of -1 leaves
            // the shown track unchanged.
            Playlist pl = Podcast14591_PlaylistManager.getPlaylist();
            if(pl != null) {
                playlist = pl;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);

            /* If a track index was given */
            if(index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        /* Call the parent to prepare the dialog */
        super.onPrepareDialog(id, dialog);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* Do the stuff that needs to be done here in every activity in this app project */
        LifecycleHelper.onResume(this);
    }

    /**
     * Called during orientation changes to save any data we need to restore later
     * @return The object consisting of the serializable objects that we need to restore
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called to store the current state of this activity
     * @param savedInstanceState The instance state
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Restored in onCreate under the same key.
        savedInstanceState.putInt("Track", trackIndex);
    }

    /**
     * Called when the activity starts
     */
    @Override
    protected void onStart() {
        super.onStart();

        /* Do the stuff that needs to be done here in every activity in this app project */
        LifecycleHelper.onStart(this);

        // The manager's playlist is taken only when none is held yet.
        if(this.playlist == null) {
            this.playlist = Podcast14591_PlaylistManager.getPlaylist();
            this.playlist = Podcast14591_PlaylistManager.getPlaylist();
        }
        if(this.playlist != null) {
            // An index already known (restored or shown before) wins over the launch intent's
            // TRACK_INDEX.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        // Read again on every start so that preference changes apply when returning from the
        // settings screen.
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // The binding flags stop repeated onStart calls from issuing a second bind while one is
        // pending.
        if(!audioServiceBound && audioServiceBinding != true) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if(!audioCacheBound && audioCacheBinding != true) {
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE);
        }

        // Listen for audio state broadcasts
        if(audioReceiver == null) {
            // Register a receiver to receive state change broadcasts that we send from the
            // audio service
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Podcast14591_Episode$AudioServiceReceiver(this);
            if(this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, filter);
            }
        }

        // Listen for download messages
        if(downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new Podcast14591_Episode$FileDownloaderReceiver(this);
            if(downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, filter);
            }
        }

        // Listen for cache messages
        if(this.cacheReceiver == null) {
            // Keep this action list in step with the branches in AudioCacheServiceReceiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast14591_Episode$AudioCacheServiceReceiver(this);
            if(cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // Leaves the controls unchanged while audioService is still null.
        setupPlayerControls();
    }

    /**
     * Called when this activity stops
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The paused-state task is stopped while the screen is hidden; EpisodeAudioServiceConnection
        // starts it again when onStart binds and the shown track is still paused.
        if(blinkTask != null) {
            blinkTask.stop();
        }

        // If we're connected to the audio cache service, make it save the cache
        if(audioCacheService != null) {
            // The cache is saved under the same file name that the LOADED broadcast is matched
            // against.
            audioCacheService.startSaving("Podcast14591_cache.dat");
        }
        else {
            Intent saveCacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null,
                    getApplicationContext(), AudioCacheService.class);
            saveCacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14591_cache.dat");
            startService(saveCacheIntent);
        }

        // Unbinding does not stop the service, which launchService started. Nulling the fields
        // stops any further direct calls after stop.
        if(audioServiceBound || audioServiceBinding) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }

        if(audioCacheBound || audioCacheBinding) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }

        if(audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if(downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if(cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Dropped view references are looked up again lazily after a restart.
        statusView = null;
        seekBar = null;

        /* Do the stuff that needs to be done here in every activity in this app project */
        LifecycleHelper.onStop(this);
    }
}
