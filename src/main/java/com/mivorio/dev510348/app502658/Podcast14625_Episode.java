/*
 * Activity that shows one episode of the podcast playlist and lets the user play, stream, pause,
 * stop, rewind, download, cancel and delete it. onStart binds to the audio and cache services and
 * registers three broadcast receivers; onStop saves the cache, unbinds and unregisters, and clears
 * the service fields. loadTrack fills the text views for a track index. The status line, seek bar,
 * menu items and buttons then follow the cache state for the track's URL and the playback state
 * the audio service reports. Positions are stored per URL in the cache service, so a track shows
 * its last position when it is not playing.
 */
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

public class Podcast14625_Episode extends SherlockActivity {
    /**
     * Static, so shared by all instances; it resolves the "button_grid" resource id during action
     * bar setup.
     */
    private static ResourceHelper themeHelper = new ResourceHelper();
    /**
     * Stays -1 until onCreate asks ActionBarHelper for a theme. A negative value makes the action
     * bar title fall back to the app name.
     */
    int themeIndex = -1;
    /**
     * Index into playlist of the track on screen; -1 means none loaded. loadTrack sets it only
     * when the playlist has an item there, and onSaveInstanceState stores it under "Track".
     */
    int currentTrackIndex = -1;
    /**
     * While false, onCreateOptionsMenu removes the share item instead of setting up its provider.
     */
    private boolean shareMenuEnabled = false;
    /**
     * Mode used by the context menu's Play entry; onStart replaces it with the default from
     * PodcastPreferences.
     */
    PlayMode playbackMode = PlayMode.STREAM;

    Playlist playlist;
    /**
     * Created with the activity, so it posts to the thread that built it. It runs the delayed
     * status clearing and the repeating position updates.
     */
    final Handler handler = new Handler();

    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;

    private ImageView backgroundImage;

