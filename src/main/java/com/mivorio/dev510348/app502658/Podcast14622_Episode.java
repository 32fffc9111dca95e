/*
 * Shows one episode from the current podcast playlist and lets the user play, pause, stream,
 * download, cancel or delete it. onStart loads the playlist and track, requests bindings to the
 * audio and cache services and registers three broadcast receivers. onStop saves the cache to
 * CACHE_FILENAME, unbinds and unregisters, so audioService and cacheService are null after it
 * until new connections arrive. loadTrack fills the views from the selected AudioItem and then
 * syncs status, seek position, menus and play controls from whichever services are bound. The
 * receivers and playWithMode drive the rest of the screen through package-visible fields such as
 * currentTrack, playlist, audioService, cacheService and downloadProgress.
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

public class Podcast14622_Episode extends SherlockActivity
{
	/**
	 * -1 until onCreate fills it from ActionBarHelper.getThemeId; a value of 0 or more selects
	 * getActivityTitle for the title, a negative one falls back to app_name.
	 */
	int appId = -1;

	/**
	 * Static flag; when false, the context menu drops the two download entries and
	 * onPrepareOptionsMenu hides download, cancel and delete.
	 */
	private static boolean showDownloadOptions = true;

	/**
	 * Playlist index of the displayed episode, -1 when none. Only loadTrack (after it finds an
	 * item) and onCreate (from saved state) assign it, and onSaveInstanceState stores it under
	 * STATE_CURRENT_TRACK.
	 */
	int currentTrack = -1;
	
	private static final String STATE_CURRENT_TRACK = "Track";
	
	/**
	 * File name handed to the cache service when saving in onStop; AudioCacheServiceReceiver
	 * compares LOADED broadcasts against it.
	 */
	static final String CACHE_FILENAME = "Podcast14622_cache.dat";
	
	// Handle managing active resources
	
	private Podcast14622_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast14622_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast14622_Episode$AudioCacheServiceReceiver cacheReceiver;

	// Handle managing bound services

	AudioService audioService;
	boolean serviceBound;
	/**
	 * Marks a bindService call whose connection may not have reported yet. onStart skips binding
	 * when either flag is set, and onStop unbinds when either is set and then clears both.
	 */
	private boolean serviceBindRequested;

	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/**
	 * Same role as serviceBindRequested, for the cache service binding.
	 */
	private boolean cacheBindRequested;

	boolean blinkVisible;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean menuReady = false;
	Playlist playlist;

	// Play mode controls whether we're streaming or downloading and playing from SD card
	PlayMode playMode = PlayMode.STREAM;

	private static ResourceHelper themeHelper = new ResourceHelper();

	// Context menu item IDs
	private static final int MENU_PLAY_AND_DOWNLOAD = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	// Menu items
	private MenuItem goToTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// Handles posting actions onto the UI thread
	final Handler handler = new Handler();

	// UI controls

	ProgressBar downloadProgress;
	/**
	 * Cached lazily by getSeekBar and resetProgress, always re-found by setupSeekBar, and cleared
	 * in onStop together with statusText.
	 */
	SeekBar seekBar;
	private TextView statusText;
	TextView currentTimeText;
	private TextView totalTimeText;

	private ImageView backgroundImage;
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	// Click listeners for Play / Pause button
	private PlayClickListener14622 playClickListener = new PlayClickListener14622(Podcast14622_Episode.this);
	private PauseClickListener14622 pauseClickListener = new PauseClickListener14622(Podcast14622_Episode.this);

	// Service connections for the audio player and cache managers
	
	private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection2(Podcast14622_Episode.this);
	private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection2(Podcast14622_Episode.this);

	/**
	 * RepeatingTask around EpisodeBlinkRunnable; stopTicker starts it and startTicker stops it.
	 */
	private RepeatingTask blinkTask = new RepeatingTask(new EpisodeBlinkRunnable(Podcast14622_Episode.this));

	/**
	 * Posted on the seek bar one second after setupSeekBar finds the service playing this track.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable(Podcast14622_Episode.this);

	/**
	 * Finds the seek bar once and caches it in seekBar; callers check this result and then use the
	 * field directly.
	 */
	final SeekBar getSeekBar()
	{		
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		return seekBar;
	}

	/**
	 * Prefers the cache service's recorded state for the URI; NONE, or no bound cache service,
	 * yields defaultState. For example, resolveState(uri, STOPPED) returns DOWNLOADED when the
	 * cache reports DOWNLOADED, and STOPPED when it reports NONE.
	 */
	final CacheState resolveState(String uri, CacheState defaultState)
	{
		CacheState state;

      if (cacheService != null)
      {
         state = cacheService.getItemState(uri);
      }
      else
      {
         state = CacheState.NONE;
      }

		if (state == CacheState.NONE)
			state = defaultState;

		return state;
	}

	/**
	 * Switches the screen to the playlist entry at position. It returns with nothing changed when
	 * there is no playlist or no item there. Otherwise it records currentTrack, fills the title,
	 * track count, date and description views, then syncs cache status, saved seek position, total
	 * time and menus. If the audio service is bound, it also sets the play controls from the
	 * service's current state.
	 */
	void loadTrack(int position)
	{
		if (playlist == null)
			return;

		AudioItem item = playlist.getItem(position);

		if (item == null)
			return;

		currentTrack = position;

		String title = item.getTitle();
		String description = item.getDescription();

		String dateString = "";

		if (item.getDate() != null && item.getDate().length() > 0)
		{

			// A parsed date is shown relative to now at minute resolution with abbreviations; a
			// date that DateParser cannot parse is shown as the raw string.
			Date date = DateParser.parse(item.getDate());
			Date now = new Date();

			if (date != null)
			{

				dateString = android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
				android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE
				| android.text.format.DateUtils.FORMAT_ABBREV_MONTH).toString();

			}
			else
			{
				dateString = item.getDate();
			}
		}

		TextView titleText = (TextView) findViewById(R.id.title_text);		
		if (titleText != null)
			titleText.setText(title);

		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (currentTrack != -1 && playlist != null)
		{
			// The count is 1-based: currentTrack 0 in a 12-item playlist formats x_of_y with 1 and
			// 12.
			String trackString = getString(R.string.x_of_y, currentTrack + 1, playlist.size());

			if (trackText != null)
			{
				trackText.setText(trackString);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (trackText != null)
			{
				trackText.setVisibility(View.GONE);
			}
		}		

		TextView dateText = (TextView) findViewById(R.id.date_text);

		if (dateString != null && dateString.length() > 0)
		{
			if (dateText != null)
			{
				dateText.setText(dateString);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else
		{			
			if (dateText != null)
			{
				dateText.setVisibility(View.GONE);
			}
		}

		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null)
		{
			if (description != null)
			{
				descriptionText.setText(description);
			}
			else
			{
				descriptionText.setText(getString(R.string.no_description));
			}
		}
		
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		
		String artist = "";
		
		if (artist.length() > 0)
		{
			if (artistHeading != null)
				artistHeading.setVisibility(View.VISIBLE);
			
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			
			if (artistText != null)
			{
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (artistHeading != null)
				artistHeading.setVisibility(View.GONE);
			
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			
			if (artistText != null)
				artistText.setVisibility(View.GONE);
		}

		// Both calls read the cache service and are skipped while it is unbound, so a start before
		// binding leaves the status and position as they were.
		updateCacheStatus(item.getUri());
		restoreSeekPosition(item.getUri());

		// Durations are in seconds while the seek bar works in milliseconds, so a 300 s item gets
		// a max of 300000.
		if (item.getDuration() > 0)
		{
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

			if (getSeekBar() != null)
				seekBar.setMax(item.getDuration() * 1000);
		}

		updateGoToTrackItem();
		updateMenuItems();

		// Follows the same per-state steps as AudioServiceReceiver's STATE_CHANGED handling, so a
		// track opened during playback shows matching controls without waiting for a broadcast.
		if (audioService != null)
		{
			boolean playing = audioService.isPlaying();

			setPlayPauseVisible(playing);

			PlaybackState state = audioService.getState();

			if (state == PlaybackState.Playing)
			{
				setupSeekBar();
				startTicker();
				showStatus(resolveState(getCurrentUrl(), CacheState.PLAYING));
			}
			else if (state == PlaybackState.Paused)
			{
				stopTicker();
				showStatus(CacheState.PAUSED);
			}
			else if (state == PlaybackState.Stopped)
			{
				resetProgress();
				startTicker();

				showStatus(resolveState(getCurrentUrl(), CacheState.STOPPED));
			}
			else if (state == PlaybackState.Preparing)
			{
				startTicker();

				if (playlist != null)
				{
					AudioItem currentTrack = playlist.getItem(this.currentTrack);

					if (currentTrack != null && currentTrack.isRemote())
						if (cacheService == null || !cacheService.isPinned(currentTrack.getUri()))
							setStatusText(getString(R.string.buffering));
				}
			}

		}
		
		String page = "Podcast (" + ActionBarHelper.getActivityTitle(this, appId) + ")";
		
	}

	/**
	 * Starts the audio service with the intent, then binds with the same intent if no binding
	 * exists; when already bound, the seek bar is refreshed straight away. serviceBindRequested is
	 * set before binding so that onStop unbinds even if the connection has not reported.
	 */
	void startPlaybackService(Intent intent)
	{
		startService(intent);

		if (!serviceBound)
		{
			serviceBindRequested = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			setupSeekBar();
		}
	}

	/** Updates the context menu to add an item at the end with the specified ID and string. Does nothing
	 * if there is already a menu item with the specified ID. */
	private static void addMenuItem(ContextMenu menu, int id, int resourceId)
	{
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, resourceId);
	}

	/**
	 * STOPPED and READY clear the status line; every other state shows its label from
	 * CacheState.getLabel.
	 */
	void showStatus(CacheState state)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);

		if (statusText != null)
		{
			if (state == CacheState.STOPPED || state == CacheState.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * Starts the displayed track along one of three paths. Assets and live streams play directly;
	 * tracks pinned in the cache play from the cache; other remote tracks either stream (mode
	 * STREAM) or are handed to the cache service as a download when canDownload allows it. Each
	 * play path sends PLAY with TRACK_INDEX, PLAYER_TYPE 2 and SEEK_TO taken from the seek bar,
	 * and first saves that position in the cache service.
	 */
	void playWithMode(PlayMode mode)
	{
		if (playlist == null || !playlist.isValidIndex(currentTrack))
			return;

		// The service receives this screen's playlist before any PLAY intent, so the TRACK_INDEX
		// sent below refers to the same list.
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setActive(true);
		}

		AudioItem item = playlist.getItem(currentTrack);

		if (item == null)
			return;

		// Local items are played directly without going through the cache
		if (item.isAsset() || item.getSource().isLiveStream())
		{
			Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(),
			AudioService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

			int seekTo = getSeekPosition();

			intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);

			if (cacheService != null)
				cacheService.setPosition(item.getUri(), seekTo);

			showStatus(CacheState.PLAYING);
			startPlaybackService(intent);
			return;
		}		

		if (item.getSource().isLiveStream())
			return;

		if (!item.isRemote())
			return;

		// Remote items need the cache service to check pinning and to record positions; without it
		// a toast is shown and nothing plays.
		if (cacheService == null)
		{
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}

		// If the item is cached..
		if (cacheService.isPinned(item.getUri()))
		{
			Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(),
			AudioService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

			int seekTo = getSeekPosition();
			intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);

			cacheService.setPosition(item.getUri(), seekTo);

			// A pinned track shows STREAMING only when the service is already streaming this same
			// URL; otherwise it shows PLAYING.
			if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
			{
				showStatus(CacheState.STREAMING);
			}
			else
			{
				showStatus(CacheState.PLAYING);
			}

			startPlaybackService(intent);
			return;
		}

		if (mode == PlayMode.STREAM)
		{

			Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(),
			AudioService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

			int seekTo = getSeekPosition();
			intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);

			cacheService.setPosition(item.getUri(), seekTo);

			// The mirror case: a streamed track shows PLAYING only when the service is already
			// playing this URL from a local file.
			if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
			{
				showStatus(CacheState.PLAYING);
			}
			else
			{
				showStatus(CacheState.STREAMING);
			}

			startPlaybackService(intent);
		}
		else
		{
			// canDownload refuses QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so pressing play
			// again while a download runs does nothing.
			if (canDownload(item.getUri()))
			{
				if (item.getUri() != null && item.getUri().length() > 0)
				{
					if (StorageChecker.isExternalStorageAvailable())
					{
						cacheService.setPosition(item.getUri(), getSeekPosition());

						// The arguments match MENU_PLAY_AND_DOWNLOAD; a false return shows the
						// unable-to-start toast.
						if (!cacheService.startDownload(item.getUri(), false, true))
						{
							Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG)
							.show();
						}

					}
					else
					{
						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG)
						.show();
					}
				}
			}
		}
	}

	/**
	 * pause true shows the pause button and hides play, and the reverse for false. The shared
	 * buttons container switches to the matching click listener, so a tap anywhere on it acts like
	 * the visible button.
	 */
	void setPlayPauseVisible(boolean pause)
	{
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
			buttonsView.setOnClickListener(pause ? pauseClickListener : playClickListener);

		if (playButton != null)
		{
			playButton.setVisibility(pause ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null)
		{
			pauseButton.setVisibility(pause ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False when the cache service is unbound or the item is already queued, downloading,
	 * downloaded or playing; any other state, including NONE, allows a download.
	 */
	private boolean canDownload(String uri)
	{
		if (cacheService == null)
			return false;

		CacheState state = cacheService.getItemState(uri);

		if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED
		|| state == CacheState.PLAYING)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * True whenever the service's playlist ID matches this screen's playlist, whichever track is
	 * current and whether or not it is actually playing.
	 */
	private boolean isPlaylistPlaying()
	{
		if (audioService == null || playlist == null)
			return false;
		else
			return playlist.getId().equals(audioService.getPlaylistId());
	}

	private boolean isQueued(String uri)
	{
		if (cacheService == null)
			return false;

		CacheState state = cacheService.getItemState(uri);

		if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING)
			return true;
		else
			return false;
	}

	/**
	 * Same playlist and the service's track index equals currentTrack; says nothing about playing
	 * or paused.
	 */
	private boolean isCurrentTrackActive()
	{
		if (audioService == null || playlist == null)
			return false;

		return playlist.getId().equals(audioService.getPlaylistId()) && audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * Null or empty never matches, so the empty string getCurrentUrl returns for a missing item
	 * cannot match an empty URL.
	 */
	final boolean isCurrentTrack(String url)
	{
		return (url != null && url.length() > 0 && url.equals(getCurrentUrl()));
	}

	/**
	 * Repeats the isCurrentTrackActive test, records PAUSED in the cache, then sends PAUSE to the
	 * audio service; other tracks are left alone.
	 */
	final void pausePlayback()
	{
		boolean isActiveTrack = (audioService != null && playlist != null && playlist.getId().equals(audioService
		.getPlaylistId()) && audioService.getTrackIndex() == currentTrack);

		if (isActiveTrack)
		{
			if (cacheService != null)
			{
				cacheService.putState(getCurrentUrl(), CacheState.PAUSED);
			}

			startService(new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(),
			AudioService.class));
		}
	}

	final void setStatusText(String text)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);

		if (statusText != null)
			statusText.setText(text);
	}

	/**
	 * Seek bar progress in milliseconds, or 0 when the layout has no seek bar; used both as
	 * SEEK_TO and as the saved cache position.
	 */
	private int getSeekPosition()
	{
		int seekTo = 0;

		if (getSeekBar() != null)
			seekTo = seekBar.getProgress();

		return seekTo;
	}

	/**
	 * Does nothing while the cache service is unbound, leaving the previous status text.
	 */
	final void updateCacheStatus(String uri)
	{
		if (cacheService != null)
			showStatus(cacheService.getItemState(uri));
	}

	/**
	 * URI of the displayed item, or an empty string when there is no playlist or no item at
	 * currentTrack; callers guard with length checks so the empty value never matches.
	 */
	final String getCurrentUrl()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrack);			
			return item != null ? item.getUri() : "";
		}
		else
		{
			return "";
		}
	}

	/**
	 * The cache service keeps a resume position per URL through setPosition and getPosition. Only
	 * positive values are applied, so 0 leaves the bar unchanged.
	 */
	final void restoreSeekPosition(String uri)
	{
		if (cacheService == null)
			return;

		int seekPos = cacheService.getPosition(uri);

		if (seekPos > 0 && getSeekBar() != null)
		{
			seekBar.setProgress(seekPos);

			setCurrentTime(TimeFormatter.formatMillis(seekPos));
		}
	}

	/**
	 * Shows go-to-track only when the audio service is bound, a track is displayed, the service is
	 * on this playlist, and the playlist's current index differs from the displayed one. The menu
	 * is invalidated only when the visibility actually flips.
	 */
	final void updateGoToTrackItem()
	{
		if (goToTrackItem != null)
		{
			boolean visible = goToTrackItem.isVisible();

			boolean shouldShow = (audioService != null && currentTrack != -1 && isPlaylistPlaying() && !(playlist != null && playlist
			.getCurrentIndex() == currentTrack));

			if (visible != shouldShow)
			{
				goToTrackItem.setVisible(shouldShow);

				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String timeString)
	{
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);

		if (totalTimeText != null)
			totalTimeText.setText(timeString);
	}

	/**
	 * Keeps the download, cancel and delete items in step with the cache state of the displayed
	 * track. Download and cancel need a remote item that is not pinned; download also needs
	 * canDownload, and cancel needs DOWNLOADING. Delete shows whenever the URL is pinned. Without
	 * a bound cache service or a playlist all three are hidden. The options menu is invalidated
	 * once, at the end, and only if some visibility changed.
	 */
	final void updateMenuItems()
	{
		boolean invalidateOptionsMenu = false;

		if (cacheService != null && playlist != null)
		{
			String uri = getCurrentUrl();

			boolean showOptions = false;		

			AudioItem item = playlist.getItem(currentTrack);

			if (item != null)
			{
				if (item.isRemote() && !cacheService.isPinned(uri))
					showOptions = true;
			}

			if (downloadItem != null)
			{
				boolean visible = downloadItem.isVisible();

				boolean shouldShow = (showOptions && canDownload(uri));

				if (visible != shouldShow)
				{
					downloadItem.setVisible(shouldShow);

					invalidateOptionsMenu = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				boolean visible = cancelDownloadItem.isVisible();

				boolean shouldShow = (showOptions && cacheService.getItemState(uri) == CacheState.DOWNLOADING);

				if (visible != shouldShow)
				{
					cancelDownloadItem.setVisible(shouldShow);

					invalidateOptionsMenu = true;
				}
			}

			if (deleteItem != null)
			{
				boolean visible = deleteItem.isVisible();

				boolean shouldShow = cacheService.isPinned(getCurrentUrl());

				if (visible != shouldShow)
				{
					deleteItem.setVisible(shouldShow);

					invalidateOptionsMenu = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);

				invalidateOptionsMenu = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);

				invalidateOptionsMenu = true;
			}

			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);

				invalidateOptionsMenu = true;
			}
		}

		if (invalidateOptionsMenu)
			invalidateOptionsMenu();
	}

	final void setCurrentTime(String timeString)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);

		if (currentTimeText != null)
			currentTimeText.setText(timeString);
	}

	/**
	 * Zeroes the bar and sets the time label to 0:00; positions saved in the cache service are
	 * left as they are.
	 */
	final void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	/**
	 * Refreshes the seek bar from the audio service when the service has this track prepared,
	 * using its duration and position in milliseconds and scheduling progressUpdater one second
	 * later if playing. Otherwise it restores the position the cache service saved for the
	 * displayed item. Without a bound audio service only the view lookup happens. Unlike
	 * getSeekBar, this always re-finds the view.
	 */
	final void setupSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null)
		{
			boolean trackPlaying = (playlist != null && playlist.getId().equals(audioService.getPlaylistId()) && audioService.getTrackIndex() == currentTrack);

			// Use the values from the audio service if available
			if (audioService.isPrepared() && trackPlaying)
			{
				seekBar.setMax(audioService.getDuration());

				int seekPos = audioService.getPosition();

				if (seekPos > 0)
				{
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.formatMillis(seekPos));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				// A duration of 0 or less shows 0:00 as the total time.
				int currentPos = audioService.getDuration();

				if (currentPos > 0)
				{
					setTotalTime(TimeFormatter.formatMillis(currentPos));
				}
				else
				{
					setTotalTime("0:00");
				}

				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000L);

			}
			else
			{			
				AudioItem currentAudioItem = null;

				if (playlist != null)
					currentAudioItem = playlist.getItem(currentTrack);

				// Restore the last stopped position if possible
				if (cacheService != null && currentAudioItem != null)
				{
					int seekPos = cacheService.getPosition(currentAudioItem.getUri());

					if (seekPos > 0)
					{
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.formatMillis(seekPos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
			}

			// A new listener is attached on every call and replaces any earlier one.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(Podcast14622_Episode.this));
			// Pause is shown only while the service is playing this playlist's displayed track.
			setPlayPauseVisible(audioService.isPlaying() && trackPlaying);
		}
	}

	/**
	 * Starts the blink task; the receivers and loadTrack call this for the Paused state.
	 */
	final void stopTicker()
	{
		if (blinkTask != null)
			blinkTask.start();
	}

	/**
	 * Stops the blink task and makes the time label visible, but only once currentTimeText has
	 * been cached by setCurrentTime; before that, this does nothing.
	 */
	final void startTicker()
	{
		if (blinkTask != null)
		{
			if (currentTimeText != null)
			{
				blinkTask.stop();
				currentTimeText.setVisibility(View.VISIBLE); // In case the ticker left it invisible
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(Podcast14622_Episode.this);
		finish();
	}

	/**
	 * Handles the items built in onCreateContextMenu. Download and delete go through the bound
	 * cache service when present, and otherwise send a DOWNLOAD or DELETE intent with FROM_URI
	 * (plus AUTOPLAY for downloads) to start it. Cancel needs a bound service. Stop and rewind act
	 * only when the service is on this playlist.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_PLAY_AND_DOWNLOAD:
				if (cacheService != null)
				{
					cacheService.startDownload(getCurrentUrl(), false, true);
				}
				else
				{

					Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
					startService(intent);
				}
				return true;

			case MENU_DOWNLOAD:
				if (cacheService != null)
				{
					cacheService.startDownload(getCurrentUrl(), false, false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;

			case MENU_CANCEL_DOWNLOAD:
				if (cacheService != null)
					cacheService.cancelDownload(getCurrentUrl());
				return true;

			case MENU_STREAM:
				playWithMode(PlayMode.STREAM);
				return true;

			case MENU_PLAY:
				playWithMode(playMode);
				return true;

			case MENU_PAUSE:
				if (isCurrentTrackActive())
					pausePlayback();

				return true;

			case MENU_STOP:
				if (isPlaylistPlaying())
				{
					startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null,
					getApplicationContext(), AudioService.class));
				}
				return true;

			case MENU_REWIND:
				if (isPlaylistPlaying())
				{
					// seekTo(0) acts on the service's current item, and the saved position reset
					// is for the playlist's current item; the bar is zeroed only when that is also
					// the displayed track.
					audioService.seekTo(0);

					if (cacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();

						if (currentItem != null)
							cacheService.setPosition(currentItem.getUri(), 0);
					}

					if (getSeekBar() != null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;

			case MENU_DELETE:
				if (cacheService != null)
				{
					cacheService.deleteFromCache(getCurrentUrl());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null,
					getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				return true;

			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Sets up the layout, play and pause listeners, context menus, action bar title and
	 * background, then restores currentTrack from saved state. The track is loaded here only if a
	 * playlist is already set; otherwise onStart loads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast14622);

		TextView statusText = (TextView) findViewById(R.id.status_text);

		if (statusText != null)
		{
			try
			{
				// A parse failure is swallowed and the layout's own text colour stays.
				statusText.setTextColor(ColorParser.parseHexColor("#ffffff"));
			}
			catch (IllegalArgumentException e)
			{
			}
		}

		// Both buttons and their container are registered, so a long press on any of them opens
		// the same context menu.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
			registerForContextMenu(buttonsView);

		if (appId == -1)
		{
			appId = ActionBarHelper.getThemeId(Podcast14622_Episode.this, "com.mivorio.dev510348.app502658.Podcast14622");
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{

			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getResourceId(this, "button_grid"));

			// Set the title
			if (appId >= 0)
			{
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, appId));
			}
			else
			{
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null)
		{
			ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14622_background_image);
		}

		// Only the index is restored; the playlist itself comes from Podcast14622_PlaylistManager
		// in onStart.
		if (savedInstanceState != null)
		{
			currentTrack = savedInstanceState.getInt(STATE_CURRENT_TRACK);

			if (playlist != null && currentTrack != -1)
			{
				loadTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1)
		{
			Intent intent = getIntent();

			if (intent != null)
			{
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast14622_PlaylistManager.getCurrentPlaylist();
				loadTrack(track);
			}
		}

		LifecycleHelper.onCreate(this);

		// Ensures volume keys control the player
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the long-press menu from the displayed track's cache and playback state, and only
	 * when both the cache service and the playlist are present. Local or pinned tracks get Play,
	 * Pause and Stop according to whether this track is active and playing. Remote unpinned tracks
	 * get download, cancel, Stream, Pause and Stop options. Rewind appears when the seek bar is
	 * past 0, and Delete when the URL is pinned.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (cacheService != null && playlist != null)
			{

				AudioItem item = playlist.getItem(currentTrack);

				if (item == null || !item.isRemote() || cacheService.isPinned(getCurrentUrl()))
				{
					if (audioService != null)
					{
						if (!isCurrentTrackActive() || !audioService.isPlaying())
							addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);

						if (isCurrentTrackActive() && audioService.isPlaying())
							addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);

						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
							addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);

					}
					else
					{
						// With no audio service, isCurrentTrackActive is false, so the condition
						// short-circuits to true and Play is added without touching audioService.
						if (!isCurrentTrackActive() || !audioService.isPlaying())
							addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
				}
				else
				{

					if (showDownloadOptions && canDownload(getCurrentUrl()))
					{
						addMenuItem(menu, MENU_PLAY_AND_DOWNLOAD, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
					}

					if (isQueued(getCurrentUrl()))
					{
						addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}

					String uri = getCurrentUrl();

					boolean allowStream = false;

					if (cacheService != null)
					{
						// Streaming is offered unless the track is already streaming, downloading,
						// downloaded, playing or paused; QUEUED and NONE still allow it.
						CacheState state = cacheService.getItemState(uri);

						if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING
						&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING
						&& state != CacheState.PAUSED)
						{
							allowStream = true;
						}
					}

					if (allowStream)
						addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);

					// isCurrentTrackActive is false without an audio service, so audioService is
					// only dereferenced when it is set.
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);

					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}

				// Rewind depends on seekBar already being cached; at progress 0 it is left out.
				if (seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);

				if (cacheService.isPinned(getCurrentUrl()))
					addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Dialog 0 is the about dialog; every other ID goes to the default implementation.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the episode menu and keeps references to the go-to-track, download, cancel and
	 * delete items, so updateMenuItems and updateGoToTrackItem can toggle them later. When
	 * menuReady is set, a share intent is built from the track title, its details in brackets and
	 * its URI; otherwise the share item is removed. Common items from ActionBarHelper are added
	 * last.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		goToTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (menuReady)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");

					String shareText = "";

					String title = getTitle().toString();

					if (playlist != null)
					{

						AudioItem item = playlist.getItem(currentTrack);

						if (item != null)
						{
							title = item.getTitle();
							String artist = item.getArtist();

							String description = item.getAlbum();
							String dateString = item.getDate();

							boolean hasArtist = (artist != null && artist.length() > 0);
							boolean hasDescription = (description != null && description.length() > 0);
							boolean hasDate = (dateString != null && dateString.length() > 0);

							// Details go in brackets after the title, each after a comma; for
							// example, artist A and album B with no date gives Title (A, B).
							if (hasArtist || hasDescription || hasDate)
							{
								title += " (";

								if (hasArtist)
								{
									title += artist;
									if (hasDescription)
										title += ", " + description;

									if (hasDate)
									{
										Date date = DateParser.parse(dateString);

										if (date != null)
											title += ", "
											+ DateUtils.formatDateTime(Podcast14622_Episode.this, date.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								else if (hasDescription)
								{
									title += description;

									if (hasDate)
									{
										Date date = DateParser.parse(dateString);

										if (date != null)
											title += ", "
											+ DateUtils.formatDateTime(Podcast14622_Episode.this, date.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}

								if (hasDate)
								{
									Date date = DateParser.parse(dateString);

									if (date != null)
										title += DateUtils.formatDateTime(Podcast14622_Episode.this, date.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}

								title += ")";
							}

							// The item's URI follows after a space, and the whole text is wrapped
							// by the listening_to string.
							shareText = title + " ";
							shareText += item.getUri();	
						}
					}
					else
					{
						shareText = title;
					}

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));

					shareProvider.setShareIntent(intent);
				}
			}
		}
		else
		{
			// Remove the share option from the menu
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the blink task and, after the superclass teardown, drops the background image
	 * drawables.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		if (blinkTask != null)
			blinkTask.stop();

		super.onDestroy();

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Reuses this activity for a new episode: it adopts the manager's current playlist when there
	 * is one and loads TRACK_INDEX, while -1 or a missing extra keeps the track already shown.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);

			Playlist newPlaylist = Podcast14622_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
				playlist = newPlaylist;

			int track = intent.getIntExtra("TRACK_INDEX", -1);

			if (track != -1)
			{
				loadTrack(track);
			}
		}
	}

	/**
	 * Action bar counterparts of the context items; download here always uses autoplay false, and
	 * unhandled IDs go to ActionBarHelper before the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.preferences:
				Intent intent = new Intent(Podcast14622_Episode.this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			case R.id.stop:
				if (isPlaylistPlaying())
				{
					startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null,
					getApplicationContext(), AudioService.class));
				}
				return true;
			case R.id.download:

				if (cacheService != null)
				{
					cacheService.startDownload(getCurrentUrl(), false, false);
				}
				else
				{
					Intent i = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
					i.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
					startService(i);
				}

				return true;

			case R.id.cancel_download:
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentUrl());
				}
				return true;

			case R.id.goto_current_track:
				if (playlist != null)
				{
					// This local shadows the field and holds the playlist's current index; -1
					// means the playlist has no current track, so a toast is shown instead.
					int currentTrack = playlist.getCurrentIndex();

					if (currentTrack != -1)
					{						
						loadTrack(currentTrack);				
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;

			case R.id.rewind:
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);

					if (cacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();

						if (currentItem != null)
							cacheService.setPosition(currentItem.getUri(), 0);
					}

					if (getSeekBar() != null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				return true;

			case R.id.delete:
				if (cacheService != null)
				{
					cacheService.deleteFromCache(getCurrentUrl());
				}
				else
				{
					Intent i = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null,
					getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUrl());
					startService(i);
				}

				return true;

			default:
				if (!ActionBarHelper.handleMenuItem(this, item))
					return super.onOptionsItemSelected(item);

				return true;
		}
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Recomputes every item's visibility each time the menu is prepared, rather than flipping only
	 * the changed ones as updateMenuItems does. Go-to-track needs the service on this playlist and
	 * a current index that is set and differs from the displayed track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (goToTrackItem != null)
		{
			if (playlist == null || audioService == null)
			{
				goToTrackItem.setVisible(false);
			}
			else
			{
				// Only enable 'go to current track' if the current playlist is playing, the current track is defined and is
				// not the same as the currently displayed track

				boolean isPlaying = playlist.getId().equals(audioService.getPlaylistId());
				int currentTrack = playlist.getCurrentIndex();

				goToTrackItem.setVisible(isPlaying && currentTrack != -1 && currentTrack != this.currentTrack);
			}
		}

		if (showDownloadOptions && cacheService != null && playlist != null)
		{
			String uri = getCurrentUrl();

			boolean showOptions = false;

			AudioItem item = playlist.getItem(currentTrack);

			if (item != null)
			{
				if (item.isRemote() && !cacheService.isPinned(uri))
					showOptions = true;
			}

			if (downloadItem != null)
				downloadItem.setVisible(showOptions && canDownload(uri));

			// Here cancel uses isQueued, so it also appears for QUEUED items, not just DOWNLOADING
			// ones.
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(showOptions && isQueued(uri));

			if (deleteItem != null)
				deleteItem.setVisible(cacheService.isPinned(getCurrentUrl()));
		}
		else
		{
			if (downloadItem != null)
				downloadItem.setVisible(false);

			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);

			if (deleteItem != null)
				deleteItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Only currentTrack is saved; onCreate reads it back under the same key.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(STATE_CURRENT_TRACK, currentTrack);
	}

	/**
	 * The playlist and track are loaded before the services are bound, so loadTrack may run here
	 * with audioService and cacheService still null and skip their parts. Receivers are registered
	 * next, and the seek bar is refreshed last. playMode is re-read from the preferences on every
	 * start.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		// If the playlist hasn't been set yet, load it
		if (playlist == null)
		{
			playlist = Podcast14622_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast14622_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null)
		{
			// A track already set, from saved state or an earlier start, takes priority over the
			// launching intent's TRACK_INDEX.
			if (currentTrack != -1)
			{
				loadTrack(currentTrack);
			}
			else
			{
				Intent intent = getIntent();

				if (intent != null)
				{
					int track = intent.getIntExtra("TRACK_INDEX", -1);

					if (track != -1)
					{
						loadTrack(track);
					}
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Make sure the audio service is bound
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent audio = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(),
			AudioService.class);
			// PLAYER_TYPE 2 identifies this screen's player; it is the same value sent with PLAY
			// intents and required by AudioServiceReceiver.
			audio.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
			bindService(audio, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Make sure the cache service is bound
		if (!cacheServiceBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(),
			AudioCacheService.class);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters it and nulls the field, so each start/stop cycle registers each receiver
		// exactly once.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast14622_Episode$AudioServiceReceiver(Podcast14622_Episode.this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast14622_Episode$FileDownloaderReceiver(Podcast14622_Episode.this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, filter);
		}

		if (cacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast14622_Episode$AudioCacheServiceReceiver(Podcast14622_Episode.this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, filter);
		}

		// bindService reports its connection later, so unless audioService is already set this
		// call only looks up the view.
		setupSeekBar();

	}

	/**
	 * Asks the cache service to save to CACHE_FILENAME (through a SAVE_CACHE intent when unbound),
	 * then unbinds both services, unregisters all three receivers and drops the cached views, so
	 * this screen ignores broadcasts until onStart runs again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (cacheService != null)
		{
			cacheService.startSaving(Podcast14622_Episode.CACHE_FILENAME);
		}
		else
		{
			Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null,
			getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", Podcast14622_Episode.CACHE_FILENAME);
			startService(intent);
		}

		if (serviceBound || serviceBindRequested)
		{
			// Clearing both flags and the service reference lets the next onStart bind again from
			// scratch.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}

		if (cacheServiceBound || cacheBindRequested)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null)
		{
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Both views are looked up again on next use, because their accessors fill these fields
		// lazily.
		statusText = null;
		seekBar = null;

		LifecycleHelper.onStop(this);
	}	
}
