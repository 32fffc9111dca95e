/*
 * Episode screen for one track of the current podcast playlist. showTrack fills in the title,
 * date, description and track position, then syncs the status, seek bar and play/pause buttons
 * with the bound services. onStart fetches the playlist, binds AudioService and AudioCacheService,
 * and registers three broadcast receivers. onStop saves the cache, unbinds, unregisters and drops
 * cached views, so audioService and cacheService can be null and every use checks them.
 * trackIndex, playlist and the two service references are shared with the receivers, click
 * listeners and menus. startPlayback streams, plays from the cache, or starts a download,
 * depending on item kind, cache state and play mode.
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

public class Podcast14643_Episode extends SherlockActivity {
    
	/**
	 * Adds a context menu entry in group 0 at order 0. Its id is the value that
	 * onContextItemSelected switches on, 11 to 19.
	 */
	private static void addMenuItem(final ContextMenu menu, final int itemId, final int itemText) {
        // Make sure there isn't an item with the same ID.
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, itemText);
        }
    }
	
	/**
	 * Static and shared across instances. onCreate uses it to resolve the action bar style
	 * resource by name.
	 */
	private static ResourceHelper themeHelper = new ResourceHelper();
	
	/**
	 * Static and only read in this class. It gates the download entries of the context menu and
	 * the download-related option items in onPrepareOptionsMenu.
	 */
	private static boolean downloadsEnabled = true;
	
	/**
	 * Looks the seek bar up on first use and caches it in seekBar. onStop clears the field, so it
	 * is looked up again after a restart. Callers use the field directly once this returns
	 * non-null.
	 */
	final SeekBar getSeekBar() {
	    if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
	    return seekBar;
	}
	
	/**
	 * Returns the cache's state for the file, unless that state is NONE or the cache is unbound;
	 * then defaultStatus is returned. For example, a DOWNLOADED file that starts playing keeps
	 * showing DOWNLOADED.
	 */
	final CacheState resolveStatus(String fileName, CacheState defaultStatus) {
        CacheState curStatus = cacheService != null ? cacheService.getItemState(fileName) : CacheState.NONE;
        if (curStatus == CacheState.NONE) {
            curStatus = defaultStatus;
        }
        return curStatus;
    }
	
	/**
	 * Makes the given track the shown track. It does nothing without a playlist or without an item
	 * at that index. Otherwise trackIndex is updated first, because getCurrentFile, the menu
	 * updates and the receivers all read it. Then the text views are filled, the saved position
	 * and the duration are applied, and the audio service's state is mirrored the same way
	 * AudioServiceReceiver handles STATE_CHANGED.
	 */
	void showTrack(int track) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(track);
            if (item != null) {
                trackIndex = track;

                String title = item.getTitle();
                String description = item.getDescription();
                String date = null;
                // The publication date is shown relative to now, abbreviated, with minute
                // resolution. A date string that DateParser cannot parse is shown as it is.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date publishedDate = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if (publishedDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(publishedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = item.getDate();
                    }
                }

                TextView titleText = (TextView)findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                
        		TextView trackText = (TextView)findViewById(R.id.track_text);
        		// The track position is 1-based: trackIndex 0 in a 12-item playlist formats x_of_y
        		// with 1 and 12.
        		if (trackIndex != -1 && playlist != null) {
        			String trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
        			if (trackText != null) {
        				trackText.setText(trackString);
        				trackText.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (trackText != null) {
        				trackText.setVisibility(View.GONE);
        			}
        		}
        		TextView dateText = (TextView)findViewById(R.id.date_text);
                // An empty or missing date hides the date view instead of showing a blank line.
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }
                TextView descriptionText = (TextView)findViewById(R.id.description_text);
                if (descriptionText != null) {
                    // A null description shows the no_description text, so the view never keeps
                    // the previous track's description.
                    if (description != null) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }
                TextView artistTitle = (TextView)findViewById(R.id.artist_heading);
                View artistTitleLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                
                String artist = "";
                if (artist != null && artist.length() > 0) {
                    if (artistTitle != null) {
                        artistTitle.setVisibility(View.VISIBLE);
                    }
                    if (artistTitleLine != null) {
                        artistTitleLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistTitle != null) {
                        artistTitle.setVisibility(View.GONE);
                    }
                    if (artistTitleLine != null) {
                        artistTitleLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                
                // The status comes from the cache state, and updateProgressFor restores the saved
                // position for the new track's URI.
                refreshStatus(item.getUri());
                updateProgressFor(item.getUri());
                
                // The item duration is in seconds (formatSeconds), while the seek bar works in
                // milliseconds, so 1800 s gives a max of 1800000. A duration of 0 keeps the
                // previous max and total time.
                if (item.getDuration() > 0) {
                    int total = item.getDuration();
                    setTotalTime(TimeFormatter.formatSeconds(total));
                    if (getSeekBar() != null) {
                        seekBar.setMax(total * 1000);
                    }
                }
                
                // Both menu updates run after trackIndex has changed, so visibility is computed
                // for the new track.
                updateGotoMenuItem();
                updateMenuItems();
                
                // Same per-state handling as AudioServiceReceiver's STATE_CHANGED, but read
                // directly from the bound service instead of from a broadcast.
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlaybackState playerState = audioService.getState();
                    if (playerState == PlaybackState.Playing) {
                        updateSeekBar();
                        startBlinking();
                        showStatus(resolveStatus(getCurrentFile(), CacheState.PLAYING));
                    } else if (playerState == PlaybackState.Paused) {
                        stopBlinking();
                        showStatus(CacheState.PAUSED);
                    } else if (playerState == PlaybackState.Stopped) {
                        resetProgress();
                        startBlinking();
                        showStatus(resolveStatus(getCurrentFile(), CacheState.STOPPED));
                    } else if (playerState == PlaybackState.Preparing) {    
                        startBlinking();
                        if (playlist != null) {
                            AudioItem albumSong = playlist.getItem(trackIndex);
                            if (albumSong != null) {
                                boolean download = albumSong.isDownloadable();
                                if (download) {
                                    if (cacheService == null
                                        || !cacheService.isPinned(albumSong.getUri())) {
                                        setStatusText(getString(R.string.buffering));
                                    }
                                }
                            }
                        }
                    }
                }
                
                String currentTrack = "Podcast";
                String themeTrack = ActionBarHelper.getActivityTitle(this, themeId);
                String event = currentTrack + " (" + themeTrack + ")";
            }
        }
    }
	
    /**
     * Starts the service with the intent, then binds with that same intent unless already bound.
     * Setting audioBindPending lets onStop unbind even before the connection arrives. When the
     * service is already bound, only the seek bar is refreshed.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }
	
	boolean blinkVisible;
	
	/**
	 * STOPPED and READY clear the status line; every other state shows its CacheState label. The
	 * view is looked up lazily, as in setStatusText, because onStop clears statusText.
	 */
	void showStatus(CacheState status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheState.STOPPED
                || status == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(Podcast14643_Episode.this));
            }
        }
    }
	
	/**
	 * themeId stays -1 until onCreate resolves it, and a negative result makes the app name the
	 * title. A trackIndex of -1 means no track is shown yet; the value is saved under "Track". A
	 * null playlist makes most actions return early.
	 */
	int themeId = -1;
	int trackIndex = -1;
	Playlist playlist;
	private boolean shareEnabled = false;
	
	/**
	 * Null whenever the matching service is not bound; onStop clears both. Because bindService
	 * connects asynchronously, every use checks for null.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * The cache receiver posts its delayed status update on this handler.
	 */
	final Handler handler = new Handler();
	
	/**
	 * The pending flags are set as soon as bindService is called. This stops onStart from binding
	 * twice and lets onStop unbind before a connection has arrived. onStop clears all four flags.
	 */
	boolean audioBound;
	private boolean audioBindPending;
	boolean cacheBound;
	private boolean cacheBindPending;
	
	/**
	 * Each receiver is non-null only between its registration in onStart and its unregistration in
	 * onStop.
	 */
	private Podcast14643_Episode$AudioServiceReceiver audioReceiver;
	private Podcast14643_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast14643_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Taken from the inflated options menu in onCreateOptionsMenu. They stay null until the menu
	 * exists, so every update checks them.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Cached view lookups. onStop clears statusText and seekBar, and they are found again on
	 * demand.
	 */
	private TextView statusText;
	SeekBar seekBar;
	ProgressBar downloadProgress;
	private ImageView backgroundImage;
	
	// Posted to the seek bar to refresh the playback progress.
    Runnable progressUpdater = new ProgressUpdater3(this);
    
    /**
     * Starts as STREAM and is replaced in each onStart by the preferred mode from
     * PodcastPreferences. Only context item 15 passes it to startPlayback.
     */
    PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Starts the shown track and returns without effect unless the playlist has an item at
	 * trackIndex. The playlist is handed to a bound audio service first. Asset and live-stream
	 * items play at once, and FEED items do nothing. Downloadable items play if pinned, stream in
	 * STREAM mode, or otherwise start a download. Each play path sends PLAY with TRACK_INDEX,
	 * PLAYER_TYPE 2 and the seek bar position as SEEK_TO.
	 */
	void startPlayback(PlayMode playMode) {
        if (playlist == null) {
            return;
        }
        if (!playlist.isValidIndex(trackIndex)) {
            return;
        }
        if (audioService != null) {
            // The playlist is handed to the service before PLAY is sent, because TRACK_INDEX is an
            // index into this list.
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setActive(true);
        }
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
            if (item.isAsset() || item.getSource().isLiveStream()) {
                // These items are played right away, without the cache
                Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
                playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                // The seek bar position is sent as the start position. It is also stored as the
                // item's position in the cache, which updateProgressFor and updateSeekBar read
                // back as the saved position.
                int seekPos = getSeekProgress();
                playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPos);
                if (cacheService != null) {
                    cacheService.setPosition(item.getUri(), seekPos);
                }
                showStatus(CacheState.PLAYING);
                startAudioService(playIntent);
            } else if (item.getSource() == SourceType.FEED) {
                // Nothing is played for these items.
            } else if (item.isDownloadable()) {
                if (cacheService != null) {
                    // A pinned file gets the same PLAY intent. STREAMING is shown only if the
                    // service already holds this file and reports streaming.
                    if (cacheService.isPinned(item.getUri())) {
                        Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                        playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                        int seekPos = getSeekProgress();
                        playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPos);
                        cacheService.setPosition(item.getUri(), seekPos);
                        if (audioService != null
                            && isCurrentFile(audioService.getCurrentItem().getUri())
                            && audioService.isStreaming()) {
                            showStatus(CacheState.STREAMING);
                        } else {
                            showStatus(CacheState.PLAYING);
                        }
                        startAudioService(playIntent);
                    } else {
                        // Not pinned, STREAM mode: the file plays at once. The status shows
                        // STREAMING unless the service is already playing this file locally.
                        if (playMode == PlayMode.STREAM) {
                            Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null,
                                getApplicationContext(), AudioService.class);
                            playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                            int seekPos = getSeekProgress();
                            playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPos);
                            cacheService.setPosition(item.getUri(), seekPos);
                            if (audioService != null
                                && isCurrentFile(audioService.getCurrentItem().getUri())
                                && audioService.isPlayingLocal()) {
                                showStatus(CacheState.PLAYING);
                            } else {
                                showStatus(CacheState.STREAMING);
                            }
                            startAudioService(playIntent);
                        } else {
                            // Download first, then play
                            
                            if (!canDownload(item.getUri())) {
                                return;
                            }
                            
                            String fromUri = item.getUri();
                            if (fromUri == null || fromUri.length() == 0) {
                                return;
                            }
                            // The current seek position is stored before the download starts. This
                            // call passes true as the third startDownload argument, where the
                            // plain Download entries pass false.
                            if (StorageChecker.isExternalStorageAvailable()) {
                                cacheService.setPosition(item.getUri(), getSeekProgress());
                                if (!cacheService.startDownload(fromUri, false, true)) {
                                    Toast.makeText(Podcast14643_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(Podcast14643_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    // Without a bound cache service, a downloadable item cannot be played or
                    // downloaded from here.
                    Toast.makeText(Podcast14643_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
	
	private ImageButton pauseButton;
	private ImageButton playButton;
	private View buttonsView;
	
	/**
	 * Shared listeners. updatePlayPauseButtons swaps which one the buttons container uses.
	 */
	private PlayClickListener14643 playClickListener = new PlayClickListener14643(this, (byte) 0);
	private PauseClickListener14643 pauseClickListener = new PauseClickListener14643(this, (byte) 0);
	
	/**
	 * Each connection must be the same object in bindService and in the unbindService call in
	 * onStop.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
	
	/**
	 * Shows exactly one of Play and Pause. true hides Play, shows Pause and makes a tap on the
	 * container pause; false does the opposite.
	 */
	void updatePlayPauseButtons(boolean showPause) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            View.OnClickListener listener = showPause ? pauseClickListener : playClickListener;
            buttonsView.setOnClickListener(listener);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }
	
	/**
	 * True only with a bound cache and a file state other than QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. For example, NONE, CANCELLED or ERROR allow a new download. Always false while the
	 * cache is unbound.
	 */
	private boolean canDownload(String fileName) {
        boolean download = false;
        if (cacheService != null) {
            CacheState status = cacheService.getItemState(fileName);
            if (status != CacheState.QUEUED
                && status != CacheState.DOWNLOADING
                && status != CacheState.DOWNLOADED
                && status != CacheState.PLAYING) {
                download = true;
            }
        }
        return download;
    }
	
	/**
	 * True when the bound service holds this screen's playlist, whatever track it is on. The Stop
	 * and Rewind actions depend on it.
	 */
	private boolean isPlaylistActive() {
        return audioService != null
            && playlist != null
            && playlist.getId().equals(audioService.getPlaylistId());
    }
	
	/**
	 * Decides whether the context menu offers Cancel. False while the cache is unbound.
	 */
	private boolean isQueuedOrDownloading(String fileName) {
        boolean download = false;
        if (cacheService != null) {
            CacheState status = cacheService.getItemState(fileName);
            if (status == CacheState.QUEUED
                || status == CacheState.DOWNLOADING) {
                download = true;
            }
        }
        return download;
    }
	
	/**
	 * Static, with the activity passed in, so that both download receivers can call it. It looks
	 * up the progress bar if needed and hides it.
	 */
	static void resetDownloadProgressView(Podcast14643_Episode self) {
	    if (self.downloadProgress == null) {
	        self.downloadProgress = (ProgressBar)self.findViewById(R.id.download_progress);
	    }
	    if (self.downloadProgress != null) {
            self.downloadProgress.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Adds to isPlaylistActive the check that the service's track index is trackIndex. It does not
	 * check that anything is playing, so callers also test isPlaying or isPaused.
	 */
	private boolean isPlayingCurrentTrack() {
        return audioService != null
            && playlist != null
            && playlist.getId().equals(audioService.getPlaylistId())
            && audioService.getTrackIndex() == trackIndex;
    }
	
	/**
	 * Null and empty names never match, so an empty URI is never taken for the current file.
	 */
	final boolean isCurrentFile(String fileName) {
        return fileName != null
            && fileName.length() > 0
            && fileName.equals(getCurrentFile());
    }
	
	/**
	 * Pauses only when the service is on this playlist and this track. The cache records PAUSED
	 * for the file before the PAUSE action is sent.
	 */
	final void pausePlayback() {
        if (audioService != null) {
            if (playlist != null) {
                boolean shouldPause = playlist.getId().equals(audioService.getPlaylistId())
                    && audioService.getTrackIndex() == trackIndex;
                if (shouldPause) {
                    if (cacheService != null) {
                        cacheService.putState(getCurrentFile(), CacheState.PAUSED);
                    }
                    Intent pauseIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null,
                        getApplicationContext(), AudioService.class);
                    startService(pauseIntent);
                }
            }
        }
    }
	
	final void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }
	
	/**
	 * The seek bar position, or 0 without a seek bar. It is used as the start position for PLAY
	 * and is stored before a download.
	 */
	private int getSeekProgress() {
        int seekPos = 0;
        if (getSeekBar() != null) {
            seekPos = seekBar.getProgress();
        }
        return seekPos;
    }
	
	/**
	 * Does nothing while the cache is unbound, leaving the previous status text in place.
	 */
	final void refreshStatus(String fileName) {
        if (cacheService != null) {
            showStatus(cacheService.getItemState(fileName));
        }
    }
	
	/**
	 * URI of the shown track, or the empty string without a playlist. Precondition: with a
	 * playlist set, trackIndex must name an existing item, because the item is dereferenced
	 * directly.
	 */
	final String getCurrentFile() {
        return (playlist != null ? playlist.getItem(trackIndex).getUri() : "");
    }
	
	/**
	 * Restores the position saved as the file's position. Zero or less counts as none and leaves
	 * the seek bar alone.
	 */
	final void updateProgressFor(String fileName) {
        if (cacheService != null) {
            int seekPos = cacheService.getPosition(fileName);
            if (seekPos > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(seekPos);
                    String currentTime = TimeFormatter.formatMillis(seekPos);
                    setCurrentTime(currentTime);
                }
            }
        }
    }
	
	/**
	 * Goto is shown when the service is on this playlist but its current index is a different
	 * track, for example viewing track 2 while track 4 plays. The menu is invalidated only when
	 * visibility actually changes.
	 */
	final void updateGotoMenuItem() {
        if (gotoTrackItem != null) {
            boolean visible = gotoTrackItem.isVisible();
            boolean showMenuItem = false;
            if (audioService != null
                && trackIndex != -1
                && isPlaylistActive()
                && (playlist == null || playlist.getCurrentIndex() != trackIndex)) {
                    showMenuItem = true;
            }
            if (visible != showMenuItem) {
                gotoTrackItem.setVisible(showMenuItem);
                invalidateOptionsMenu();
            }
        }
    }
	
	TextView currentTimeText;
    private TextView totalTimeText;
	
	private void setTotalTime(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }
	
	/**
	 * Recomputes Download, Cancel and Delete visibility. Download needs a downloadable, unpinned
	 * file that canDownload accepts; Cancel needs the DOWNLOADING state; Delete needs a pinned
	 * file. Without a cache or a playlist, all three are hidden. invalidateOptionsMenu runs once,
	 * and only if some item changed.
	 */
	final void updateMenuItems() {
        boolean invalidateMenu = false;
        if (cacheService != null
            && playlist != null) {
            String currentFile = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            
            boolean canSave = item != null && item.isDownloadable() && !cacheService.isPinned(currentFile);
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean showMenuItem = canSave && canDownload(currentFile);
    
                if (visible != showMenuItem) {
                    downloadItem.setVisible(showMenuItem);
                    invalidateMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean showMenuItem = false;
                if (canSave
                    && cacheService != null
                    && cacheService.getItemState(currentFile) == CacheState.DOWNLOADING) {
                    showMenuItem = true;
                }
                if (visible != showMenuItem) {
                    cancelDownloadItem.setVisible(showMenuItem);
                    invalidateMenu = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean showMenuItem = item != null && item.isDownloadable()
                    && cacheService.isPinned(getCurrentFile());
                if (visible != showMenuItem) {
                    deleteItem.setVisible(showMenuItem);
                    invalidateMenu = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidateMenu = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidateMenu = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidateMenu = true;
            }
        }
        // Invalidating makes onPrepareOptionsMenu run again, which sets the same items from its
        // own rules.
        if (invalidateMenu) {
            invalidateOptionsMenu();
        }
    }
	
	final void setCurrentTime(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }
	
	/**
	 * Rewinds only the display. The service and the position stored in the cache are not touched.
	 */
	final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
	
	/**
	 * Always looks the seek bar up again and does nothing while the service is unbound. If the
	 * service is prepared on this playlist and track, max, position and total come from it in
	 * milliseconds, and while it plays progressUpdater is posted one second later. Otherwise the
	 * track's cached position is shown, or 0:00.
	 */
	final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean canUseService = playlist != null
                && playlist.getId().equals(audioService.getPlaylistId())
                && audioService.getTrackIndex() == trackIndex;
            
            if (audioService.isPrepared()
                && canUseService) {
                int maxValue = audioService.getDuration();
                seekBar.setMax(maxValue);
                int seekPos = audioService.getPosition();
                // A position of 0 or less shows 0:00 instead of leaving a stale value.
                if (seekPos > 0) {
                    seekBar.setProgress(seekPos);
                    String currentTime = TimeFormatter.formatMillis(seekPos);
                    setCurrentTime(currentTime);
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int totalTime = audioService.getDuration();
                if (totalTime > 0) {
                    String duration = TimeFormatter.formatMillis(totalTime);
                    setTotalTime(duration);
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
                }
            } else {
                // With no prepared service for this track, the position saved in the cache is
                // shown. It is the value that startPlayback and POSITION_CHANGED store.
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (cacheService != null && item != null) {
                    int seekPos = cacheService.getPosition(item.getUri());
                    if (seekPos > 0) {
                        seekBar.setProgress(seekPos);
                        String currentTime = TimeFormatter.formatMillis(seekPos);
                        setCurrentTime(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }                            
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            
            // A fresh EpisodeSeekListener2 is installed on each refresh.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener2(this));
            
            // Pause is shown only when the service is playing and is on this screen's track.
            boolean play = audioService.isPlaying()
                && canUseService; 
            updatePlayPauseButtons(play);
        }
    }
	
	/**
	 * Repeats VisibilityBlinkTask. stopBlinking and onDestroy stop it.
	 */
	private RepeatingTask blinker = new RepeatingTask(new VisibilityBlinkTask(this));
	
	final void stopBlinking() {
        RepeatingTask blinker = this.blinker;
        if (blinker != null) {
            blinker.stop();
        }
    }
	
	/**
	 * Does nothing until currentTimeText has been looked up, which setCurrentTime does. Only then
	 * is the blinker started and the time made visible.
	 */
	final void startBlinking() {
        RepeatingTask blinker = this.blinker;
        if (blinker != null && currentTimeText != null) {
            blinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * LifecycleHelper is notified before the activity finishes.
     */
    @Override
    public void onBackPressed() {
    	LifecycleHelper.onBackPressed(this);
    	finish();
    }
	
	/**
	 * Ids 11 to 19 are the ones added in onCreateContextMenu. Download and delete call the bound
	 * cache directly. When the cache is unbound they send the same request to AudioCacheService as
	 * an intent carrying FROM_URI, plus AUTOPLAY for downloads, so they still work before the
	 * binding completes.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
        case 11:
            // Download and play
            if (cacheService != null) {
                cacheService.startDownload(getCurrentFile(), false, true);
            } else {
                Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFile());
                downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                startService(downloadIntent);
            }
            return true;
            
        case 12:
            // Download
            if (cacheService != null) {
                cacheService.startDownload(getCurrentFile(), false, false);
            } else {
                Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFile());
                downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            return true;
            
        // Cancel does nothing while the cache is unbound; there is no intent fallback for it.
        case 13:
            // Cancel download
            if (cacheService != null) {
                String fromUri = getCurrentFile();
                cacheService.cancelDownload(fromUri);
            }
            return true;

        case 14:
            // Stream
            startPlayback(PlayMode.STREAM);
            return true;

        case 15:
            // Use preferred play mode
            startPlayback(playMode);
            return true;
            
        // Pause is applied only if the service is on this track; pausePlayback checks the same
        // condition again.
        case 16:
            // Pause
            if (isPlayingCurrentTrack()) {
                pausePlayback();
            }
            return true;
            
        case 17:
            // Stop
            if (isPlaylistActive()) {
                Intent stopIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null,
                    getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
            return true;
            
        case 18:
            // Reset position
            if (isPlaylistActive()) {
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    AudioItem currentSong = playlist.getCurrentItem();
                    if (currentSong != null) {
                        cacheService.setPosition(currentSong.getUri(), 0);
                    }
                }
                if (getSeekBar() != null && isPlayingCurrentTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            return true;
            
        case 19:
            // Delete
            if (cacheService != null) {
                cacheService.deleteFromCache(getCurrentFile());
            } else {
                Intent deleteIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFile());
                startService(deleteIntent);
            }
            return true;
        
        default:
            return super.onContextItemSelected(item);
        }
    }
    
    /**
     * Sets up the layout, the click listeners and context menu registration for Play, Pause and
     * the buttons container, the action bar title and the background image. trackIndex is restored
     * from the "Track" key; onStart fetches the playlist and shows the track.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.podcast_episode_podcast14643);
        
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            try {
                // If the color cannot be parsed, the parser's IllegalArgumentException is caught
                // and the layout's text color stays.
                statusText.setTextColor(ColorParser.parseHexColor("#ffffff"));
            } catch(IllegalArgumentException e) {
                // Failed to parse color
            }
        }
    	
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
	       	playButton.setOnClickListener(playClickListener);
	       	registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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
        
        if (themeId == -1) {
            // The theme id is looked up by the activity's name. A negative result makes the app
            // name the title.
            themeId = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14643");
        }
        
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            int style = themeHelper.getResourceId(this, "button_grid");
            ActionBarHelper.setupActionBar(bar, true, style);
            if (themeId >= 0) {
                String label = ActionBarHelper.getActivityTitle(this, themeId);
                ActionBarHelper.setTitle(bar, label);
            } else {
                ActionBarHelper.setTitle(bar, getString(R.string.app_name));
            }
        }
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14643_background_image);             
        }

        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing. The restored index is shown later by
            // onStart once the playlist is set.
            trackIndex = savedInstanceState.getInt("Track");
            
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        
        if (playlist != null && trackIndex == -1) {
            Intent startIntent = getIntent();
            if (startIntent != null) {
                int startTrack = startIntent.getIntExtra("TRACK_INDEX", -1);
                
                playlist = Podcast14643_PlaylistManager.getCurrentPlaylist();
                showTrack(startTrack);
            }
        }
        
        LifecycleHelper.onCreate(this);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    /**
     * Builds the long-press menu; without a bound cache and a playlist it has only the title. An
     * unpinned downloadable file gets Download, Cancel, Stream, Pause and Stop entries according
     * to its cache state. Any other item gets Play, which uses the preferred mode, plus Pause and
     * Stop when the service is on this track. Rewind appears when the seek bar is past 0, and
     * Delete when the file is pinned.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            
            // Only the items that apply to the current track are added.
            
            if (cacheService != null
                && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                boolean download = item != null && item.isDownloadable();
                if (download && !cacheService.isPinned(getCurrentFile())) {
                    if (downloadsEnabled) {
                        // Download entries need downloadsEnabled and a state that canDownload
                        // accepts.
                        if (canDownload(getCurrentFile())) {
                            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                            addMenuItem(menu, 12, R.string.audio_context_menu_download);
                        }
                    }
                    
                    if (isQueuedOrDownloading(getCurrentFile())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    
                    boolean canStream = false;
                    String fileName = getCurrentFile();
                    if (cacheService != null) {
                        CacheState status = cacheService.getItemState(fileName);
                        // Stream is offered only when the file is not streaming, downloading,
                        // downloaded, playing or paused, for example for NONE, QUEUED or ERROR.
                        canStream = status != CacheState.STREAMING
                            && status != CacheState.DOWNLOADING
                            && status != CacheState.DOWNLOADED
                            && status != CacheState.PLAYING
                            && status != CacheState.PAUSED;
                    }
                    
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    
                    // Pause needs the service on this track and playing. Stop also accepts the
                    // paused state.
                    if (isPlayingCurrentTrack()
                        && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack()
                        && (audioService.isPlaying()
                            || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrentTrack()
                        && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack()
                        && (audioService.isPlaying()
                            || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                
                // Rewind is offered only after playback has moved past 0.
                if (seekBar != null) {
                    if (seekBar.getProgress() > 0) {
                        addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                    }
                }
                
                if (cacheService != null
                    && cacheService.isPinned(getCurrentFile())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }
    
    /**
     * Dialog id 0 is the about dialog; other ids go to the platform.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    /**
     * Keeps references to the Goto, Download, Cancel and Delete items for later visibility
     * updates. When sharing is on, the share provider gets a text intent built from the track's
     * title, metadata and URI; when sharing is off, the share item is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (shareEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider share = (ShareActionProvider)shareItem.getActionProvider();
                if (share != null) {
                    share.setShareHistoryFileName("share_history.xml");
                
                    String title = "";
                    
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            title = item.getTitle();
                            
                            String artist = item.getArtist();
                            String album = item.getAlbum();
                            String pubDate = item.getDate();
                            
                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasAlbum = album != null && album.length() > 0;
                            boolean hasDate = pubDate != null && pubDate.length() > 0;
                            
                            if (hasArtist || hasAlbum || hasDate) {
                                title += " (";
                                if (hasArtist) {
                                    title += artist;
                                    if (hasAlbum) {
                                        title += ", " + album;
                                    }
                                    if (hasDate) {
                                        Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), 
                                                        DateUtils.FORMAT_SHOW_DATE
                                                            | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasAlbum) {
                                    title += album;
                                    if (hasDate) {
                                        Date date = DateParser.parse(pubDate);
                                        if (date != null) {
                                            title += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                            DateUtils.FORMAT_SHOW_DATE
                                                                | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                if (hasDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        title += DateUtils.formatDateTime(this, date.getTime(),
                                                            DateUtils.FORMAT_SHOW_DATE
                                                                | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                title += ")";
                            }
                            title += " ";
                            title += item.getUri();
                        }
                    } else {
                        title = getTitle().toString();
                    }
                    
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                    share.setShareIntent(intent);
                }
            }
        } else {
            // Sharing is disabled for this screen.
            menu.removeItem(R.id.share);
        }
        
        // Common menu items are added after the screen's own items, then the superclass decides
        // whether the menu is shown.
        ActionBarHelper.addCommonMenuItems(inflater, menu, true);
    	
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * The blinker is stopped before the superclass call. The background image drawables are
     * released afterwards.
     */
    @Override
    protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);
        if (blinker != null) {
            blinker.stop();
        }
    	super.onDestroy();
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * When the activity is reused, the new intent replaces getIntent and the current playlist is
     * taken if one exists. A TRACK_INDEX other than -1 is shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist currentPlaylist = Podcast14643_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }
            
            int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if (newTrack != -1) {
                showTrack(newTrack);
            }
        }
    }
    
    /**
     * Action bar counterparts of the context menu, keyed by R.id values instead of 11 to 19.
     * Unhandled ids go to ActionBarHelper first, then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.stop:
            // Stop
            if (isPlaylistActive()) {
                Intent stopIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null,
                    getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
            return true;
        case R.id.preferences:
            startActivity(new Intent(Podcast14643_Episode.this, PodcastPreferences.class));
            return true;
        case R.id.download:
            // Download
            if (cacheService != null) {
                cacheService.startDownload(getCurrentFile(), false, false);
            } else {
                Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFile());
                downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            return true;
        case R.id.cancel_download:
            // Cancel download
            if (cacheService != null) {
                String fromUri = getCurrentFile();
                cacheService.cancelDownload(fromUri);
            }
            return true;
        case R.id.goto_current_track:
            // Goto current track
            if (playlist != null) {
                int currentTrack = playlist.getCurrentIndex();
                // getCurrentIndex returns -1 when nothing is current, and that case shows a toast
                // instead of navigating.
                if (currentTrack != -1) {
                    showTrack(currentTrack);
                } else {
                    Toast.makeText(Podcast14643_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Podcast14643_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return true;
        case R.id.rewind:
            // Reset position
            if (isPlaylistActive()) {
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    AudioItem currentSong = playlist.getCurrentItem();
                    if (currentSong != null) {
                        cacheService.setPosition(currentSong.getUri(), 0);
                    }
                }
                if (getSeekBar() != null && isPlayingCurrentTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            return true;
        case R.id.delete:
            // Delete
            if (cacheService != null) {
                cacheService.deleteFromCache(getCurrentFile());
            } else {
                Intent deleteIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFile());
                startService(deleteIntent);
            }
            return true;
        default:
            if (ActionBarHelper.handleMenuItem(this, item)) {
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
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
     * Sets visibility every time the menu is shown, unlike the change-only updates of
     * updateMenuItems and updateGotoMenuItem. Goto needs the service on this playlist with a
     * different current track. Cancel here shows for QUEUED as well as DOWNLOADING. The download
     * items are hidden when downloads are disabled or the cache or playlist is missing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            boolean enabled = false;
            if (playlist != null && audioService != null) {
                if (playlist.getId().equals(audioService.getPlaylistId())) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1 && currentTrack != trackIndex) {
                        enabled = true;
                    }
                }
            }
            gotoTrackItem.setVisible(enabled);
        }
        
        if (downloadsEnabled && cacheService != null && playlist != null) {
            String currentFile = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            
            boolean canSave = item != null && item.isDownloadable() && !cacheService.isPinned(currentFile);
            if (downloadItem != null) {
                downloadItem.setVisible(canSave && canDownload(currentFile));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canSave && isQueuedOrDownloading(currentFile));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable()
                    && cacheService.isPinned(getCurrentFile()));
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
    
    /**
     * Only the track index is saved; onCreate reads it back under the same "Track" key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", trackIndex);
    }
    
    /**
     * Fetches the playlist if missing and shows trackIndex, or the launching intent's TRACK_INDEX
     * when none is set. It then reads the preferred play mode, binds each service once, registers
     * the three receivers and refreshes the seek bar. The seek bar refresh does nothing until
     * audioService is set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        if (playlist == null) {
            playlist = Podcast14643_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast14643_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent startIntent = getIntent();
                if (startIntent != null) {
                    int startTrack = startIntent.getIntExtra("TRACK_INDEX", -1);
                    if (startTrack != -1) {
                        showTrack(startTrack);
                    }
                }
            }
        }
        
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        
        // The pending flag stops a second bind while the first connection is outstanding. The bind
        // intent carries the same PLAYER_TYPE 2 as the PLAY intents.
        if (!audioBound && !audioBindPending) {
            audioBindPending = true;
            Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null,
                getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, 
                getApplicationContext(), AudioCacheService.class);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null, which pairs every
        // registration with the unregistration in onStop.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast14643_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }    
        }
        if (downloaderReceiver == null) {
            // The downloader filter also lists DOWNLOADED, which FileDownloaderReceiver does not
            // handle.
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new Podcast14643_Episode$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            // The cache filter covers every action AudioCacheServiceReceiver handles, including
            // LOADED for the saved cache file.
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast14643_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        
        updateSeekBar();
    }
    
    /**
     * Saves the cache under the name that AudioCacheServiceReceiver's LOADED branch matches,
     * directly or through an intent when the cache is unbound. Then it undoes onStart: it unbinds
     * both services even if only a bind was pending, unregisters the receivers and clears the
     * cached status and seek bar views, so the next onStart binds and registers again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // Save the cache
        if (cacheService != null) {
            cacheService.startSaving("Podcast14643_cache.dat");
        } else {
            Intent save = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(),
                AudioCacheService.class);
            save.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14643_cache.dat");
            startService(save);
        }

        // Unbinding is needed even while only pending, because bindService was already called. The
        // flags and the service reference are cleared together so that no code uses a service that
        // is no longer bound.
        if (audioBound || audioBindPending) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindPending = false;
            audioService = null;
        }
        if (cacheBound || cacheBindPending) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            cacheService = null;
        }
        
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        
        // These views are looked up again on next use, through getSeekBar, setStatusText and
        // showStatus.
        statusText = null;
        seekBar = null;
        
        LifecycleHelper.onStop(this);
    }
}
