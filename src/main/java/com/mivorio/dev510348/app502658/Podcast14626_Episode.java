/*
 * An activity that shows one episode of a playlist: title, position in the list, date,
 * description, seek bar, play and pause buttons and a status line. Options and context menus offer
 * play, stream, download, cancel, delete, rewind and stop. In onStart it binds the audio service
 * (playback) and the audio cache service (downloads, per-file state and saved positions) and
 * registers three broadcast receivers; onStop undoes all of this. The receivers call back into the
 * package-visible fields and methods here. currentTrackIndex picks the playlist item, and
 * getCurrentUri derives from it the key used for every cache lookup. When the cache service is not
 * bound, actions fall back to start-service intents.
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

import java.util.Date;

public class Podcast14626_Episode extends SherlockActivity {

    /**
     * Shared by all instances and used only to resolve the action-bar icon by name.
     */
    private static ResourceHelper resourceHelper = new ResourceHelper();
    /**
     * Stays -1 until onCreate looks it up; a negative result makes the action bar show the app
     * name instead of an activity title.
     */
    int themeIndex = -1;
    private ImageView backgroundImage;
    Playlist playlist;
    /**
     * Set when a bind request is sent and cleared in onStop. onStart binds only when neither this
     * flag nor serviceBound is set, so a pending or live binding is not requested twice.
     */
    private boolean serviceBinding;
    boolean serviceBound;
    /**
     * Plays the same role as serviceBinding, for the cache service connection.
     */
    private boolean cacheServiceBinding;
    boolean cacheServiceBound;
    boolean blinkVisible;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * -1 means no track is shown yet. It changes only in showTrack and onCreate, and is saved
     * across recreation under the "Track" key.
     */
    int currentTrackIndex = -1;

    private Podcast14626_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast14626_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast14626_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    private boolean shareEnabled = false;
    /**
     * Static, so it applies to every instance; the context menu and onPrepareOptionsMenu hide
     * download entries while it is false.
     */
    private static boolean downloadEnabled = true;
    ProgressBar downloadProgressBar;
    /**
     * Replaced from the preferences on each onStart; the context menu's plain play entry uses it.
     */
    PlayMode playMode = PlayMode.STREAM;
    private MenuItem goToCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    private PlayClickListener2 playClickListener = new PlayClickListener2(this, (byte) 0);
    private PauseClickListener2 pauseClickListener = new PauseClickListener2(this, (byte) 0);
    private TextView statusTextView;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Created together with the activity, so it posts to the thread that built it; the cache
     * receiver uses it for its delayed runnable.
     */
    final Handler mainHandler = new Handler();

    private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(this);
    /**
     * Drives the blinking runnable. startProgressUpdates and stopProgressUpdates start and stop
     * it, and onDestroy stops it.
     */
    private RepeatingTask repeatingTask = new RepeatingTask(new EpisodeBlinkRunnable2(this));
    /**
     * updateSeekBar posts this on the seek bar one second ahead while the service is playing this
     * screen's track.
     */
    Runnable progressRunnable = new EpisodeProgressUpdater4(this);


    /**
     * Looks the seek bar up on first use and keeps it; returns null if the layout has none.
     * Callers test the result and then use the field.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Example: the cache reports STREAMING, so STREAMING is returned. If the cache reports NONE,
     * or no cache service is bound, defaultState is returned instead.
     */
    final CacheState getStateOrDefault(String fileName, CacheState defaultState) {
        CacheState result;
        if (audioCacheService != null) {
            result = audioCacheService.getItemState(fileName);
        } else {
            result = CacheState.NONE;
        }
        if (result == CacheState.NONE) {
            result = defaultState;
        }
        return result;
    }


    /**
     * Fills the views for the playlist item at trackIndex and brings the status, seek position,
     * duration, menus and buttons in line with both services. If there is no playlist or no item
     * at that index, nothing changes, not even currentTrackIndex.
     */
    void showTrack(int trackIndex) {
        if (playlist != null) {
            final AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                currentTrackIndex = trackIndex;
                String itemTitle = item.getTitle();
                String itemDescription = item.getDescription();
                String relativeTimeSpanString = "";

                // A parsed date becomes a relative span such as "5 min. ago", with minute
                // resolution and abbreviated forms. An unparseable date is shown raw, and an empty
                // or missing date hides the date view.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date itemDate = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if (itemDate != null) {
                        relativeTimeSpanString =
                                DateUtils.getRelativeTimeSpanString(
                                        itemDate.getTime(), now.getTime(),
                                        DateUtils.MINUTE_IN_MILLIS,
                                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        relativeTimeSpanString = item.getDate();
                    }
                }

                final TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(itemTitle);
                }
                TextView headerView = (TextView) findViewById(R.id.track_text);
                if (currentTrackIndex != -1 && playlist != null) {
                    // The index is zero-based and the header is one-based. Example: index 0 in a
                    // 12-item playlist passes 1 and 12 to the x_of_y format.
                    String title = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
                    if (headerView != null) {
                        headerView.setText(title);
                        headerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                }
                TextView dateText = (TextView) findViewById(R.id.date_text);
                if (relativeTimeSpanString != null && relativeTimeSpanString.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(relativeTimeSpanString);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }
                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (itemDescription != null) {
                        descriptionText.setText(itemDescription);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeaderText = (TextView) findViewById(R.id.artist_heading);
                View artistSeparator = (View) findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                String itemArtist = "";
                if (itemArtist.length() > 0) {
                    if (artistHeaderText != null) {
                        artistHeaderText.setVisibility(View.VISIBLE);
                    }
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(itemArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeaderText != null) {
                        artistHeaderText.setVisibility(View.GONE);
                    }
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // The status comes from the cache first; a saved position above 0 then moves the
                // seek bar and the current-time label.
                updateStatusFor(item.getUri());
                restoreSeekPosition(item.getUri());

                // The duration is in seconds and the seek bar works in milliseconds, so 95 s gives
                // a max of 95000. A duration of 0 leaves the previous total and max as they are.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000); // seconds to milliseconds
                    }
                }

                updateGoToItem();
                updateCacheMenuItems();

                // Matches the state handling in the audio receiver's STATE_CHANGED branch, but
                // reads the state from the bound service, so the screen is right as soon as the
                // track changes, without waiting for a broadcast.
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlaybackState state = audioService.getState();
                    if (state == PlaybackState.Playing) {
                        updateSeekBar();
                        startProgressUpdates();
                        setStatus(getStateOrDefault(getCurrentUri(), CacheState.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        stopProgressUpdates();
                        setStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetProgress();
                        startProgressUpdates();
                        setStatus(getStateOrDefault(getCurrentUri(), CacheState.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        startProgressUpdates(); // for blinking text
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(currentTrackIndex);
                            if (currentItem != null) {
                                if (currentItem.isDownloadable()) {
                                    boolean isCached = false;
                                    if (audioCacheService != null) {
                                        isCached = audioCacheService.isPinned(currentItem.getUri());
                                    }
                                    if (!isCached) {
                                        showStatus(getString(R.string.buffering));
                                    }
                                }
                            }
                        }
                    }
                }

                String actionBarAnalyticsTitle = "Podcast (" + ActionBarHelper.getActivityTitle(this, themeIndex) + ")";
            }
        }
    }


    /**
     * startService is called first so playback does not depend on this binding. It binds only when
     * not already bound; if already bound, the seek bar is refreshed at once instead.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Skips ids the menu already holds, so calling it twice for the same entry adds no duplicate.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        boolean exists = menu.findItem(id) != null;
        if (!exists) {
            menu.add(ContextMenu.NONE, id, 0, titleId);
        }
    }

    /**
     * STOPPED and READY clear the status text; every other state shows its own label. The view is
     * looked up on first use and skipped if it is missing.
     */
    void setStatus(CacheState status) {
        if (statusTextView == null) {
            statusTextView = (TextView) findViewById(R.id.status_text);
        }
        if (statusTextView != null) {
            boolean clearText = (status == CacheState.STOPPED || status == CacheState.READY);
            statusTextView.setText(clearText ? "" : status.getLabel(this));
        }
    }

    /**
     * Plays the current track by a path chosen from the item's kind and cache state. Assets and
     * live streams play directly. A downloadable item plays from the cache if pinned, streams if
     * mode is STREAM, and otherwise starts a download when canStartDownload allows it. With no
     * playlist or an invalid index, it does nothing.
     */
    void playWithMode(PlayMode mode) {
        if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            if (audioService != null) {
                // The bound service is handed this playlist and activated before any play intent
                // is sent; the intent itself carries only the track index.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                if (item.isAsset() || item.getSource().isLiveStream()) {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    // The seek bar's position in milliseconds becomes SEEK_TO and is also stored
                    // in the cache, so playback and any later resume start from the same point.
                    int seekTo = getSeekPosition();
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(item.getUri(), seekTo);
                    }

                    setStatus(CacheState.PLAYING);
                    startAudioService(intent);
                } else if (item.isAsset()) {
                    // skip it as it can't be played
                } else if (item.isDownloadable()) {
                    if (audioCacheService != null) {
                        if (audioCacheService.isPinned(item.getUri())) {
                            // Play from cache
                            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
                            audioCacheService.setPosition(item.getUri(), seekTo);
                            // Playing from the cache shows STREAMING only if the service is
                            // already streaming this same file; otherwise it shows PLAYING.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
                                    && audioService.isStreaming()) {
                                setStatus(CacheState.STREAMING);
                            } else {
                                setStatus(CacheState.PLAYING);
                            }
                            startAudioService(intent);
                        } else if (mode == PlayMode.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrackIndex);
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
                            audioCacheService.setPosition(item.getUri(), seekTo);
                            // Streaming shows PLAYING when the service is already playing this
                            // file from local storage; otherwise it shows STREAMING.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
                                    && audioService.isPlayingLocal()) {
                                setStatus(CacheState.PLAYING);
                            } else {
                                setStatus(CacheState.STREAMING);
                            }
                            startAudioService(intent);
                        } else if (canStartDownload(item.getUri())) {
                            String fileName = item.getUri();
                            if (fileName != null && fileName.length() > 0) {
                                if (StorageChecker.isExternalStorageAvailable()) {
                                    audioCacheService.setPosition(item.getUri(), getSeekPosition());
                                    if (!audioCacheService.startDownload(fileName, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible, and a tap anywhere on the buttons area
     * runs the matching listener.
     */
    void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false when no cache service is bound. Otherwise every state except QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING allows a new download, for example NONE, CANCELLED or
     * ERROR.
     */
    private boolean canStartDownload(String mediaPath) {
        boolean result = false;
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getItemState(mediaPath);
            result = state != CacheState.QUEUED && state != CacheState.DOWNLOADING
                    && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
        }
        return result;
    }

    /**
     * True whenever the service holds the same playlist, whatever track or state it is in.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * True for both QUEUED and DOWNLOADING, so the context menu offers cancel before the transfer
     * has begun.
     */
    private boolean isDownloading(String mediaPath) {
        boolean result = false;
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getItemState(mediaPath);
            result = state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
        }
        return result;
    }

    /**
     * Narrower than isPlaylistPlaying: the service's track index must also equal the one on
     * screen.
     */
    private boolean isCurrentTrackActive() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getTrackIndex() == currentTrackIndex;
    }

    /**
     * Null and empty names never match, so callers need no separate null check.
     */
    final boolean isCurrentFile(String mediaPath) {
        return mediaPath != null && mediaPath.length() > 0 && mediaPath.equals(getCurrentUri());
    }

    /**
     * Pauses only when the service is on this playlist and this track. PAUSED is stored in the
     * cache before the PAUSE intent is sent.
     */
    final void pausePlayback() {
        boolean canPause = false;
        if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                if (audioService.getTrackIndex() == currentTrackIndex) {
                    canPause = true;
                }
            }
        }
        if (canPause) {
            if (audioCacheService != null) {
                audioCacheService.putState(getCurrentUri(), CacheState.PAUSED);
            }
            startService(new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(),
                    AudioService.class));
        }
    }

    final void showStatus(String statusString) {
        if (statusTextView == null) {
            statusTextView = (TextView) findViewById(R.id.status_text);
        }
        if (statusTextView != null) {
            statusTextView.setText(statusString);
        }
    }

    /**
     * Returns 0 when the layout has no seek bar, so play requests then start from the beginning.
     */
    private int getSeekPosition() {
        int result = 0;
        if (getSeekBar() != null) {
            result = seekBar.getProgress();
        }
        return result;
    }


    /**
     * Does nothing without a cache service, so the status text keeps its current value.
     */
    final void updateStatusFor(String fileName) {
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getItemState(fileName);
            setStatus(state);
        }
    }

    /**
     * Returns the empty string when there is no playlist; otherwise it returns the URI of the item
     * at currentTrackIndex, the key for every cache lookup.
     */
    final String getCurrentUri() {
        return playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "";
    }

    /**
     * The cache's position value holds the file's last position in milliseconds. A value of 0 or
     * less leaves the seek bar as it is.
     */
    final void restoreSeekPosition(String fileName) {
        if (audioCacheService != null) {
            int resumePosition = audioCacheService.getPosition(fileName);
            if (resumePosition > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(resumePosition);
                    setCurrentTime(TimeFormatter.formatMillis(resumePosition));
                }
            }
        }
    }


    /**
     * Does nothing before the options menu exists. The entry is shown while the service plays this
     * playlist and the playlist's current index differs from the shown one; the menu is
     * invalidated only when visibility changes.
     */
    final void updateGoToItem() {
        boolean wasVisible = false;
        boolean visible = false;
        if (goToCurrentTrackItem != null) {
            wasVisible = goToCurrentTrackItem.isVisible();
            visible = audioService != null && currentTrackIndex != -1 && isPlaylistPlaying() &&
                    playlist != null && playlist.getCurrentIndex() != currentTrackIndex;
            if (wasVisible != visible) {
                goToCurrentTrackItem.setVisible(visible);
                invalidateOptionsMenu();  // only if visibility changed
            }
        }
    }


    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Download and cancel are visible only for downloadable items that are not pinned; delete is
     * visible only for pinned ones. Without a cache service or playlist, all three are hidden. The
     * menu is invalidated only if at least one item changed.
     */
    final void updateCacheMenuItems() {
        boolean needsRefresh = false;
        if (audioCacheService != null && playlist != null) {
            String filePath = getCurrentUri();
            AudioItem currentItem = playlist.getItem(currentTrackIndex);

            // Download and cancel apply only to downloadable items that are not cached yet.
            boolean itemIsCacheable =  (currentItem != null && currentItem.isDownloadable());
            itemIsCacheable = itemIsCacheable && !audioCacheService.isPinned(filePath);
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean newVisible =  itemIsCacheable && canStartDownload(filePath);
                if (visible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    needsRefresh = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Cancel appears here only for DOWNLOADING, not QUEUED, while onPrepareOptionsMenu
                // uses isDownloading, which also accepts QUEUED.
                boolean newVisible =  itemIsCacheable &&
                        (audioCacheService != null && audioCacheService.getItemState(filePath) == CacheState.DOWNLOADING);
                if (visible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    needsRefresh = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean newVisible = currentItem != null && currentItem.isDownloadable() && audioCacheService.isPinned(getCurrentUri());
                if (visible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    needsRefresh = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                needsRefresh = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                needsRefresh = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                needsRefresh = true;
            }
        }

        if (needsRefresh) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Puts the seek bar at 0 and the current-time label at "0:00".
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }


    /**
     * Looks the seek bar up again on every call, and does nothing without a bound audio service.
     * When the service is prepared on this track, max and progress come from the service;
     * otherwise the saved cache position for the shown item is shown. While playing, it schedules
     * progressRunnable one second ahead, then attaches the seek listener and syncs the buttons.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // Update seekbar current time
            boolean isMyTrack = false;
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex) {
                isMyTrack = true;
            }
            if (audioService.isPrepared() && isMyTrack) {
                seekBar.setMax(audioService.getDuration());
                int progress = audioService.getPosition();
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatMillis(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                AudioItem currentItem = null;
                if (playlist != null) {
                    currentItem = playlist.getItem(currentTrackIndex);
                }
                if (audioCacheService != null && currentItem != null) {
                    int stoppedPosition = audioCacheService.getPosition(currentItem.getUri());
                    if (stoppedPosition > 0) {
                        seekBar.setProgress(stoppedPosition);
                        setCurrentTime(TimeFormatter.formatMillis(stoppedPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            seekBar.setOnSeekBarChangeListener(new SeekListener(this));
            updatePlayPauseButtons(audioService.isPlaying() && isMyTrack);
        }

    }


    /**
     * Halts the repeating task that drives the blinking text.
     */
    final void stopProgressUpdates() {
        if (repeatingTask != null) {
            repeatingTask.stop();
        }
    }


    /**
     * Requires currentTimeView to have been found already by setCurrentTime; until then it does
     * nothing.
     */
    final void startProgressUpdates() {
        if (repeatingTask != null) {
            if (currentTimeView != null) {

                repeatingTask.start();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        finish();
    }

    /**
     * The ids 11 to 19 match those added in onCreateContextMenu. When the cache service is not
     * bound, download and delete fall back to intents, and the AUTOPLAY extra matches
     * startDownload's third argument.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 11: { // download and play
                if (audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentUri(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;
            }
            case 12: { // download
                if (audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case 13: { // cancel download
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;
            }
            case 19: { // delete
                if (audioCacheService != null) {
                    audioCacheService.deleteFromCache(getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;
            }
            // Resets the saved position of the playlist's running item, but resets the seek bar
            // only when that item is the track on screen.
            case 18: { // rewind
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setPosition(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case 16: { // pause
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;
            }
            case 17: { // stop
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(),
                            AudioService.class));
                }
                break;
            }
            case 15: { // play
                playWithMode(playMode);
                break;
            }
            case 14: { // stream
                playWithMode(PlayMode.STREAM);
                break;
            }
            default:
                handled = super.onContextItemSelected(item);
        }

        return handled;

    }

    /**
     * Sets the layout, status colour, button listeners and context menus, action bar and
     * background. A saved track index is read back from the "Track" key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast14626);

        final TextView statusTextView = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null) {
            try {
                // If the colour cannot be parsed, the text keeps its default colour.
                statusTextView.setTextColor(ColorParser.parseHexColor("#ffffff"));
            } catch (IllegalArgumentException ex) {
                // keep the default text color
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }


        // The theme id is looked up once per instance; a negative result makes the action bar show
        // the app name.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14626");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, resourceHelper.getResourceId(this, "button_grid"));
            if (themeIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeIndex));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, this.getResources(), R.drawable.podcast14626_background_image);
        }


        if (savedInstanceState != null) {
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            }
        }

        if (playlist != null && currentTrackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast14626_PlaylistManager.getPlaylist();
                showTrack(trackIndex);
            }
        }

        LifecycleHelper.onCreate(this);

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    /**
     * Builds entries from cache and playback state. For a downloadable item that is not pinned:
     * download entries if allowed, cancel while queued or downloading, stream unless busy, and
     * pause or stop when this track is active. Any other item gets play unless this track is
     * already playing. Rewind appears once the bar is past 0, and delete when the file is pinned.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCacheService != null && playlist != null) {
                AudioItem currentItem = playlist.getItem(currentTrackIndex);
                if (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isPinned(getCurrentUri())) {
                    if (downloadEnabled && canStartDownload(getCurrentUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isDownloading(getCurrentUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    String fileName = getCurrentUri();
                    boolean canPlay = false;
                    if (audioCacheService != null) {
                        CacheState state = audioCacheService.getItemState(fileName);
                        // Stream is offered only when the item is not already streaming,
                        // downloading, downloaded, playing or paused.
                        canPlay = state != CacheState.STREAMING &&
                                state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED &&
                                state != CacheState.PLAYING && state != CacheState.PAUSED;
                    }

                    if (canPlay) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }

                } else if (audioService != null) {
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }

                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                if (audioCacheService.isPinned(getCurrentUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }

            }
        }
    }

    /**
     * Id 0 is the About dialog; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            case 0: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Keeps references to the go-to, download, cancel and delete items for later visibility
     * updates. The share entry is set up only while shareEnabled is true; otherwise it is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    String itemText = "";
                    String appTitle = getTitle().toString();

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(currentTrackIndex);
                        if (item != null) {
                            String title = item.getTitle();
                            String author = item.getArtist();
                            String productName = item.getAlbum();
                            String releaseDate = item.getDate();
                            boolean haveAuthor = (author != null && author.length() > 0);
                            boolean haveProductName = (productName != null && productName.length() > 0);
                            boolean haveReleaseDate = (releaseDate != null && releaseDate.length() > 0);
                            // Example: with author, album and date, the title becomes "Title
                            // (Author, Album, date)"; with only a date, "Title (date)". A date
                            // that fails to parse is left out, but the parentheses stay.
                            if (haveAuthor || haveProductName || haveReleaseDate) {
                                title += " (";
                                if (haveAuthor) {
                                    title += author;
                                    if (haveProductName) {
                                        title += ", " + productName;
                                    }
                                    if (haveReleaseDate) {
                                        Date date = DateParser.parse(releaseDate);
                                        if (date != null) {
                                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (haveProductName) {
                                    title += productName;
                                    if (haveReleaseDate) {
                                        Date date = DateParser.parse(releaseDate);
                                        if (date != null) {
                                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (haveReleaseDate) {
                                    Date date = DateParser.parse(releaseDate);
                                    if (date != null) {
                                        title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE |
                                                DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                title += ")";
                            }
                            // The shared text is the title followed by the item's URI; with no
                            // playlist, it is the activity title.
                            itemText = title + " " + item.getUri();
                        }
                    } else {
                        itemText = appTitle;
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, itemText));
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Stops the repeating task and drops the background drawables so the image is released along
     * with the activity.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        if (repeatingTask != null) {
            repeatingTask.stop();
        }
        super.onDestroy();
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }


    /**
     * Replaces the playlist only if the manager returns one, and switches track only if
     * TRACK_INDEX is given; otherwise the current track stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist replacementList = Podcast14626_PlaylistManager.getPlaylist();
            if (replacementList != null) {
                playlist = replacementList;
            }

            int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (newTrackIndex != -1) {
                showTrack(newTrackIndex);
            }
        }
    }

    /**
     * Mirrors the matching context-menu actions. Ids not handled here go to ActionBarHelper first
     * and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(),
                            AudioService.class));
                }
                break;
            }
            case R.id.preferences: {
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }
            case R.id.download: {
                if (audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;
            }
            case R.id.delete: {
                if (audioCacheService != null) {
                    audioCacheService.deleteFromCache(getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;
            }
            case R.id.rewind: {
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setPosition(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            // Jumps to the playlist's running index; -1 means nothing is running, and a toast says
            // so.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int currentRunningTrack = playlist.getCurrentIndex();
                    if (currentRunningTrack != -1) {
                        showTrack(currentRunningTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                if (!ActionBarHelper.handleMenuItem(this, item)) {
                    handled = super.onOptionsItemSelected(item);
                }
        }

        return handled;
    }


    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Recomputed each time the menu is prepared. Cache items stay hidden while downloadEnabled
     * is false.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int runningIndex = playlist.getCurrentIndex();
                // Example: the playlist runs index 4 while the screen shows 2, so the item is
                // shown; once the screen shows 4, it is hidden.
                boolean showGotoItem = samePlaylist && runningIndex != -1 && runningIndex != currentTrackIndex;
                goToCurrentTrackItem.setVisible(showGotoItem);
            } else {
                goToCurrentTrackItem.setVisible(false);
            }
        }
        boolean canDownload = false;
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String filePath = getCurrentUri();
            AudioItem currentItem = playlist.getItem(currentTrackIndex);
            canDownload = (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isPinned(filePath));

            if (downloadItem != null) {
                downloadItem.setVisible(canDownload && canStartDownload(filePath));
            }
            if (cancelDownloadItem != null) {
                // Here cancel follows isDownloading, so it is also shown for a queued download.
                cancelDownloadItem.setVisible(canDownload && isDownloading(filePath));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isPinned(filePath));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This index is read back in onCreate to show the same track after recreation.
        outState.putInt("Track", currentTrackIndex);
    }

    /**
     * Runs in this order: load the playlist, show the saved index or else the intent's
     * TRACK_INDEX, read the play mode, bind both services, register the receivers, then update the
     * seek bar. The receivers are null after onStop, so each start creates and registers a fresh
     * set.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);


        if (this.playlist == null) {
            playlist = Podcast14626_PlaylistManager.getPlaylist();
            playlist = Podcast14626_PlaylistManager.getPlaylist();
        }

        if (playlist != null) {
            if (currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            } else {

                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }

        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // The flag is set before bindService, so a second onStart during a pending bind sends no
        // new request.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast14626_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast14626_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast14626_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        updateSeekBar();
    }


    /**
     * Asks the cache service to save its state to the cache file, by direct call or by intent. It
     * then unbinds both services, clears their references, unregisters the receivers and drops two
     * cached views, so the next onStart rebinds and re-registers everything.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (audioCacheService != null) {
            audioCacheService.startSaving("Podcast14626_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14626_cache.dat");
            startService(intent);
        }

        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // These two views are looked up again the next time they are needed.
        statusTextView = null;
        seekBar = null;

        LifecycleHelper.onStop(this);

    }

}
