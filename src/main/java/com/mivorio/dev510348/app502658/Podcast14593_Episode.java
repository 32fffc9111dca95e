package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.content.Context;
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
 * Screen for one podcast episode. It shows the track at currentTrack in playlist, binds to
 * AudioService and AudioCacheService from onStart to onStop, and uses their broadcasts to keep the
 * seek bar, status text, buttons and menus in step.
 */
public class Podcast14593_Episode extends SherlockActivity {
    /**
     * When false, onPrepareOptionsMenu hides download, cancel and delete, and the context menu
     * leaves out its two download entries. Cancel and delete in the context menu do not check this
     * flag.
     */
    private static boolean downloadEnabled = true;

    private static ResourceHelper styleHelper = new ResourceHelper();

    /**
     * Index found by ActionBarHelper.getThemeId in onCreate, and -1 until then. Any value
     * below 0 makes the action bar title fall back to app_name.
     */
    int themeId = -1;
    private ImageView backgroundImage;
    private TextView totalTimeText;
    /**
     * Positions are milliseconds. loadTrack sets the max to the duration in seconds times 1000,
     * and positions are printed with TimeFormatter.formatMillis. onStop clears this field, so use
     * getSeekBar to look it up again.
     */
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView statusText;
    ProgressBar downloadProgress;

    // Menu
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private boolean shareEnabled = false;

    // Player controls
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    // Track state
    int currentTrack = -1;
    /**
     * Used by the Play context entry. onStart replaces it with the preference read from
     * PodcastPreferences each time the activity starts.
     */
    PlayMode playMode = PlayMode.STREAM;
    Playlist playlist;

    /**
     * Created on the main thread with the activity. The cache receiver posts a follow-up task
     * through it 4.5 s after a deletion.
     */
    final Handler handler = new Handler();
    // Track receivers
    private Podcast14593_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast14593_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast14593_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * playClickListener goes on the play button, and on the buttons area while nothing plays.
     * pauseClickListener goes on the pause button and replaces it on the area while playing (see
     * setPlayButtons).
     */
    private PlayClickListener14593 playClickListener = new PlayClickListener14593(this, (byte) 0);
    private PauseClickListener14593 pauseClickListener = new PauseClickListener14593(this, (byte) 0);

    /**
     * serviceBinding is set before bindService. onStop clears it together with serviceBound. The
     * pair keeps onStart and startPlayerService from binding the same connection twice.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    AudioService audioService;

    /**
     * Works the same way for the cache service. audioCache is null while unbound, and the
     * download, delete and save actions then send intents to AudioCacheService instead.
     */
    boolean cacheBound;
    private boolean cacheBinding;
    AudioCacheService audioCache;
    boolean blinkVisible;

    private ServiceConnection audioConnection = new EpisodePlayerConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnectionAlt(this);

    // Progress updater
    private RepeatingTask progressTimer = new RepeatingTask(new EpisodeBlinkTaskAlt(this));
    Runnable progressUpdater = new EpisodeProgressUpdaterAlt(this);

    /**
     * Looks the seek bar up lazily because onStop clears the field. It can still return null if
     * the layout has no seek bar, so callers read this.seekBar directly only after a non-null
     * result.
     */
    final SeekBar getSeekBar() {
        if (this.seekBar == null) this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        return this.seekBar;
    }

    /**
     * The cache's own state for the file wins, and overrideState is used only when the cache is
     * unbound or reports NONE. Example: a file the cache holds as DOWNLOADED keeps showing
     * DOWNLOADED while it plays, not PLAYING.
     */
    final CacheState resolveState(String filename, CacheState overrideState) {
        // Get current cache state of item
        CacheState state = this.audioCache != null ? this.audioCache.getItemState(filename) : CacheState.NONE;

        // If cache status indicates it is unknown, use the override state
        if (state == CacheState.NONE) state = overrideState;

        return state;
    }