	private MenuItem gotoCurrentTrackItem;

    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Lazy lookup that stores the view in seekBar. It returns null if the layout has no seek bar,
     * so callers check before using the field.
     */
    final SeekBar getSeekBar() {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * True only when the audio service is bound and its playlist is the same as the one shown
     * here. Stop and rewind act only in that case.
     */
    private boolean isServicePlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * False while the cache service is not bound, so cancel options stay hidden then.
     */
    private boolean isQueuedOrDownloading(String uri) {
        boolean result = false;
        if(audioCacheService != null) {
            CacheState state = audioCacheService.getItemState(uri);
            result = (state == CacheState.QUEUED || state == CacheState.DOWNLOADING);
        }
        return result;
    }

    /**
     * Same test as isServicePlaylist, plus the service's track index must equal the shown index.
     */
    private boolean isCurrentTrackActive() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex);
    }

    final boolean isCurrentFile(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());
    }

    /**
     * With no cache service bound, the status line is left unchanged.
     */
    final void updateCacheStatus(String uri) {
        if(audioCacheService != null) {
            CacheState state = audioCacheService.getItemState(uri);
            setStatus(state);
        }
    }

    /**
     * For example, if the cache reports DOWNLOADED, that is returned. If it reports NONE, or no
     * cache is bound, defaultState is returned instead.
     */
    final CacheState resolveStatus(String uri, CacheState defaultState) {
        CacheState cacheStatus;
        if(audioCacheService != null)
            cacheStatus = audioCacheService.getItemState(uri);
        else
            cacheStatus = CacheState.NONE;
        if(cacheStatus == CacheState.NONE)
            cacheStatus = defaultState;
        return cacheStatus;
    }

    /**
     * Acts only when the service is playing from this playlist and on this track. The cache is
     * marked PAUSED before the PAUSE intent is sent.
     */
    final void pausePlayback() {
        if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex) {
            if(audioCacheService != null)
                audioCacheService.putState(getCurrentUrl(), CacheState.PAUSED);
            startService(new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Returns "" without a playlist. Every URL match in the receivers and isCurrentFile requires a
     * non-empty URI, so that value never matches a broadcast.
     */
    final String getCurrentUrl() {
        return playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "";
    }

    /**
     * Seek bar progress in milliseconds, or 0 when there is no seek bar. It is used as the start
     * position for playback and downloads.
     */
    private int getSeekPosition() {
        int initialPosition = 0;
        SeekBar bar = getSeekBar();
        if(bar != null)
            initialPosition = bar.getProgress();
        return initialPosition;
    }


    /**
     * Lazy lookup; if the layout lacks the view, the text is dropped.
     */
    final void setCurrentTime(String text) {
        if(currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);
        if(currentTimeText != null)
            currentTimeText.setText(text);
    }

    private void setTotalTime(String text) {
        if(totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);
        if(totalTimeText != null)
            totalTimeText.setText(text);
    }

    /**
     * STOPPED and READY clear the line. Every other state shows the label that getLabel returns
     * for this context.
     */
    final void setStatus(CacheState status) {
        if(statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null) {
            if(status == CacheState.STOPPED || status == CacheState.READY)
                statusText.setText("");
            else {
                String text = status.getLabel(this);
                statusText.setText(text);
            }
        }
    }

    /**
     * Free text, used for progress, error, deleted and buffering messages that no CacheState label
     * covers.
     */
    final void setStatusText(String text) {
        if(statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null)
            statusText.setText(text);
    }

    // Starts the audio service and binds to it, or refreshes the UI when already bound
    void startAudioService(Intent intent) {
        // Starting the service before binding keeps it running after onStop unbinds.
        // audioBindRequested is set first, so onStart does not bind a second time.
        startService(intent);
        if(!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else
            syncPlaybackUi();
    }

    /**
     * Plays the shown track. Local and asset items start at once. A remote, non-live item starts
     * at once when it is pinned in the cache or mode is STREAM; otherwise it is downloaded with
     * playback to follow. Remote live streams take none of these branches.
     */
    void startPlayback(PlayMode mode) {
        AudioService service;
        Intent audioIntent;
        Playlist currentPlaylist;
        String uri;
        // An invalid index or a missing playlist makes the call do nothing.
        if(playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            service = audioService;
            if(service != null) {
                currentPlaylist = playlist;

                // The bound service gets this playlist before the PLAY intent, so TRACK_INDEX
                // refers to the same list.
                service.setPlaylist(currentPlaylist);
                service.syncPlaylist();
                service.setActive(true);
            }
            AudioItem item = playlist.getItem(currentTrackIndex);
            if(item != null) {
                if(!item.isRemote() || item.isAsset()) {
                    audioIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                    audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    // Playback resumes from the seek bar, and the same position is written to the
                    // cache for the URL.
                    int initialPosition = getSeekPosition();
                    audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", initialPosition);
                    // The cache's per-URL position value holds the saved playback position in
                    // milliseconds. syncPlaybackUi and updateSavedPosition read it back.
                    if(audioCacheService != null)
                        audioCacheService.setPosition(item.getUri(), initialPosition);

                    setStatus(CacheState.PLAYING);
                    startAudioService(audioIntent);
                } else if(!item.getSource().isLiveStream() && item.isRemote()) {
                    if(audioCacheService != null) {
                        if(audioCacheService.isPinned(item.getUri())) {
                            audioIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                            audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                            int initialPosition = getSeekPosition();
                            audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", initialPosition);
                            audioCacheService.setPosition(item.getUri(), initialPosition);

                            // For a pinned file the label is STREAMING only when the service is
                            // already streaming this very file; otherwise it is PLAYING.
                            if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                                setStatus(CacheState.STREAMING);
                            else
                                setStatus(CacheState.PLAYING);
                            startAudioService(audioIntent);
                        } else {
                            if(mode == PlayMode.STREAM) {
                                audioIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                                audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                                int initialPosition = getSeekPosition();
                                audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", initialPosition);
                                audioCacheService.setPosition(item.getUri(), initialPosition);

                                // For streaming the test is the other way round: PLAYING only when
                                // the service already plays a local copy of this file, else
                                // STREAMING.
                                if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
                                    setStatus(CacheState.PLAYING);
                                else
                                    setStatus(CacheState.STREAMING);
                                startAudioService(audioIntent);
                            } else {     // download first, then play
                                // canDownload is false for QUEUED, DOWNLOADING, DOWNLOADED and
                                // PLAYING, so a press during an active download starts nothing.
                                if(canDownload(item.getUri())) {
                                    uri = item.getUri();
                                    if(uri != null && uri.length() > 0) {
                                        if(StorageChecker.isExternalStorageAvailable()) {
                                            // The seek position is stored for the URL before the
                                            // download starts. startDownload gets the same
                                            // arguments as the context menu's download-and-play,
                                            // and a false result shows a toast.
                                            audioCacheService.setPosition(item.getUri(), getSeekPosition());
                                            if(!audioCacheService.startDownload(uri, false, true))
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        } else
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Rebuilds the seek bar and buttons. If the service is prepared and on this track, the live
     * duration and position are shown; otherwise the position saved in the cache is used. The seek
     * bar is always looked up again here, since onStop clears the field.
     */
    final void syncPlaybackUi() {
        boolean isPlaying = false;
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null) {
            boolean isCurrentlyPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
            if(audioService.isPrepared() && isCurrentlyPlaying) {
                seekBar.setMax(audioService.getDuration());
                final int currentPosition = audioService.getPosition();
                // A position of 0 or less shows "0:00" rather than formatting it.
                if(currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if(duration > 0)
                    setTotalTime(TimeFormatter.formatMillis(duration));
                else
                    setTotalTime("0:00");
                // Starts the update loop: positionUpdater reposts itself every 1000 ms while the
                // service is playing.
                if(audioService.isPlaying())
                    seekBar.postDelayed(positionUpdater, 1000);
            } else {
                // Not playing this track: the seek bar shows the position saved in the cache for
                // the URL, or 0 without a cache or item.
                AudioItem item = playlist != null ? playlist.getItem(currentTrackIndex) : null;
                if(audioCacheService != null && item != null) {
                    final int pos = audioCacheService.getPosition(item.getUri());
                    if(pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.formatMillis(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else
                    seekBar.setProgress(0);
            }
            // A new listener is attached on each sync, replacing the one set before.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener14625(this));
            // The pause button is shown only if the service is playing and on this track.
            isPlaying = audioService.isPlaying() && isCurrentlyPlaying;
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * Paused state starts the repeating blink task. stopTimeBlink stops it again.
     */
    final void startTimeBlink() {
        // Blink start is skipped if the task is missing.
        if(blinkTask != null)
            blinkTask.start();
    }

    /**
     * After stopping, the time text is forced visible so it is not left hidden mid-blink. Nothing
     * happens before currentTimeText has been looked up.
     */
    final void stopTimeBlink() {
        if(blinkTask != null && currentTimeText != null) {
            blinkTask.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares each menu item's current visibility with the wanted one and calls
     * invalidateOptionsMenu once, only if any item changed. Without a cache service or playlist,
     * all three items are hidden.
     */
    final void updateMenuItems() {
        boolean needInvalidate = false;
        if(audioCacheService != null && playlist != null) {
            String currentUri = getCurrentUrl();
            boolean canDownload = false;
            AudioItem item = playlist.getItem(currentTrackIndex);
            // Remote and not pinned is the base condition for the download and cancel items.
            if(item != null && item.isRemote() && !audioCacheService.isPinned(currentUri))
                canDownload = true;

            if(downloadItem != null) {
                boolean itemIsVisible = downloadItem.isVisible();
                // The download item also needs canDownload, so it hides while the URL is queued,
                // downloading, downloaded or playing.
                boolean itemShouldBeVisible = canDownload && this.canDownload(currentUri);
                if(itemIsVisible != itemShouldBeVisible) {
                    needInvalidate = true;
                    downloadItem.setVisible(itemShouldBeVisible);
                }
            }

            if(cancelDownloadItem != null) {
                boolean itemIsVisible = cancelDownloadItem.isVisible();
                // The cancel item appears here only while the state is DOWNLOADING.
                boolean itemShouldBeVisible = canDownload && audioCacheService != null && audioCacheService.getItemState(currentUri) == CacheState.DOWNLOADING;
                if(itemIsVisible != itemShouldBeVisible) {
                    needInvalidate = true;
                    cancelDownloadItem.setVisible(itemShouldBeVisible);
                }
            }

            if(deleteItem != null) {
                boolean itemIsVisible = deleteItem.isVisible();
                // Delete appears for remote items already pinned in the cache.
                boolean itemShouldBeVisible = item != null && item.isRemote() && audioCacheService.isPinned(getCurrentUrl());
                if(itemIsVisible != itemShouldBeVisible) {
                    needInvalidate = true;
                    deleteItem.setVisible(itemShouldBeVisible);
                }
            }
        } else {
            if(downloadItem != null && downloadItem.isVisible()) {
                needInvalidate = true;
                downloadItem.setVisible(false);
            }
            if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                needInvalidate = true;
                cancelDownloadItem.setVisible(false);
            }
            if(deleteItem != null && deleteItem.isVisible()) {
                needInvalidate = true;
                deleteItem.setVisible(false);
            }
        }
        if(needInvalidate)
            invalidateOptionsMenu();
    }

    /**
     * Resets the seek bar and the elapsed time, but not the total time.
     */
    final void resetProgress() {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * showPause true shows the pause button, hides play and routes clicks on the buttons container
     * to pauseListener; false does the reverse. Views are looked up once and kept.
     */
    void updatePlayPauseButtons(boolean showPause) {
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null)
            buttonsView.setOnClickListener(showPause ? pauseListener : playListener);
        if(playButton != null)
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        if(pauseButton != null)
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    /**
     * Download is allowed unless the URL is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. It is
     * false while no cache service is bound.
     */
    private boolean canDownload(String uri) {
        boolean result = false;
        if(audioCacheService != null) {
            CacheState state = audioCacheService.getItemState(uri);
            result = state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
        }
        return result;
    }

    /**
     * Shows the track at trackIndex. It returns quietly when there is no playlist or no item at
     * that index; otherwise it sets currentTrackIndex, fills the views, and then applies cache
     * status, saved position, duration, menus and the service's playback state in that order.
     */
    void loadTrack(int trackIndex) {
        if(playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if(item != null) {
                currentTrackIndex = trackIndex;
                String title = item.getTitle();
                String description = item.getDescription();
                String dateDisplay = "";
                String dateValue = item.getDate();
                // A parsed date is shown relative to now at minute resolution, in abbreviated
                // form. A date DateParser cannot parse is shown as the raw string.
                if(dateValue != null && dateValue.length() > 0) {
                    java.util.Date episodeDate = DateParser.parse(dateValue);
                    java.util.Date nowDate = new java.util.Date();
                    if(episodeDate != null)
                        dateDisplay = DateUtils.getRelativeTimeSpanString(episodeDate.getTime(), nowDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    else
                        dateDisplay = dateValue;
                }
                TextView textView = (TextView)findViewById(R.id.title_text);
                if(textView != null)
                    textView.setText(title);

                textView = (TextView)findViewById(R.id.track_text);
                if(currentTrackIndex != -1 && playlist != null) {
                    // Shown as a 1-based count. For example, index 0 in a 12-item playlist passes
                    // 1 and 12 to the x_of_y format.
                    String text = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
                    if(textView != null) {
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(textView != null)
                        textView.setVisibility(View.GONE);
                }
                textView = (TextView)findViewById(R.id.date_text);
                if(dateDisplay != null && dateDisplay.length() > 0) {
                    if(textView != null) {
                        textView.setText(dateDisplay);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(textView != null)
                        textView.setVisibility(View.GONE);
                }

                textView = (TextView)findViewById(R.id.description_text);
                if(textView != null) {
                    if(description != null)
                        textView.setText(description);
                    else
                        textView.setText(getString(R.string.no_description));
                }
                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                String artistValue = "";
                if(artistValue.length() > 0) {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null) {
                        artistText.setText(artistValue);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                // Status comes first, then the saved position. updateSavedPosition moves the seek
                // bar only for positions above 0.
                updateCacheStatus(item.getUri());
                updateSavedPosition(item.getUri());

                // The item's duration is in seconds and the seek bar works in milliseconds. For
                // example, 90 gives a maximum of 90000. A duration of 0 or less leaves both
                // unchanged.
                if(item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if(getSeekBar() != null)
                        seekBar.setMax(item.getDuration() * 1000);
                }

                updateGotoTrackMenu();
                updateMenuItems();
                // Applies the state the bound service already holds, with the same branches the
                // STATE_CHANGED handler uses, so a screen opened mid-playback shows the right
                // buttons and status.
                if(audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlaybackState playerState = audioService.getState();
                    if(playerState == PlaybackState.Playing) {
                        syncPlaybackUi();
                        stopTimeBlink();

                        setStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
                    } else if(playerState == PlaybackState.Paused) {
                        startTimeBlink();
                        setStatus(CacheState.PAUSED);
                    } else if(playerState == PlaybackState.Stopped) {
                        resetProgress();
                        stopTimeBlink();

                        setStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
                    } else if(playerState == PlaybackState.Preparing) {
                        stopTimeBlink();
                        if(playlist != null) {
                            AudioItem trackItem = playlist.getItem(currentTrackIndex);
                            if(trackItem != null && trackItem.isRemote() && (audioCacheService == null || !audioCacheService.isPinned(trackItem.getUri())))
                                setStatusText(getString(R.string.buffering));
                        }
                    }
                }
                String themeName = ActionBarHelper.getActivityTitle(this, themeIndex);
                final String title2 = "Podcast";
                final String actionBarTitle = title2 + " (" + themeName + ")";
            }
        }
    }

    /**
     * Only a saved position above 0 is shown; 0, or no cache service, leaves the seek bar as it
     * was.
     */
    final void updateSavedPosition(String uri) {
        if(audioCacheService != null) {
            int position = audioCacheService.getPosition(uri);
            if(position > 0 && getSeekBar() != null) {
                seekBar.setProgress(position);

                setCurrentTime(TimeFormatter.formatMillis(position));
            }
        }
    }

    /**
     * The "go to current track" item appears when the service is bound on this playlist and the
     * playlist's current index differs from the shown one. The menu is invalidated only on a
     * change.
     */
    final void updateGotoTrackMenu() {
        if(gotoCurrentTrackItem != null) {
            boolean visibility = gotoCurrentTrackItem.isVisible();
            boolean newVisibility = audioService != null && currentTrackIndex != -1 && isServicePlaylist() && !(playlist != null && playlist.getCurrentIndex() == currentTrackIndex);
            if(visibility != newVisibility) {
                gotoCurrentTrackItem.setVisible(newVisibility);
                invalidateOptionsMenu();
            }
        }
    }

    // Podcast specific methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout, status colour, play/pause buttons, context menus, action bar and
        // background image, then tries to show a track from saved state or from the intent.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast14625);

        TextView textView = (TextView)findViewById(R.id.status_text);
        if(textView != null) {
            try {
                // A colour string that parseHexColor rejects with IllegalArgumentException leaves
                // the default colour.
                textView.setTextColor(ColorParser.parseHexColor("#ffffff"));
            } catch(IllegalArgumentException ex) {
            }
        }

        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null) {
            playButton.setOnClickListener(playListener);
            // Registered views open the menu built by onCreateContextMenu on a long press.
            registerForContextMenu(playButton);
        }

        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }

        if(buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if(buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Action Bar setup
        if(themeIndex == -1)
            themeIndex = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14625");

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar,
                    true,
                    themeHelper.getResourceId(this, "button_grid"));
            if(themeIndex >= 0)
                ActionBarHelper.setTitle(supportActionBar, ActionBarHelper.getActivityTitle(this, themeIndex));
            else
                ActionBarHelper.setTitle(supportActionBar, getString(R.string.app_name));
        }

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14625_background_image);
        // Done with general activity setup
        if(savedInstanceState != null) {
            // getInt returns 0 if "Track" is absent. onSaveInstanceState always writes it,
            // including -1.
            currentTrackIndex = savedInstanceState.getInt("Track");
            // The track is loaded here only if a playlist is already present; onStart also loads
            // it from currentTrackIndex or the intent's TRACK_INDEX.
            if(playlist != null && currentTrackIndex != -1)
                loadTrack(currentTrackIndex);
        }
        if(playlist != null && currentTrackIndex == -1) {
            Intent intent = getIntent();
            if(intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast14625_PlaylistManager.getPlaylist();
                loadTrack(trackIndex);
            }
        }

        LifecycleHelper.onCreate(this);
        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Runs each time the menu is shown. Unlike updateMenuItems, it always sets visibility without
     * comparing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Goto current track menu item
        if(gotoCurrentTrackItem != null) {
            boolean newVisibility;
            if(playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                int playlistCurrentTrack = playlist.getCurrentIndex();
                // Visible when the service uses this playlist, the playlist has a current track,
                // and that track is not the one shown.
                newVisibility = playing && playlistCurrentTrack != -1 && playlistCurrentTrack != currentTrackIndex;
            } else
                newVisibility = false;
            gotoCurrentTrackItem.setVisible(newVisibility);
        }
        // cacheEnabled is a static flag. When false, or without cache or playlist, all three
        // download-related items are hidden.
        if(cacheEnabled && audioCacheService != null && playlist != null) {
            String currentUri = getCurrentUrl();

            boolean canDownload = false;
            AudioItem item = playlist.getItem(currentTrackIndex);
            if(item != null && item.isRemote() && !audioCacheService.isPinned(currentUri))
                canDownload = true;

            if(downloadItem != null)
                downloadItem.setVisible(canDownload && (this.canDownload(currentUri)));
            if(cancelDownloadItem != null)
                cancelDownloadItem.setVisible(canDownload && (this.isQueuedOrDownloading(currentUri)));
            if(deleteItem != null)
                deleteItem.setVisible(item != null && item.isRemote() && audioCacheService.isPinned(getCurrentUrl()));
        } else {
            if(downloadItem != null)
                downloadItem.setVisible(false);
            if(cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if(deleteItem != null)
                deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // End podcast specific methods

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item references kept below let updateMenuItems and updateGotoTrackMenu toggle them
        // later without a new inflate.
        MenuInflater supportInflater = getSupportMenuInflater();
        supportInflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if(shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                if(actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    // Set up share intent and pass it to the provider
                    String text = "";
                    String title = getTitle().toString();
                    if(playlist != null) {
                        AudioItem currentTrack = playlist.getItem(currentTrackIndex);
                        if(currentTrack != null) {
                            title = currentTrack.getTitle();
                            final String artistText = currentTrack.getArtist();
                            final String albumText = currentTrack.getAlbum();
                            final String dateText = currentTrack.getDate();
                            boolean hasArtist = artistText != null && artistText.length() > 0;
                            boolean hasAlbum = albumText != null && albumText.length() > 0;
                            boolean hasDate = dateText != null && dateText.length() > 0;
                            // Extra details go in parentheses after the title. For example, artist
                            // "A", album "B" and a parseable date give "Title (A, B, date)". Album
                            // and date alone give "Title (B, date)".
                            if(hasArtist || hasAlbum || hasDate) {
                                title += " (";
                                if(hasArtist) {
                                    title += artistText;
                                    if(hasAlbum)
                                        title += ", " + albumText;
                                    if(hasDate) {
                                        java.util.Date episodeDate = DateParser.parse(dateText);
                                        if(episodeDate != null)
                                            title += ", " + DateUtils.formatDateTime(this, episodeDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                } else if(hasAlbum) {
                                    title += albumText;
                                    if(hasDate) {
                                        java.util.Date episodeDate = DateParser.parse(dateText);
                                        if(episodeDate != null)
                                            title += ", " + DateUtils.formatDateTime(this, episodeDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                } else if(hasDate) {
                                    java.util.Date episodeDate = DateParser.parse(dateText);
                                    if(episodeDate != null)
                                        title += DateUtils.formatDateTime(this, episodeDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                                title += ")";
                            }
                            // The share text is the built title, a space, and the track URI, all
                            // passed into the listening_to format.
                            text = title + " ";
                            text += currentTrack.getUri();
                        }
                    } else
                        text = title;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else
            menu.removeItem(R.id.share);

        ActionBarHelper.addCommonMenuItems(supportInflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch(item.getItemId()) {
            // Stop is sent only if the service is working on this playlist.
            case R.id.stop: {
                if(isServicePlaylist())
                    startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                break;
            }
            case R.id.preferences: {
                final Intent prefIntent = new Intent(this, PodcastPreferences.class);
                startActivity(prefIntent);
                break;
            }
            case R.id.download: {
                // If the cache service is bound it is called directly. Otherwise a DOWNLOAD intent
                // with AUTOPLAY false is sent, and the cache receiver later picks up the result.
                if(audioCacheService != null)
                    audioCacheService.startDownload(getCurrentUrl(), false, false);
                else {
                    Intent audioCacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    audioCacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
                    audioCacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    startService(audioCacheIntent);
                }

                break;
            }
            case R.id.cancel_download: {
                if(audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentUrl());
                break;
            }
            case R.id.goto_current_track:
                if(playlist != null) {
                    int trackIndex = playlist.getCurrentIndex();
                    // The playlist's current index is -1 when no track is current, which shows a
                    // toast instead.
                    if(trackIndex != -1)
                        loadTrack(trackIndex);
                    else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                break;
            case R.id.rewind: {
                if(isServicePlaylist()) {
                    // Rewind seeks the service to 0 and stores 0 for the playlist's current item,
                    // which can differ from the shown track. The seek bar resets only when the
                    // shown track is the active one.
                    audioService.seekTo(0);
                    if(audioCacheService != null && playlist != null) {
                        AudioItem playlistItem = playlist.getCurrentItem();
                        if(playlistItem != null)
                            audioCacheService.setPosition(playlistItem.getUri(), 0);
                    }
                    if(getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case R.id.delete: {
                // As with download, a bound cache is called directly; otherwise a DELETE intent
                // carries the URL.
                if(audioCacheService != null)
                    audioCacheService.deleteFromCache(getCurrentUrl());
                else {
                    Intent audioCacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    audioCacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
                    startService(audioCacheIntent);
                }

                break;
            }

            default:
                // Items this class does not handle go first to ActionBarHelper, then to the
                // superclass.
                if(!ActionBarHelper.handleMenuItem(this, item))
                    processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * Adds an item only if no item with that id exists yet, so rebuilding the menu does not create
     * duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int id, int labelId) {
        if(menu.findItem(id) == null)
            menu.add(Menu.NONE, id, Menu.NONE, labelId);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if(menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Entries are added only while the cache service is bound and a playlist exists;
            // otherwise the menu has just its header.
            if(audioCacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(currentTrackIndex);

                // Remote items not yet pinned get download, cancel and stream choices, in addition
                // to pause and stop while active.
                if(item != null && item.isRemote() && !audioCacheService.isPinned(getCurrentUrl())) {
                    if(cacheEnabled && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, CONTEXT_MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download);
                    }
                    if(isQueuedOrDownloading(getCurrentUrl()))
                        addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    final String currentUri = getCurrentUrl();
                    boolean canStream = true;
                    CacheState cacheStatus;
                    if(audioCacheService != null) {
                        cacheStatus = audioCacheService.getItemState(currentUri);
                        // Stream is offered unless the URL is already streaming, downloading,
                        // downloaded, playing or paused in the cache.
                        if(cacheStatus == CacheState.STREAMING || cacheStatus == CacheState.DOWNLOADING || cacheStatus == CacheState.DOWNLOADED || cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.PAUSED)
                            canStream = false;
                    }
                    if(canStream)
                        addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
                    if(isCurrentTrackActive() && audioService.isPlaying())
                        addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
                    if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
                } else {
                    // Local or pinned items get Play when this track is not the one playing.
                    if(audioService != null) {
                        if(!isCurrentTrackActive() || !audioService.isPlaying())
                            addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                        if(isCurrentTrackActive() && audioService.isPlaying())
                            addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);
                        if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
                            addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);
                    } else {
                        if(!isCurrentTrackActive() || !audioService.isPlaying())
                            addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
                    }
                }

                // Rewind is offered when the seek bar has moved past 0.
                if(seekBar != null && seekBar.getProgress() > 0)
                    addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
                // Delete is offered for any pinned URL.
                if(audioCacheService.isPinned(getCurrentUrl()))
                    addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent intent;
        boolean processed = true;
        // Stream always forces PlayMode.STREAM. Play uses playbackMode from preferences, which may
        // download first.
        switch(item.getItemId()) {
            case CONTEXT_MENU_STREAM:
                startPlayback(PlayMode.STREAM);
                break;
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                // As in the options menu, the intent fallback covers an unbound cache; here
                // AUTOPLAY is true.
                if(audioCacheService != null)
                    audioCacheService.startDownload(getCurrentUrl(), false, true);
                else {
                    intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;
            case CONTEXT_MENU_DOWNLOAD:
                if(audioCacheService != null)
                    audioCacheService.startDownload(getCurrentUrl(), false, false);
                else {
                    intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case CONTEXT_MENU_CANCEL_DOWNLOAD:
                if(audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentUrl());
                break;
            case CONTEXT_MENU_STOP:
                if(isServicePlaylist())
                    startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                break;
            case CONTEXT_MENU_REWIND:
                if(isServicePlaylist()) {
                    audioService.seekTo(0);
                    if(audioCacheService != null && playlist != null) {
                        AudioItem playlistItem = playlist.getCurrentItem();
                        if(playlistItem != null)
                            audioCacheService.setPosition(playlistItem.getUri(), 0);
                    }
                    if(getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case CONTEXT_MENU_PLAY:
                startPlayback(playbackMode);
                break;
            case CONTEXT_MENU_PAUSE:
                // Checked again here, even though pausePlayback repeats the same test.
                if(isCurrentTrackActive())
                    pausePlayback();
                break;
            case CONTEXT_MENU_DELETE:
                if(audioCacheService != null)
                    audioCacheService.deleteFromCache(getCurrentUrl());
                else {
                    intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            default:
                processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            // Dialog id 0 is the about dialog; other ids go to the superclass.
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loads the playlist and track, reads the play mode, binds both services once, registers
        // the three receivers once, then syncs the seek bar and buttons.
        LifecycleHelper.onStart(this);

        if(playlist == null) {
            playlist = Podcast14625_PlaylistManager.getPlaylist();
            playlist = Podcast14625_PlaylistManager.getPlaylist();
        }
        if(playlist != null) {
            // A track already chosen wins over the intent. The intent's TRACK_INDEX is used only
            // while none is loaded.
            if(currentTrackIndex != -1)
                loadTrack(currentTrackIndex);
            else {
                Intent intent = getIntent();
                if(intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if(trackIndex != -1)
                        loadTrack(trackIndex);
                }
            }
        }

        // Playback mode
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        // The requested flag is set before bindService, so neither this method nor
        // startAudioService binds twice. onStop clears both flags.
        if(!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(), AudioService.class);
            audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if(!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // A null field means "not registered". onStop unregisters and nulls each receiver, so the
        // next onStart registers again.
        if(audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast14625_Episode$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentFilter);
        }

        if(fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new Podcast14625_Episode$FileDownloaderReceiver(this);
            if(fileDownloaderReceiver != null)
                registerReceiver(fileDownloaderReceiver, intentFilter);
        }

        if(cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast14625_Episode$AudioCacheServiceReceiver(this);
            if(cacheReceiver != null)
                registerReceiver(cacheReceiver, intentFilter);
        }

        // Without a bound audio service this only looks up the seek bar; the bound state is
        // applied when later broadcasts or calls arrive.
        syncPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Asks the cache to save its state to the cache file. A LOADED broadcast for the same file
        // name makes the cache receiver refresh menus.
        if(audioCacheService != null)
            audioCacheService.startSaving("Podcast14625_cache.dat");
        else {
            Intent saveIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            saveIntent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14625_cache.dat");
            startService(saveIntent);
        }

        // Unbinding also covers a bind still in progress. The fields are reset so the next onStart
        // binds again.
        if(audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }

        if(cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        // Receivers are unregistered so no broadcast touches this screen while it is stopped.
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if(cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cleared so the views are looked up again on the next start.
        statusText = null;
        seekBar = null;

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
    }

    /**
     * Static, so it applies to every instance of this screen.
     */
    private static boolean cacheEnabled = true;

    /**
     * Ids for context menu items, matched in onContextItemSelected; each value is distinct.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_STREAM = 14;
    private static final int CONTEXT_MENU_PLAY = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REWIND = 18;
    private static final int CONTEXT_MENU_DELETE = 19;

    /**
     * Service connection passed to bindService and unbindService for the audio service.
     */
    private ServiceConnection audioConnection = new AudioConnection(this);
    /**
     * Read by startAudioService and onStart to avoid a second bind; reset in onStop.
     */
    boolean audioBound;
    private boolean audioBindRequested;
    private Podcast14625_Episode$AudioServiceReceiver audioServiceReceiver;

    private ServiceConnection cacheConnection = new CacheConnection(this);
    boolean cacheBound;
    private boolean cacheBindRequested;
    private Podcast14625_Episode$AudioCacheServiceReceiver cacheReceiver;

    private PlayClickListener14625 playListener = new PlayClickListener14625(this);
    private PauseClickListener14625 pauseListener = new PauseClickListener14625(this);

    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * Download progress bar, looked up lazily by the receivers and kept here.
     */
    ProgressBar downloadProgress;

    private Podcast14625_Episode$FileDownloaderReceiver fileDownloaderReceiver;

    /**
     * Started by startTimeBlink and stopped by stopTimeBlink.
     */
    private RepeatingTask blinkTask = new RepeatingTask(new EpisodeBlinkRunnable14625(this));

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if(intent != null) {
            // The intent is replaced so later getIntent calls in onStart read the new TRACK_INDEX.
            // The playlist is swapped only if the manager returns one.
            setIntent(intent);
            Playlist newPlaylist = Podcast14625_PlaylistManager.getPlaylist();
            if(newPlaylist != null)
                playlist = newPlaylist;
            int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if(newTrackIndex != -1)
                loadTrack(newTrackIndex);
        }
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        // The blink task is stopped before the activity is torn down.
        if(blinkTask != null)
            blinkTask.stop();

        super.onDestroy();

        if(backgroundImage != null) {
            // Drawables are dropped so the background image is no longer held by the view.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        // Calls finish explicitly after LifecycleHelper runs, instead of the default back
        // handling.
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back as "Track" in onCreate.
        outState.putInt("Track", currentTrackIndex);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    Runnable positionUpdater = new Runnable() {
        // Each run copies a positive service position to the seek bar and time text. It reposts
        // itself after 1000 ms while the service is playing, and stops once playback stops or the
        // service is unbound.
        public void run() {
            if(audioService != null) {
                int currentPosition = audioService.getPosition();
                if(currentPosition > 0 && getSeekBar() != null) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                }
                if(audioService != null && audioService.isPlaying())
                    handler.postDelayed(this, 1000);
            }
        }
    };
}