    /**
     * Shows the track at trackIndex: labels, cache status, saved position, duration, menus and
     * buttons. It returns early with no playlist, or when getItem yields no item, so a bad index
     * leaves currentTrack and the screen unchanged.
     */
    private void loadTrack(int trackIndex) {
        if (this.playlist == null) return;

        // Get the new track
        AudioItem item = this.playlist.getItem(trackIndex);

        // Have a valid track item?
        if (item == null) return;

        // Set the track index
        this.currentTrack = trackIndex;

        // Get text
        String title = item.getTitle();
        String description = item.getDescription();
        // Stays empty when the item has no date, which hides the date label below.
        String dateRelative = "";
        if (item.getDate() != null && item.getDate().length() > 0) {
            // Parse the date
            Date dateValue = DateParser.parse(item.getDate());

            // Have a valid date?
            if (dateValue != null) {
                // Make a relative, human-readable date string
                Date today = new Date();
                // The span is measured against now with minute resolution and abbreviated units. A
                // date DateParser cannot read is shown as its raw text instead.
                dateRelative = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                // Use absolute date if cannot resolve it
                dateRelative = item.getDate();
            }
        }

        // Set the labels
        TextView label = (TextView)this.findViewById(R.id.title_text);
        if (label != null) label.setText(title);

        label = (TextView)this.findViewById(R.id.track_text);
        // Counting starts at one for display, so index 0 of a 12-item playlist is shown through
        // x_of_y as 1 of 12.
        if (this.currentTrack != -1 && this.playlist != null) {
            String trackLabel = this.getString(R.string.x_of_y, this.currentTrack + 1, this.playlist.size());

            if (label != null) {
                label.setText(trackLabel);
                label.setVisibility(View.VISIBLE);
            }
        } else {
            if (label != null) label.setVisibility(View.GONE);
        }

        label = (TextView)this.findViewById(R.id.date_text);
        if (dateRelative != null && dateRelative.length() > 0) {
            if (label != null) {
                label.setText(dateRelative);
                label.setVisibility(View.VISIBLE);
            }
        } else {
            if (label != null) label.setVisibility(View.GONE);
        }

        label = (TextView)this.findViewById(R.id.description_text);
        if (label != null) {
            if (description != null)
                label.setText(description);
            else
                label.setText(this.getString(R.string.no_description));
        }

        String artist = "";

        // Show or hide the artist area
        TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
        View artistLine = this.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.findViewById(R.id.artist_text);
        if (artist.length() > 0) {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if (artistText != null) {
                artistText.setText(artist);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine != null) artistLine.setVisibility(View.GONE);
            if (artistText != null) artistText.setVisibility(View.GONE);
        }

        // Update cache status text
        this.updateCacheState(item.getUri());

        // Restore the saved position
        this.updateSavedPosition(item.getUri());

        // Show the track's duration
        if (item.getDuration() > 0) {
            // The item's duration is in seconds, so the max below is in milliseconds to match
            // positions elsewhere. Example: 125 s sets the max to 125000. Durations of 0 or less
            // leave the total label and max as they were.
            this.setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
            if (this.getSeekBar() != null) this.seekBar.setMax(item.getDuration() * 1000);
        }

        // Update menu items
        this.updateGotoMenuItem();
        // Runs after currentTrack is set so that the menus reflect the newly shown track.
        this.updateMenuItems();

        // Set buttons based on service state
        if (this.audioService != null) {
            // The state handling below repeats applyPlaybackState. Keep both in step when playback
            // states are added or changed.
            this.setPlayButtons(this.audioService.isPlaying());

            // Get the status of the playlist
            PlaybackState state = this.audioService.getState();
            if (state == PlaybackState.Playing) {
                this.setupPlaybackUi();

                // Stop the blink timer
                this.stopTimer();

                // Update status text
                this.setStatus(this.resolveState(this.getCurrentFileUri(), CacheState.PLAYING));
            } else if (state == PlaybackState.Paused) {
                // Start the blink timer
                this.startTimer();

                // Update status text
                this.setStatus(CacheState.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                // Clear the bar and its labels
                this.resetSeekBar();

                // Stop the blink timer
                this.stopTimer();

                // Update status text
                this.setStatus(this.resolveState(this.getCurrentFileUri(), CacheState.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                // Stop the blink timer
                this.stopTimer();

                // Have a current track?
                if (this.playlist != null) {
                    // Get the current track
                    AudioItem currentTrackItem = this.playlist.getItem(this.currentTrack);
                    // Buffering is shown only for remote items not pinned in the cache. Local or
                    // pinned items keep their current status text while preparing.
                    if (currentTrackItem != null) {
                        // Remote item?
                        if (currentTrackItem.isRemote()) {
                            // File NOT in cache?
                            if (this.audioCache == null || !this.audioCache.isPinned(currentTrackItem.getUri())) {
                                // Update status text
                                this.setStatusText(this.getString(R.string.buffering));
                            }
                        }
                    }
                }
            }
        }

        // Build the podcast description
        String selectionDesc = "Podcast (" + ActionBarHelper.getActivityTitle(this, this.themeId) + ")";
    }

    /**
     * The service is started before binding so it keeps running once the activity unbinds in
     * onStop. An existing binding only refreshes the UI. Otherwise serviceBinding stops onStart
     * from binding again while this bind is pending.
     */
    private void startPlayerService(Intent intent) {
        this.startService(intent);
        if (this.serviceBound) {
            this.setupPlaybackUi();
        } else {
            this.serviceBinding = true;
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The ids 11 to 19 passed here must match the cases in onContextItemSelected. An id already in
     * the menu is skipped, so adding the same entry from two branches yields one item.
     */
    private static void addMenuItem(ContextMenu menu, int menuItemId, int localStringId) {
        // See if item already exists
        if (menu.findItem(menuItemId) != null) return;

        // Create and add new menu item
        menu.add(0, menuItemId, 0, localStringId);
    }

    /**
     * Static entry points through which the receivers reach the activity's private members.
     */
    static void selectTrack(Podcast14593_Episode episode, int trackIndex) {
        episode.loadTrack(trackIndex);
    }

    /**
     * The bar stays visible until progress reaches max. Example: 40 of 100 shows it, and 100 of
     * 100 hides it.
     */
    static void showDownloadProgress(Podcast14593_Episode episode, int progress, int max) {
        // Find the download progress bar
        if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

        // Show progress until the download is complete
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    static void startPlayer(Podcast14593_Episode episode, Intent intent) {
        episode.startPlayerService(intent);
    }

    /**
     * Playing refreshes the seek bar and stops the blink timer, Paused starts the timer, Stopped
     * rewinds the bar, and Preparing may show buffering. The end of loadTrack does the same.
     */
    static void applyPlaybackState(Podcast14593_Episode episode, PlaybackState state) {
        // Set the play button
        episode.setPlayButtons(state == PlaybackState.Playing);

        // Update UI components as necessary
        if (state == PlaybackState.Playing) {
            episode.setupPlaybackUi();

            // Stop the blink timer
            episode.stopTimer();

            // Update status text
            episode.setStatus(episode.resolveState(episode.getCurrentFileUri(), CacheState.PLAYING));
        } else if (state == PlaybackState.Paused) {
            // Start the blink timer
            episode.startTimer();

            // Update status text
            episode.setStatus(CacheState.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            // Clear the bar and its labels
            episode.resetSeekBar();

            // Stop the blink timer
            episode.stopTimer();

            // Update status text
            episode.setStatus(episode.resolveState(episode.getCurrentFileUri(), CacheState.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            // Stop the blink timer
            episode.stopTimer();

            // Have a current track?
            if (episode.playlist != null) {
                AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);

                // Remote item that is NOT in the cache?
                if (currentItem != null && currentItem.isRemote() && (episode.audioCache == null || !episode.audioCache.isPinned(currentItem.getUri()))) {
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showCacheState(Podcast14593_Episode episode, CacheState state) {
        episode.setStatus(state);
    }

    static void startPlayback(Podcast14593_Episode episode, PlayMode mode) {
        episode.playTrack(mode);
    }

    /**
     * Does nothing without a uri, a cache or a playlist. With a bound service the state is stored
     * along with the service position. Without one, -1 stands for an unknown position and only the
     * state is stored.
     */
    static void saveCacheState(Podcast14593_Episode episode, String uri, CacheState state) {
        if (uri != null && episode.audioCache != null && episode.playlist != null) {
            // Store the current seek position too, if known
            int seekPosition = episode.audioService != null ? episode.audioService.getPosition() : -1;
            if (seekPosition != -1) {
                episode.audioCache.putItem(uri, seekPosition, state);
            } else {
                episode.audioCache.putState(uri, state);
            }
        }
    }

    /**
     * STOPPED and READY clear the text, and every other state shows its label. The view is looked
     * up lazily because onStop clears statusText.
     */
    private void setStatus(CacheState state) {
        // Get the status text field
        if (this.statusText == null) this.statusText = (TextView)this.findViewById(R.id.status_text);
        if (this.statusText == null) return;

        // Clear the status text for simple running or stopping states
        if (state == CacheState.STOPPED || state == CacheState.READY) {
            this.statusText.setText("");
        } else {
            this.statusText.setText(state.getLabel(this));
        }
    }

    /**
     * Plays currentTrack. Local and embedded items go straight to the service. Non-live remote
     * items play from the cache when pinned, stream in STREAM mode, or else start a download. A
     * live stream that is neither local nor embedded starts nothing here.
     */
    private void playTrack(PlayMode mode) {
        // Quit if have no playlist or no current track
        if (this.playlist == null || !this.playlist.isValidIndex(this.currentTrack)) return;

        // Have a service?
        if (this.audioService != null) {
            // Update the service's playlist
            this.audioService.setPlaylist(this.playlist);

            // The service gets this playlist before the PLAY intent so that TRACK_INDEX refers to
            // the same list. Any current playback is stopped and continue-playing is set before
            // the new track starts.
            this.audioService.stop();

            this.audioService.setActive(true);
        }

        // Get item of track to play
        AudioItem item = this.playlist.getItem(currentTrack);

        // Item not found?
        if (item == null) return;

        // Handle tracks that play without the cache
        if (!item.isRemote() || item.isAsset()) {
            // Create play intent
            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);

            // Set index of active track
            intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", this.currentTrack);

            // Set player type
            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

            // Set seek position
            int seekPosition = this.getSeekPosition();
            // SEEK_TO is the seek bar's progress in milliseconds, or 0 with no seek bar, so
            // playback resumes where the bar stands. Player type 2 must match the check in
            // AudioServiceReceiver, which ignores state broadcasts of any other type.
            intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);

            // Remember the seek position in the cache
            if (this.audioCache != null) this.audioCache.setPosition(item.getUri(), seekPosition);

            // Set before the service answers. Later STATE_CHANGED broadcasts replace it.
            this.setStatus(CacheState.PLAYING);

            // Start service
            this.startPlayerService(intent);

            // Exit
            return;
        }

        // Handle cached items
        if (!item.getSource().isLiveStream() && item.isRemote()) {
            // Verify audio cache
            if (this.audioCache == null) {
                // Unable to connect to audio cache
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                return;
            }

            // Is the track in the cache?
            if (this.audioCache.isPinned(item.getUri())) {
                // Create play intent
                Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);

                // Set index of active track
                intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", this.currentTrack);

                // Set player type
                intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

                // Set seek position
                int seekPosition = this.getSeekPosition();
                intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);

                // Remember the seek position in the cache
                this.audioCache.setPosition(item.getUri(), seekPosition);

                // Is this track already being streamed?
                if (this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                    // A file the service is already streaming keeps showing STREAMING rather than
                    // PLAYING.
                    this.setStatus(CacheState.STREAMING);
                } else {
                    this.setStatus(CacheState.PLAYING);
                }

                // Start service
                this.startPlayerService(intent);
            } else if (mode == PlayMode.STREAM) {
                // Create play intent
                Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);

                // Set index of active track
                intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", this.currentTrack);

                // Set player type
                intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

                // Set seek position
                int seekPosition = this.getSeekPosition();
                intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);

                // Remember the seek position in the cache
                this.audioCache.setPosition(item.getUri(), seekPosition);

                // Is this track already buffered?
                if (this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocal()) {
                    // A stream the service has fully buffered shows PLAYING. Any other case shows
                    // STREAMING until the service reports otherwise.
                    this.setStatus(CacheState.PLAYING);
                } else {
                    this.setStatus(CacheState.STREAMING);
                }

                // Start service
                this.startPlayerService(intent);
            } else if (this.canStartDownload(item.getUri())) {
                // Use filename to download
                String filename = item.getUri();

                // Have valid filename?
                if (filename != null && filename.length() > 0) {
                    // Is external storage available?
                    if (StorageChecker.isExternalStorageAvailable()) {
                        // Remember the seek position in the cache
                        this.audioCache.setPosition(item.getUri(), this.getSeekPosition());

                        // Start download
                        if (!this.audioCache.startDownload(filename, false, true)) {
                            // startDownload returned false. The user gets a toast, and the status
                            // and menus are left as they were.
                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Notify user that external storage is not available
                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Toggles play and pause visibility and swaps the listener on the buttons area. Each view is
     * looked up lazily and skipped if the layout lacks it.
     */
    private void setPlayButtons(boolean isPlaying) {
        // Make sure UI elements are present
        if (this.playButton == null) this.playButton = (ImageButton)this.findViewById(R.id.play);
        if (this.pauseButton == null) this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        if (this.buttonsView == null) this.buttonsView = this.findViewById(R.id.buttons);

        // Set click listener on transparent buttons area
        if (this.buttonsView != null) this.buttonsView.setOnClickListener((isPlaying ? this.pauseClickListener : this.playClickListener));

        // Toggle the play and pause buttons
        if (this.playButton != null) this.playButton.setVisibility((isPlaying ? View.GONE : View.VISIBLE));
        if (this.pauseButton != null) this.pauseButton.setVisibility((isPlaying ? View.VISIBLE : View.GONE));
    }

    /**
     * False without a bound cache. Otherwise true unless the file is queued, downloading,
     * downloaded or playing, so paused, streaming, error and NONE states still allow a new
     * download.
     */
    private boolean canStartDownload(String filename) {
        // Have a cache?
        if (this.audioCache == null) return false;

        // Ask item's state
        CacheState state = this.audioCache.getItemState(filename);

        // Not queued, downloading, downloaded or playing?
        return state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
    }

    /**
     * True whenever the service holds the same playlist, whatever its track index and whether or
     * not it is playing.
     */
    private boolean isServicePlaylist() {
        // Quit if no service
        if (this.audioService == null) return false;

        // Report whether the service plays the displayed playlist
        return this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * True only for QUEUED or DOWNLOADING, and false without a bound cache.
     */
    private boolean isDownloading(String filename) {
        // Have a cache?
        if (this.audioCache == null) return false;

        // Ask audio cache for the item's download status
        CacheState state = this.audioCache.getItemState(filename);
        return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
    }

    /**
     * True when the service holds this playlist and is on the displayed track. It says nothing
     * about whether that track is playing or paused.
     */
    private boolean isPlayingCurrent() {
        // Quit if no service
        if (this.audioService == null) return false;

        // Quit if the current playlist is not displayed
        if (this.playlist == null || !this.playlist.isSamePlaylist(this.audioService.getPlaylist())) return false;

        // Otherwise report whether the current track is the same as the one shown
        return this.audioService.getTrackIndex() == this.currentTrack;
    }

    /**
     * Null and empty names never match. With no playlist the current URI is "", so no broadcast
     * counts as this file's.
     */
    final boolean isCurrentFile(String file) {
        return (file != null && file.length() > 0 && file.equals(this.getCurrentFileUri()));
    }

    /**
     * Pauses only when the displayed track is the service's track. PAUSED is stored in the cache
     * before the intent is sent, so the state is kept even if the service reacts later.
     */
    final void pausePlayback() {
        // Pause playing if service, playlist and track are already prepared
        boolean canPause = this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack;
        if (canPause) {
            // Update cache state of the file to being paused
            if (this.audioCache != null) this.audioCache.putState(this.getCurrentFileUri(), CacheState.PAUSED);

            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
            this.startService(intent);
        }
    }

    final void setStatusText(String text) {
        // Get the status text field
        if (this.statusText == null) this.statusText = (TextView)this.findViewById(R.id.status_text);
        if (this.statusText == null) return;

        // Set the status text
        this.statusText.setText(text);
    }

    /**
     * Milliseconds from the seek bar, or 0 when the layout has none.
     */
    private int getSeekPosition() {
        // Quit if no seek bar
        if (this.getSeekBar() == null) return 0;

        // Get the value of the seek bar
        return this.seekBar.getProgress();
    }

    /**
     * Without a bound cache the status text is left unchanged.
     */
    final void updateCacheState(String file) {
        // Quit if no cache service
        if (this.audioCache == null) return;

        // Get track state and set cache status text
        this.setStatus(this.audioCache.getItemState(file));
    }

    /**
     * Returns "" when there is no playlist, which isCurrentFile treats as no file.
     */
    final String getCurrentFileUri() {
        return (this.playlist != null) ? this.playlist.getItem(this.currentTrack).getUri() : "";
    }

    /**
     * The cache stores the saved seek position as the item's position, in milliseconds. A value of
     * 0 or less means nothing is saved, and the bar is left as is. Example: 90500 moves the bar to
     * 90.5 s.
     */
    final void updateSavedPosition(String filename) {
        // Quit if no cache service
        if (this.audioCache == null) return;

        // Get the seek position
        int savedPosition = this.audioCache.getPosition(filename);

        // If have a valid seek position, move to it
        if (savedPosition > 0 && this.getSeekBar() != null) {
            // Position the seek bar
            this.seekBar.setProgress(savedPosition);

            // Set the current time text
            this.setCurrentTime(TimeFormatter.formatMillis(savedPosition));
        }
    }

    /**
     * The go-to item shows only while the service holds this playlist, a track is displayed, and
     * the playlist's current index is a different track. The menu is invalidated only when
     * visibility flips.
     */
    final void updateGotoMenuItem() {
        // Quit if the menu item is not displayed
        if (this.gotoTrackItem == null) return;

        boolean currentGotoItemVisible = this.gotoTrackItem.isVisible();
        boolean newGotoItemVisible = this.audioService != null && this.currentTrack != -1 && this.isServicePlaylist() && (this.playlist != null && this.playlist.getCurrentIndex() != this.currentTrack);

        // Toggle the display of the menu item
        if (currentGotoItemVisible != newGotoItemVisible) {
            this.gotoTrackItem.setVisible(newGotoItemVisible);
            this.invalidateOptionsMenu();
        }
    }

    private void setTotalTime(String value) {
        // Make sure totalTimeText element is present
        if (this.totalTimeText == null) this.totalTimeText = (TextView)this.findViewById(R.id.time_total);

        // Set the total time text
        if (this.totalTimeText != null) this.totalTimeText.setText(value);
    }

    /**
     * Runs on every download progress broadcast, so the menu is invalidated only when some
     * visibility actually changes. isCacheable requires a remote item that is not pinned in the
     * cache.
     */
    final void updateMenuItems() {
        boolean shouldInvalidate = false;

        if (this.audioCache != null && this.playlist != null) {
            // Use current filename
            String filename = this.getCurrentFileUri();

            // Get current track
            AudioItem item = this.playlist.getItem(this.currentTrack);

            // Item is remote and not yet cached?
            boolean isCacheable = item != null && item.isRemote() && !this.audioCache.isPinned(filename);

            // Update download menu item
            if (this.downloadItem != null) {
                boolean newDownloadVisible = isCacheable && this.canStartDownload(filename);
                boolean oldDownloadVisible = downloadItem.isVisible();
                if (oldDownloadVisible != newDownloadVisible) {
                    this.downloadItem.setVisible(newDownloadVisible);
                    shouldInvalidate = true;
                }
            }

            // Update cancel download menu item
            if (this.cancelDownloadItem != null) {
                // Cancel shows only for DOWNLOADING, not QUEUED. The context menu uses
                // isDownloading, which counts both.
                boolean newCancelDownloadVisible = isCacheable && this.audioCache != null && this.audioCache.getItemState(filename) == CacheState.DOWNLOADING;
                boolean oldCancelDownloadVisible = this.cancelDownloadItem.isVisible();
                if (oldCancelDownloadVisible != newCancelDownloadVisible) {
                    this.cancelDownloadItem.setVisible(newCancelDownloadVisible);
                    shouldInvalidate = true;
                }
            }

            // Update delete item
            if (this.deleteItem != null) {
                boolean newDeleteVisible = item != null && item.isRemote() && this.audioCache.isPinned(this.getCurrentFileUri());
                boolean oldDeleteVisible = deleteItem.isVisible();
                if (oldDeleteVisible != newDeleteVisible) {
                    this.deleteItem.setVisible(newDeleteVisible);
                    shouldInvalidate = true;
                }
            }
        } else {
            // Hide downloading menu item
            if (this.downloadItem != null) {
                if (this.downloadItem.isVisible()) {
                    this.downloadItem.setVisible(false);
                    shouldInvalidate = true;
                }
            }

            // Hide cancel download menu item
            if (this.cancelDownloadItem != null) {
                if (this.cancelDownloadItem.isVisible()) {
                    this.cancelDownloadItem.setVisible(false);
                    shouldInvalidate = true;
                }
            }

            // Hide delete menu item
            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                shouldInvalidate = true;
            }
        }

        // Invalidate menu if changes were made
        if (shouldInvalidate) this.invalidateOptionsMenu();
    }

    final void setCurrentTime(String value) {
        // Make sure the currentTimeText element is present
        if (this.currentTimeText == null) this.currentTimeText = (TextView)this.findViewById(R.id.time_current);

        // Set the current time text
        if (this.currentTimeText != null) this.currentTimeText.setText(value);
    }

    /**
     * Uses the same lazy lookup as getSeekBar. The label reads "0:00" so it agrees with a zero
     * position.
     */
    final void resetSeekBar() {
        // Find the seek bar
        if (this.seekBar == null) this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);

        // Reset the position
        if (this.seekBar != null) this.seekBar.setProgress(0);

        // Set the label of the seek bar
        this.setCurrentTime("0:00");
    }

    /**
     * Looks the seek bar up again on every call because onStop clears it, and returns early until
     * the service is bound. If the service has the displayed track prepared, max and position come
     * from the service in milliseconds. Otherwise the position saved in the cache is shown.
     */
    final void setupPlaybackUi() {
        // Get the seek bar
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar == null || this.audioService == null) return;

        // Is the displayed track what the service is playing?
        boolean isCurrent = (this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.getTrackIndex() == this.currentTrack);

        // Has service loaded audio?
        if (this.audioService.isPrepared() && isCurrent) {
            // Set the max value of the bar
            this.seekBar.setMax(this.audioService.getDuration());

            // Set the seek position
            int position = this.audioService.getPosition();
            if (position > 0) {
                // Reposition the seek bar
                this.seekBar.setProgress(position);

                // Set the current time text
                this.setCurrentTime(TimeFormatter.formatMillis(position));
            } else {
                // Reset to the beginning of the bar
                this.seekBar.setProgress(0);

                // Set the current time 0:00
                this.setCurrentTime("0:00");
            }

            // Set the total time
            int duration = this.audioService.getDuration();
            if (duration > 0) {
                // Set the total time text
                this.setTotalTime(TimeFormatter.formatMillis(duration));
            } else {
                // Set the total time to 0:00
                this.setTotalTime("0:00");
            }

            // Start progress timer?
            if (this.audioService.isPlaying()) this.seekBar.postDelayed(this.progressUpdater, DateUtils.SECOND_IN_MILLIS);
        } else {
            // Get the audio item
            AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;

            // Have a cache and a valid item?
            if (this.audioCache != null && item != null) {
                // Used when the service is on another track or not yet prepared. The max stays as
                // loadTrack set it from the item's duration.
                int position = this.audioCache.getPosition(item.getUri());
                if (position > 0) {
                    // Move to the cached position
                    this.seekBar.setProgress(position);

                    // Set the current time text
                    this.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    // Reset the bar
                    this.seekBar.setProgress(0);

                    // Set the label to 0:00
                    this.setCurrentTime("0:00");
                }
            } else {
                // Reset the bar
                this.seekBar.setProgress(0);
            }
        }

        // Add a listener to the seek bar
        this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));

        // Set the state of the play and pause buttons
        boolean isPlaying = this.audioService.isPlaying();
        // Pause shows only when the service is playing the displayed track. A different playing
        // track leaves the play button showing.
        this.setPlayButtons(isPlaying && isCurrent);
    }

    /**
     * The timer is started only for Paused. Every other state stops it.
     */
    final void startTimer() {
        if (this.progressTimer == null) return;

        // Start the repeating task
        this.progressTimer.start();
    }

    /**
     * Returns without stopping until setCurrentTime has looked up currentTimeText. After stopping,
     * the label is made visible so it is never left hidden mid-blink.
     */
    final void stopTimer() {
        if (this.progressTimer == null || this.currentTimeText == null) return;

        // Stop the blink task
        this.progressTimer.stop();
        this.currentTimeText.setVisibility(View.VISIBLE);
    }

    static void hideDownloadProgress(Podcast14593_Episode episode) {
        // Find the download progress bar
        if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

        // Hide it
        if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
    }

    static void showPlayButton(Podcast14593_Episode episode) {
        episode.setPlayButtons(false);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);

        // Close the activity
        this.finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Ids come from addMenuItem in onCreateContextMenu. 14 always streams, while 15 uses the
        // playMode read from preferences.
        switch (item.getItemId()) {
            case 14:
                // Stream
                this.playTrack(PlayMode.STREAM);
                return true;
            case 15:
                // Play
                this.playTrack(this.playMode);
                return true;
            case 16:
                // Pause
                if (this.isPlayingCurrent()) this.pausePlayback();
                return true;
            case 17:
                // Stop
                if (this.isServicePlaylist()) {
                    // Stop playback
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    this.startService(intent);
                }
                return true;
            // Rewind seeks the service to 0 and stores 0 for the playlist's current item, which is
            // the one the service uses. The bar is reset only if that is also the displayed track.
            case 18:
                // Rewind
                if (this.isServicePlaylist()) {
                    // Rewind player
                    this.audioService.seekTo(0);

                    // Update cache with new position
                    if (this.audioCache != null && this.playlist != null) {
                        AudioItem firstItem = this.playlist.getCurrentItem();
                        if (firstItem != null) this.audioCache.setPosition(firstItem.getUri(), 0);
                    }

                    if (this.getSeekBar() != null && this.isPlayingCurrent()) {
                        // Reset seek bar
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }

                return true;
            // With a bound cache, the third argument true asks for playback after the download.
            // Without one, the same request goes to AudioCacheService with AUTOPLAY true, and the
            // DOWNLOADED handler plays when its broadcast carries that flag.
            case 11:
                // Download and play
                if (this.audioCache != null) {
                    this.audioCache.startDownload(this.getCurrentFileUri(), false, true);
                } else {
                    // Create download intent
                    Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", this.getCurrentFileUri());
                    downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                    this.startService(downloadIntent);
                }
                return true;
            case 12:
                // Download
                if (this.audioCache != null) {
                    // Start download, but do not automatically play
                    this.audioCache.startDownload(this.getCurrentFileUri(), false, false);
                } else {
                    // Create download intent
                    Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", this.getCurrentFileUri());
                    downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    this.startService(downloadIntent);
                }
                return true;
            case 13:
                // Cancel download
                if (this.audioCache != null) this.audioCache.cancelDownload(this.getCurrentFileUri());
                return true;
            case 19:
                // Delete download
                if (this.audioCache != null) {
                    this.audioCache.deleteFromCache(this.getCurrentFileUri());
                } else {
                    // Create delete intent
                    Intent deleteIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", this.getCurrentFileUri());
                    this.startService(deleteIntent);
                }
                return true;
        }

        // Ids not handled above go to the superclass.
        return super.onContextItemSelected(item);
    }

    /**
     * Called when the activity is first created.
     * @param savedInstanceState	If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle). Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Execute the code of the parent implementation
        super.onCreate(savedInstanceState);

        // Set the display
        this.setContentView(R.layout.podcast_episode_podcast14593);

        // Initialize the status text color
        TextView status = (TextView)this.findViewById(R.id.status_text);
        // The color string is parsed at runtime. An IllegalArgumentException leaves the layout's
        // own color.
        if (status != null) {
            try {
                status.setTextColor(ColorParser.parseHexColor("#ffffff"));
            } catch (IllegalArgumentException e) {
                // No need to set color if its not valid
            }
        }

        // Connect the play button to its listener
        if (this.playButton == null) this.playButton = (ImageButton)this.findViewById(R.id.play);
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            // A long press on play, pause or the buttons area opens the menu built in
            // onCreateContextMenu.
            this.registerForContextMenu(this.playButton);
        }

        // Connect the pause button to its listener
        if (this.pauseButton == null) this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }

        // Find the whole buttons bar
        if (this.buttonsView == null) this.buttonsView = this.findViewById(R.id.buttons);
        if (this.buttonsView != null) this.registerForContextMenu(this.buttonsView);

        // Find theme
        if (this.themeId == -1) this.themeId = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14593");

        // Set up the action bar
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, Podcast14593_Episode.styleHelper.getResourceId(this, "button_grid"));
            // A themeId below 0 means no matching activity entry was found, so the app name
            // becomes the title.
            if (this.themeId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, this.themeId));
            } else {
                ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
            }
        }

        // Set the background image from the resource file
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        // Released in onDestroy.
        if (this.backgroundImage != null) ImageHelper.loadImage(this.backgroundImage, this.getResources(), R.drawable.podcast14593_background_image);

        // Does the bundle contain a track index?
        if (savedInstanceState != null) {
            // Restore saved track index
            this.currentTrack = savedInstanceState.getInt("Track");

            // Do we have a valid playlist?
            if (this.playlist != null && this.currentTrack != -1) {
                // Load the previously saved track
                this.loadTrack(this.currentTrack);
            }
        }

        // No current track?
        if (this.playlist != null && this.currentTrack == -1) {
            // Have an intent?
            Intent intent = this.getIntent();
            if (intent != null) {
                // Retrieve intent parameters
                int selectedIndex = intent.getIntExtra("TRACK_INDEX", -1);

                // Load playlist for track
                this.playlist = Podcast14593_PlaylistManager.getCurrentPlaylist();

                this.loadTrack(selectedIndex);
            }
        }

        LifecycleHelper.onCreate(this);

        // Route hardware controls to media player
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Built fresh for each long press. Remote items not in the cache get download, cancel, stream,
     * pause and stop. Local or cached items get play, pause and stop. Rewind and delete can appear
     * in both cases. With no cache or no playlist, only the header is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Quit if have no menu
        if (menu == null) return;

        // Set header
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Have an audio cache and playlist?
        if (this.audioCache == null || this.playlist == null) return;

        // Get the current audio item
        AudioItem item = this.playlist.getItem(this.currentTrack);

        // Handle remote audio that is not cached
        if (item != null && item.isRemote() && !this.audioCache.isPinned(this.getCurrentFileUri())) {
            // Is download enabled?
            if (downloadEnabled && this.canStartDownload(this.getCurrentFileUri())) {
                // Both download entries are hidden while the file is queued, downloading,
                // downloaded or playing (see canStartDownload).
                Podcast14593_Episode.addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                Podcast14593_Episode.addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }

            // Download in progress?
            if (this.isDownloading(this.getCurrentFileUri())) {
                Podcast14593_Episode.addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            // Has a cache?
            if (this.audioCache != null) {
                // Ask audio cache for the item's stream status
                boolean canStartStream = true;
                String filename = this.getCurrentFileUri();

                // Stream is not offered once the file is streaming, downloading, downloaded,
                // playing or paused. A queued file can still be streamed.
                CacheState state = this.audioCache.getItemState(filename);

                // Streaming, downloading, downloaded, playing or paused?
                if (state == CacheState.STREAMING || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING || state == CacheState.PAUSED) canStartStream = false;

                // Add a stream menu item
                if (canStartStream) Podcast14593_Episode.addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }

            // Is the current track shown?
            if (this.isPlayingCurrent()) {
                if (this.audioService.isPlaying()) Podcast14593_Episode.addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                if (this.audioService.isPlaying() || this.audioService.isPaused()) Podcast14593_Episode.addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        } else {
            // Have a service?
            if (this.audioService != null) {
                // Is NOT the current track playing?
                if (!this.isPlayingCurrent() || !this.audioService.isPlaying()) Podcast14593_Episode.addMenuItem(menu, 15, R.string.audio_context_menu_play);

                // Is the current track playing?
                if (this.isPlayingCurrent() && this.audioService.isPlaying()) Podcast14593_Episode.addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                if (this.isPlayingCurrent() && (this.audioService.isPlaying() || this.audioService.isPaused())) Podcast14593_Episode.addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            } else {
                // Is NOT the current track playing?
                if (!this.isPlayingCurrent() || !this.audioService.isPlaying()) Podcast14593_Episode.addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
        }

        // Allow rewind if position is not at the beginning
        if (this.seekBar != null && this.seekBar.getProgress() > 0) Podcast14593_Episode.addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

        // Item in cache?
        if (this.audioCache.isPinned(this.getCurrentFileUri())) Podcast14593_Episode.addMenuItem(menu, 19, R.string.audio_context_menu_delete);
    }

    /* Callback for creating dialogs that are managed (saved and restored)
     for you by the activity.
     Parameters: id The id of the dialog to be created.
     Returns: Dialog The newly created dialog or null if a dialog for the specified id was not found
*/

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 0 is the about dialog, and any other id goes to the superclass.
        switch (id) {
            case 0:
                return AboutDialogFactory.createAboutDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    /* Initialize the contents of the Activity's standard options menu.
     Parameters: menu	The options menu in which you place your items.
*/

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Get the menu inflater
        MenuInflater inflater = this.getSupportMenuInflater();

        // Attach the specified menu items from XML to the menu
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Get reference to go to current track menu item
        this.gotoTrackItem = menu.findItem(R.id.goto_current_track);

        // Get other menu items
        this.downloadItem = menu.findItem(R.id.download);
        // Kept in fields so updateMenuItems and updateGotoMenuItem can toggle visibility outside
        // the menu callbacks.
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        // Create share menu item?
        if (this.shareEnabled) {
            // Find sharing item
            MenuItem item = menu.findItem(R.id.share);

            // Found share item?
            if (item != null) {
                // Get the share action provider
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    // Set share history file
                    provider.setShareHistoryFileName("share_history.xml");

                    // Create link
                    String link = "";

                    // Get the page title
                    String title = this.getTitle().toString();

                    // Set content
                    if (this.playlist != null) {
                        // The shared text is "title (tags) uri". Example: title T, artist A, album
                        // B and a readable date D give "T (A, B, D) uri", and a date alone gives
                        // "T (D) uri". An unreadable date is dropped, so an item with only such a
                        // date gives "T () uri".
                        AudioItem current = this.playlist.getItem(this.currentTrack);
                        if (current != null) {
                            String currentItemTitle = current.getTitle();
                            String artist = current.getArtist();
                            String album = current.getAlbum();
                            String released = current.getDate();
                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasAlbum = album != null && album.length() > 0;
                            boolean hasReleased = released != null && released.length() > 0;

                            if (hasArtist || hasAlbum || hasReleased) {
                                // Add the tags in brackets after the title
                                String tagged = currentItemTitle + " (";

                                // Have artist?
                                if (hasArtist) {
                                    // Append tags
                                    tagged += artist;
                                    if (hasAlbum) tagged += ", " + album;
                                    if (hasReleased) {
                                        Date dateValue = DateParser.parse(released);
                                        if (dateValue != null) tagged += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                } else if (hasAlbum) {
                                    // Append tags
                                    tagged += album;
                                    if (hasReleased) {
                                        Date dateValue = DateParser.parse(released);
                                        if (dateValue != null) tagged += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                } else if (hasReleased) {
                                    Date dateValue = DateParser.parse(released);
                                    if (dateValue != null) tagged += DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }

                                currentItemTitle = tagged + ")";
                            }
                            link = currentItemTitle + " " + current.getUri();
                        }
                    } else {
                        // With no playlist, the activity title is shared instead of a track.
                        link = title;
                    }

                    // Create main intent
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, link));

                    // Set intent
                    provider.setShareIntent(intent);
                }
            }
        } else {
            // Remove share menu item
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        // Stop the blink timer
        if (this.progressTimer != null) this.progressTimer.stop();

        // Execute code of the parent implementation
        super.onDestroy();

        // Unbind the background image so that its resources are released
        if (this.backgroundImage != null) {
            // Drops the drawables so the destroyed view no longer holds the decoded background
            // image.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * setIntent lets onStart's later getIntent see the new TRACK_INDEX. The playlist is replaced
     * only when the manager has one, and a missing index (-1) keeps the shown track.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Quit if no intent
        if (intent == null) return;

        // Remember new intent
        this.setIntent(intent);

        // Check for new playlist
        Playlist playlist = Podcast14593_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) this.playlist = playlist;

        // Retrieve intent parameters
        int selectedIndex = intent.getIntExtra("TRACK_INDEX", -1);
        if (selectedIndex != -1) {
            this.loadTrack(selectedIndex);
        }
    }

    /* This hook is called whenever an item in your options menu is selected.
     Parameters: item The menu item that was selected.
     Returns: boolean Return false to allow normal menu processing to proceed, true to consume it here.
*/

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean eventHandled = true;

        switch (item.getItemId()) {
            // getCurrentIndex is -1 when the playlist has no current track, which leads to the
            // toast instead.
            case R.id.goto_current_track:
                // Have a playlist?
                if (this.playlist != null) {
                    // Get the index of the current track
                    int index = this.playlist.getCurrentIndex();

                    // Have valid index of current track?
                    if (index != -1) {
                        // Load and navigate to the active track
                        this.loadTrack(index);
                    } else {
                        // Cannot go to current track because there is none
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Cannot go to current track because we have no playlist
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.download:
                // Queue file for download
                if (this.audioCache != null) {
                    // Start download, but do not automatically play
                    this.audioCache.startDownload(this.getCurrentFileUri(), false, false);
                } else {
                    // Create download intent
                    Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", this.getCurrentFileUri());
                    downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    this.startService(downloadIntent);
                }
                break;
            case R.id.cancel_download:
                // Cancel the download
                if (this.audioCache != null) this.audioCache.cancelDownload(this.getCurrentFileUri());
                break;
            case R.id.rewind:
                // Follows the same rules as context entry 18.
                if (this.isServicePlaylist()) {
                    // Rewind player
                    this.audioService.seekTo(0);

                    // Update cache with new position
                    if (this.audioCache != null && this.playlist != null) {
                        AudioItem firstItem = this.playlist.getCurrentItem();
                        if (firstItem != null) this.audioCache.setPosition(firstItem.getUri(), 0);
                    }

                    if (this.getSeekBar() != null && this.isPlayingCurrent()) {
                        // Reset seek bar
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }

                break;
            case R.id.stop:
                if (this.isServicePlaylist()) {
                    // Stop playback
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    this.startService(intent);
                }

                break;
            case R.id.delete:
                // Delete download
                if (this.audioCache != null) {
                    this.audioCache.deleteFromCache(this.getCurrentFileUri());
                } else {
                    // Create delete intent
                    Intent deleteIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", this.getCurrentFileUri());
                    this.startService(deleteIntent);
                }
                break;
            case R.id.preferences:
                // Display preferences
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            default:
                // Was event handled?
                if (!ActionBarHelper.handleMenuItem(this, item)) eventHandled = super.onOptionsItemSelected(item);
        }
        // And return true if we handled it
        return eventHandled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        // Execute code of the parent implementation
        super.onPause();
    }

    /* Provides an opportunity to prepare a managed dialog before it is being shown.
     Parameters: id The id of the dialog that is going to be shown.
     dialog The dialog being shown
*/

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Execute code of the parent implementation
        super.onPrepareDialog(id, dialog);
    }

    /* Decide which menu items to show before the menu is displayed.
*/

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // The go-to item shows only when the service holds this playlist, a current index is set,
        // and that index differs from the displayed track.
        if (this.gotoTrackItem != null) {
            // Playing a track from current playlist?
            if (this.playlist == null || this.audioService == null) {
                this.gotoTrackItem.setVisible(false);
            } else {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int trackIndex = this.playlist.getCurrentIndex();

                this.gotoTrackItem.setVisible(samePlaylist && trackIndex != -1 && trackIndex != this.currentTrack);
            }
        }

        // Is download enabled?
        if (Podcast14593_Episode.downloadEnabled && this.audioCache != null && this.playlist != null) {
            // Use current filename
            String filename = this.getCurrentFileUri();

            // Get current track
            AudioItem item = this.playlist.getItem(this.currentTrack);

            // Item is remote and not yet cached?
            boolean isCacheable = item != null && item.isRemote() && !this.audioCache.isPinned(filename);

            // Update download menu item
            if (this.downloadItem != null) this.downloadItem.setVisible(isCacheable && this.canStartDownload(filename));

            // Update cancel download menu item
            if (this.cancelDownloadItem != null) this.cancelDownloadItem.setVisible(isCacheable && this.isDownloading(filename));

            // Update delete item
            if (this.deleteItem != null) this.deleteItem.setVisible(item != null && item.isRemote() && this.audioCache.isPinned(this.getCurrentFileUri()));
        } else {
            // Hide downloading menu item
            if (this.downloadItem != null) this.downloadItem.setVisible(false);

            // Hide cancel download menu item
            if (this.cancelDownloadItem != null) this.cancelDownloadItem.setVisible(false);

            // Hide delete menu item
            if (this.deleteItem != null) this.deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);

    }

    /* This method is called after onStart() when the activity is being re-initialized from a
     previously saved state, given here in savedInstanceState.
*/

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Execute code of the parent implementation
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Execute code of parent implementation
        super.onResume();

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Get the object to retain
        Object retainedObject = super.onRetainNonConfigurationInstance();

        // Return it
        return retainedObject;
    }

    /* Called to retrieve per-instance state from an activity before being killed
     so that the state can be restored in onCreate(Bundle) or onRestoreInstanceState(Bundle).
 */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Execute code of the parent implementation
        super.onSaveInstanceState(savedInstanceState);

        // Save current track index
        savedInstanceState.putInt("Track", this.currentTrack);
    }

    /**
     * Reloads the playlist and track on every start. A saved currentTrack wins over the intent's
     * TRACK_INDEX, and setupPlaybackUi at the end returns early until the service is bound.
     */
    @Override
    protected void onStart() {
        // Execute code of the parent implementation
        super.onStart();

        LifecycleHelper.onStart(this);

        // Get the current playlist if needed
        if (this.playlist == null) {
            this.playlist = Podcast14593_PlaylistManager.getCurrentPlaylist();

            // Read playlist from manager
            this.playlist = Podcast14593_PlaylistManager.getCurrentPlaylist();
        }

        // Have a playlist?
        if (this.playlist != null) {
            // Selection still needs to be restored?
            if (this.currentTrack != -1) {
                // Reload track
                this.loadTrack(this.currentTrack);
            } else {
                // Have an intent?
                Intent intent = this.getIntent();
                if (intent != null) {
                    int selectedIndex = intent.getIntExtra("TRACK_INDEX", -1);

                    // Load track at specified position
                    if (selectedIndex != -1) {
                        this.loadTrack(selectedIndex);
                    }
                }
            }
        }

        // Get preferred play mode from settings
        this.playMode = PodcastPreferences.getDefaultPlayMode(this);

        // Not bound or currently binding to audio service?
        if (!this.serviceBound && !this.serviceBinding) {
            // Bind to audio service
            this.serviceBinding = true;
            // The binding intent carries the same player type 2 as the PLAY intents.
            // serviceBinding stays set until onStop clears it, so later starts skip this block.
            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Not connected or busy binding to cache service?
        if (!this.cacheBound && !this.cacheBinding) {
            // Bind to audio cache service
            this.cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Prepare to receive playback intent
        if (this.audioServiceReceiver == null) {
            // Create filter intent
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            // Each receiver is registered here and unregistered in onStop. The null checks keep a
            // repeated onStart from registering a receiver twice.
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create receiver to listen for audio service
            this.audioServiceReceiver = new Podcast14593_Episode$AudioServiceReceiver(this);

            // Verify that listener was created
            if (this.audioServiceReceiver != null) {
                // Start listening for playback intent
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        // Prepare to receive download intent
        if (this.fileDownloaderReceiver == null) {
            // Create filter intent
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create receiver to listen for download intent
            this.fileDownloaderReceiver = new Podcast14593_Episode$FileDownloaderReceiver(this);

            // Verify that listener was created
            if (this.fileDownloaderReceiver != null) {
                // Start listening for download intent
                this.registerReceiver(this.fileDownloaderReceiver, filter);
            }
        }

        // Prepare to receive audio cache intent
        if (this.audioCacheReceiver == null) {
            // Create filter intent
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create receiver to listen for audio cache intent
            this.audioCacheReceiver = new Podcast14593_Episode$AudioCacheServiceReceiver(this);

            // Verify that listener was created
            if (this.audioCacheReceiver != null) {
                // Start listening for audio cache intent
                this.registerReceiver(this.audioCacheReceiver, filter);
            }
        }

        // Copy currently loaded playback state
        this.setupPlaybackUi();
    }

    /**
     * Saves the cache, unbinds both services and unregisters all receivers. audioService and
     * audioCache become null, so later callbacks treat both services as absent.
     */
    @Override
    protected void onStop() {
        // Execute code of the parent implementation
        super.onStop();

        // Cache saving
        if (this.audioCache != null) {
            // This file name must match the one the LOADED handler in AudioCacheServiceReceiver
            // compares.
            this.audioCache.startSaving("Podcast14593_cache.dat");
        } else {
            Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14593_cache.dat");
            startService(cacheIntent);
        }

        // Audio service still bound?
        if (this.serviceBound || this.serviceBinding) {
            // Detach from audio service
            this.unbindService(this.audioConnection);

            // Mark the service as disconnected
            this.serviceBound = false;
            this.serviceBinding = false;
            this.audioService = null;
        }

        // Audio cache service still bound?
        if (this.cacheBound || this.cacheBinding) {
            // Detach from audio cache service
            this.unbindService(this.cacheConnection);

            // Mark the cache service as disconnected
            this.cacheBound = false;
            this.cacheBinding = false;
            this.audioCache = null;
        }

        // Stop audio service receiver
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        // Stop file download receiver
        if (this.fileDownloaderReceiver != null) {
            this.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }

        // Stop audio cache service receiver
        if (this.audioCacheReceiver != null) {
            this.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

        // Clear UI elements
        this.seekBar = null;
        // Views are looked up again on next use, as the lazy getters expect.
        this.statusText = null;

        LifecycleHelper.onStop(this);
    }
}
