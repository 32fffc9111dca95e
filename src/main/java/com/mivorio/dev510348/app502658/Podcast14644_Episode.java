/*
 * Shows one episode from the current podcast playlist and controls its playback and its offline
 * copy. In onStart the screen binds to two services, the audio player and the audio cache, and
 * registers three broadcast receivers. onStop saves the cache file, unbinds both services and
 * unregisters the receivers, so the service references and receivers exist only between onStart
 * and onStop. Methods read both service references and must allow either to be null while binding.
 * The receivers call back into package-visible methods that look up views lazily and cache them in
 * fields. Playback starts through intents to the audio service, and downloads start through direct
 * calls to the cache service, or through intents when it is not bound.
 */
package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

public class Podcast14644_Episode extends SherlockActivity {
	private static ResourceHelper resourceHelper = new ResourceHelper();
	/**
	 * The context menu and onPrepareOptionsMenu check this flag; updateMenuItems does not.
	 */
	private static boolean downloadsEnabled = true;
	
	/**
	 * Created when the activity is constructed on the main thread, so the tasks the receivers post
	 * run on the UI thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * -1 means the theme has not been looked up yet; a negative lookup result makes the title fall
	 * back to the app name.
	 */
	int themeId = -1;
	/**
	 * Playlist index of the shown episode, which stays -1 until showTrack accepts one. It is saved
	 * under "Track" and compared with the player's and the playlist's indexes to decide whether
	 * broadcasts concern this screen.
	 */
	int trackIndex = -1;
	
	private boolean showShare = false;
	
	/**
	 * Filled in onStart from the playlist manager; while it is null, showTrack, the menus and
	 * playback do nothing.
	 */
	Playlist playlist;
	
	/**
	 * Replaced from preferences in each onStart. The context menu's play entry uses it, and the
	 * stream entry always passes STREAM.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	private ImageView backgroundImage;
	
	AudioService audioService;
	
	/**
	 * serviceBound and serviceBinding record whether bindService is pending or done, so onStart
	 * does not bind twice and onStop unbinds only when a bind was issued.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService)((ServiceBinder)service).getService();
			
			serviceBound = true; // just bound
			serviceBinding = false; // done binding
			
			// Earlier updatePlaybackUi calls returned early without a player, so the UI is drawn
			// again once it is available.
			updatePlaybackUi();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
			
			serviceBound = false; // no longer bound
			serviceBinding = false;
		}
	};
	
	AudioCacheService audioCacheService;
	private ServiceConnection audioCacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
			
			audioCacheBound = true; // just bound
			audioCacheBinding = false; // done binding
						
			// Saved positions and cache states only become readable with the cache service, so the
			// view is refreshed on connection.
			updatePlaybackUi();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioCacheService = null;
			audioCacheBound = false; // no longer bound
			audioCacheBinding = false;
		}
	};
	
	boolean serviceBound;
	private boolean serviceBinding;

	boolean audioCacheBound;
	private boolean audioCacheBinding;	

	/**
	 * Runs while playback is paused; startProgressTimer and stopProgressTimer start and stop it.
	 */
	private RepeatingTask blinkTask = new RepeatingTask(new Runnable() {
		@Override
		public void run() {
			if(currentTimeView != null) {
				// Each run flips the label between visible and invisible, which makes the current
				// time blink.
				currentTimeView.setVisibility(currentTimeView.isShown() ? View.INVISIBLE : View.VISIBLE);
			}
		}
	});
	
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// updatePlaybackUi reschedules this while audio is playing
			updatePlaybackUi();
		}
	};

	private PlayClickListener14644 playClickListener = new PlayClickListener14644(this, (byte) 0);
	private PauseClickListener3 pauseClickListener = new PauseClickListener3(this, (byte) 0);
	
	private View buttonsView;
	
	private TextView statusView;
	
	SeekBar seekBar;
	
	/**
	 * onStop clears the field, so the first call after a restart looks the view up again.
	 */
	final SeekBar getSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	/**
	 * Set lazily by the receivers and never cleared in onStop, unlike statusView and seekBar.
	 */
	ProgressBar downloadProgress;
	
	TextView currentTimeView;
	private TextView totalTimeView;
	
	private MenuItem goToCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private Podcast14644_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast14644_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast14644_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast14644);
		
		// A colour that cannot be parsed is ignored, and the layout's colour stays.
		TextView statusTextView = (TextView)findViewById(R.id.status_text);
		if(statusTextView != null) {
			try {
				statusTextView.setTextColor(ColorParser.parseHexColor("#ffffff"));
			} catch(IllegalArgumentException e) {
				 
			}
		}
		
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if(playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if(pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if(buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// The theme is looked up only while themeId is still -1; a result of 0 or more selects the
		// title from the theme.
		if(themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14644");
		}
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, resourceHelper.getResourceId(this, "button_grid"));
			
			if(themeId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14644_background_image);
		}
		
		// Bundle.getInt gives 0 when "Track" is absent. The track is only shown here if a playlist
		// is already set; otherwise onStart shows it.
		if(savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if(playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		
		if(playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if(intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				
				playlist = Podcast14644_PlaylistManager.getCurrentPlaylist();
				
				showTrack(trackIndex);
			}
		}
		
		// setVolumeControlStream makes the hardware volume keys adjust the music stream while this
		// screen is in front.
		LifecycleHelper.onCreate(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Makes entry index the shown track and fills its text and timing views. An index with no item
	 * changes nothing, not even trackIndex. It then syncs the status, saved position and menu
	 * items, and, while the player is bound, the play controls.
	 */
	void showTrack(int index) {
		if(playlist == null) {
			return;
		}
		
		AudioItem item = playlist.getItem(index);
		if(item == null) {
			return;
		}
		
		trackIndex = index;
		
		String title = item.getTitle();
		String description = item.getDescription();
		String dateText = "";
		String dateString = item.getDate();
		// A date that DateParser can read is shown relative to now with minute resolution (60000
		// ms) in abbreviated form; an unreadable date is shown as raw text, and a missing or empty
		// one hides the view.
		if(dateString != null && dateString.length() > 0) {
			Date date = DateParser.parse(dateString);
			Date now = new Date();
			if(date != null) {
				dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				dateText = item.getDate();
			}
		}
		
		TextView textView = (TextView)findViewById(R.id.title_text);
		if(textView != null) {
			textView.setText(title);
		}
		
		textView = (TextView)findViewById(R.id.track_text);
		
		if(trackIndex != -1 && playlist != null) {
			// The position is shown one-based: index 0 of a 12-item playlist gives 1 and 12 to the
			// x_of_y format.
			String trackSummary = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
		
			if(textView != null) {
				textView.setText(trackSummary);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if(textView != null) {
				textView.setVisibility(View.GONE);
			}
		}
		
		textView = (TextView)findViewById(R.id.date_text);
		if(dateText != null && dateText.length() > 0) {
			if(textView != null) {
				textView.setText(dateText);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if(textView != null) {
				textView.setVisibility(View.GONE);
			}
		}

		textView = (TextView)findViewById(R.id.description_text);
		if(textView != null) {
			if(description != null) {
				textView.setText(description);
			} else {
				textView.setText(getString(R.string.no_description));
			}
		}
		
		TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
		View artistLineView = findViewById(R.id.artist_line);
		TextView artistView = (TextView)findViewById(R.id.artist_text);
		
		String artist = "";
		if(artist.length() > 0) {
			if(artistHeadingView != null) { artistHeadingView.setVisibility(View.VISIBLE); }
			if(artistLineView != null) { artistLineView.setVisibility(View.VISIBLE); }
			if(artistView != null) {
				artistView.setText(artist);
				artistView.setVisibility(View.VISIBLE);
			}
		} else {
			if(artistHeadingView != null) { artistHeadingView.setVisibility(View.GONE); }
			if(artistLineView != null) { artistLineView.setVisibility(View.GONE); }
			if(artistView != null) { artistView.setVisibility(View.GONE); }
		}
		
		updateStatusFromCache(item.getUri());
		
		// Durations are in seconds and the seek bar works in milliseconds, so a 90-second item
		// gets max 90000; a zero duration leaves the total and max as they were.
		if(item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
			
			if(getSeekBar() != null) {
				seekBar.setMax(item.getDuration() * 1000);
			}
		}
		
		// Runs after the new max is set, because SeekBar clamps progress to its max and an older,
		// smaller max would cut the saved position.
		updateProgress(item.getUri());
		
		updateGoToTrackItem();
		updateMenuItems();
		
		// Applies the player's current state directly, so the screen is right without waiting for
		// a STATE_CHANGED broadcast; it mirrors the audio receiver's handling.
		if(audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			
			PlaybackState playbackState = audioService.getState();
			if(playbackState == PlaybackState.Playing) {
				updatePlaybackUi();
				stopProgressTimer();
				updateStatus(stateOrDefault(getCurrentItemUri(), CacheState.PLAYING));
			} else if(playbackState == PlaybackState.Paused) {
				startProgressTimer();
				updateStatus(CacheState.PAUSED);
			} else if(playbackState == PlaybackState.Stopped) {
				resetProgress();
				stopProgressTimer();
				CacheState state = stateOrDefault(getCurrentItemUri(), CacheState.STOPPED);
				
				updateStatus(state);
			} else if(playbackState == PlaybackState.Preparing) {
				stopProgressTimer();
				
				boolean showBuffering = true;
				if(playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if(currentItem != null) {
						 if(!currentItem.isDownloadable() || (audioCacheService != null && audioCacheService.isPinned(currentItem.getUri()))) {
							 showBuffering = false;
						 }
						 
						 if(showBuffering) {
							 showStatus(getString(R.string.buffering));
						 }
					}
				}
			}
		}
		
		String pageName = "Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")";
	}
	
	/**
	 * Without a bound cache, or with NONE stored, the default is returned. For example, a stored
	 * DOWNLOADED stays DOWNLOADED, while NONE with default STOPPED gives STOPPED.
	 */
	final CacheState stateOrDefault(String uri, CacheState defaultState) {
		CacheState thisState = CacheState.NONE;
		
		if(audioCacheService != null) {
			thisState = audioCacheService.getItemState(uri);
		}
		
		return thisState == CacheState.NONE ? defaultState : thisState;
	}
	
	final void updateStatusFromCache(String uri) {
		if(audioCacheService != null) {
			updateStatus(audioCacheService.getItemState(uri));
		}
	}

	/**
	 * STOPPED and READY clear the status text, and every other state shows its label from
	 * getLabel.
	 */
	void updateStatus(CacheState state) {
		if(statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}
		
		if(statusView != null) {
			 if(state == CacheState.STOPPED || state == CacheState.READY) {
				 statusView.setText("");
			 } else {
				 statusView.setText(state.getLabel(this));
			 }
		}
	}
	
	final void showStatus(String status) {
		if(statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}
		
		if(statusView != null) {
			statusView.setText(status);
		}
	}
	
	/**
	 * Returns "" when there is no playlist. The receivers require a non-empty URI, so no broadcast
	 * matches in that case.
	 */
	final String getCurrentItemUri() {
		String uri = "";
		
		if(playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			uri = currentItem.getUri();
		}
		
		return uri;
	}
	
	/**
	 * Null and empty names never match, even when getCurrentItemUri also returns "".
	 */
	final boolean isCurrentItem(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentItemUri());
	}
	
	/**
	 * Does nothing without a bound cache service, so calls made before it connects leave the seek
	 * bar as it was.
	 */
	final void updateProgress(String uri) {
		if(audioCacheService != null) {
			int position = audioCacheService.getPosition(uri);
			// The value stored through setPosition serves as the saved position. Zero or below
			// leaves the seek bar as it is.
			if(position > 0) {
				if(getSeekBar() != null) {
					seekBar.setProgress(position);
					
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
			}
		}
	}
	
	/**
	 * The go-to-current-track item is shown only when the bound player holds this playlist and the
	 * playlist's current index differs from the shown track. The menu is invalidated only when
	 * that visibility changes, and the item is null until onCreateOptionsMenu runs.
	 */
	final void updateGoToTrackItem() {
		if(goToCurrentTrackItem != null) {
			boolean wasShown = goToCurrentTrackItem.isVisible();
			
			boolean showCurrentTrackItem = false;
			if(audioService != null && trackIndex != -1 && isCurrentPlaylistPlaying() && (playlist != null && playlist.getCurrentIndex() != trackIndex)) {
				showCurrentTrackItem = true;
			}
			
			// Comparing with the current visibility keeps invalidateOptionsMenu from running on
			// every broadcast.
			if(wasShown != showCurrentTrackItem) {
				goToCurrentTrackItem.setVisible(showCurrentTrackItem);
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Recomputes the visibility of the download, cancel and delete items and invalidates the menu
	 * once if any of them changed. Items that onCreateOptionsMenu has not captured yet are
	 * skipped.
	 */
	final void updateMenuItems() {
		boolean update = false;
		
		if(audioCacheService != null && playlist != null) {
			String uri = getCurrentItemUri();
			
			boolean enabled = false;
			AudioItem currentItem = playlist.getItem(trackIndex);
			// An item is enabled for download actions only when it is downloadable and not already
			// pinned in the cache.
			if(currentItem != null && currentItem.isDownloadable() && !audioCacheService.isPinned(uri)) {
				enabled = true;
			}
			
			if(downloadItem != null) {
				boolean isShown = downloadItem.isVisible();
				boolean show = enabled && canDownload(uri);
				if(isShown != show) {
					downloadItem.setVisible(show);
					update = true;
				}				
			}
			
			if(cancelDownloadItem != null) {
				boolean isShown = cancelDownloadItem.isVisible();
				// The cancel item is shown only for DOWNLOADING here, while onPrepareOptionsMenu
				// also shows it for QUEUED.
				boolean show = enabled && audioCacheService != null && audioCacheService.getItemState(uri) == CacheState.DOWNLOADING;
				if(isShown != show) {
					cancelDownloadItem.setVisible(show);
					update = true;
				}
			}
			
			if(deleteItem != null) {
				boolean isShown = deleteItem.isVisible();
				boolean show = false;
				
				// The delete item depends on pinning alone and not on enabled, so a pinned
				// downloadable item always offers delete.
				if(currentItem != null && currentItem.isDownloadable()) {
					String currentUri = getCurrentItemUri();
					if(audioCacheService.isPinned(currentUri)) {
						show = true;
					}
				} 
				
				if(isShown != show) {
					deleteItem.setVisible(show);
					update = true;
				}
			}
		} else {
			// Without the cache service or a playlist there is nothing to download
			
			if(downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				update = true;
			}
			
			if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				update = true;
			}
			
			if(deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				update = true;
			}
		}
		
		// One invalidation covers all three changes, and the menu is then prepared again through
		// onPrepareOptionsMenu.
		if(update) {
			invalidateOptionsMenu();
		}
	}
	
	private void setTotalTime(String time) {
		if(totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		
		if(totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	final void setCurrentTime(String time) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if(currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * Used when playback stops or belongs to another track; the seek bar is looked up lazily and
	 * the label is set even without it.
	 */
	final void resetProgress() {
		if(getSeekBar() != null) {
			seekBar.setProgress(0);
		}
			
		setCurrentTime("0:00");
	}
	
	/**
	 * Looks the seek bar up again on every call and returns early without it or without a player.
	 * When the player is prepared and holds this playlist at the shown index, the position and
	 * duration come from the player; otherwise the position saved in the cache is shown. While
	 * playing, progressUpdater is posted again after 1000 ms, so the view refreshes about once a
	 * second until playback stops.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar == null || audioService == null) {
			return;
		}
		
		boolean isCurrentTrack = false;
		// isSamePlaylist plus an equal track index is the same test that isCurrentTrackPlaying
		// makes.
		if(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			if(audioService.getTrackIndex() == trackIndex) {
				isCurrentTrack = true;
			}
		}
		
		if(audioService.isPrepared() && isCurrentTrack) {
			seekBar.setMax(audioService.getDuration());
			int position = audioService.getPosition();
			// A position of 0 or below shows the start, "0:00".
			if(position > 0) {
				seekBar.setProgress(position);
				
				setCurrentTime(TimeFormatter.formatMillis(position));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			
			int duration = audioService.getDuration();
			if(duration > 0) {
				setTotalTime(TimeFormatter.formatMillis(duration));
			} else {
				setTotalTime("0:00");
			}
			
			if(audioService.isPlaying()) {
				// Posted on the seek bar itself, so the refresh runs on the UI thread.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		} else {
			// show saved position
			
			AudioItem item = null;
			if(playlist != null) {
				item = playlist.getItem(trackIndex);
			}
			
			// When this track is not loaded in the player, the position saved through setPosition
			// is shown instead, with 0 meaning the start.
			if(audioCacheService != null && item != null) {
				int savedPosition = audioCacheService.getPosition(item.getUri());
				if(savedPosition > 0) {
					seekBar.setProgress(savedPosition);
					setCurrentTime(TimeFormatter.formatMillis(savedPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
		}
		
		// The listener is installed again on every call and replaces the previous one.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags act. When this track is loaded, the player seeks to the new
				// position. Otherwise the position is saved in the cache, where updatePlaybackUi
				// and updateProgress read it back.
				if(fromUser) {
					setCurrentTime(TimeFormatter.formatMillis(progress));
					
					if(audioService != null && isCurrentTrackPlaying()) {
						audioService.seekTo(progress);
					} else {
						if(audioCacheService != null) {
							AudioItem item = playlist.getItem(trackIndex);
							if(item != null) {
								audioCacheService.setPosition(item.getUri(), progress);
							}
						}
					}
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		
		// The pause button shows only when the player is playing and its loaded track is the shown
		// one.
		boolean playing = false;
		if(audioService.isPlaying()) {
			 if(isCurrentTrackPlaying()) {
				 playing = true;
			 }
		}
		
		updatePlayPauseButtons(playing);
	}

	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Exactly one of play and pause is visible. A tap on the button area goes to pauseClickListener
	 * while playing, and to playClickListener otherwise.
	 */
	void updatePlayPauseButtons(boolean showPause) {
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if(buttonsView != null) {
			View.OnClickListener listener = null;
			if(showPause) {
				listener = pauseClickListener;
			} else {
				listener = playClickListener;
			}
			
			buttonsView.setOnClickListener(listener);
		}
		
		if(playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		
		if(pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * The intent is both started and bound. When a binding already exists, onServiceConnected will
	 * not fire again, so the UI is refreshed directly.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		
		// Only serviceBound is checked here, not serviceBinding.
		if(!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else { // already bound, so update UI			
			updatePlaybackUi();
		}
	}
	
	/**
	 * Returns true unless the cache state is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and false
	 * when no cache service is bound.
	 */
	private boolean canDownload(String uri) {
		boolean show = false;
		if(audioCacheService != null) {
			CacheState state = audioCacheService.getItemState(uri);
			if(state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
				show = true;
			}
		}
		
		return show;
	}
	
	/**
	 * Skips an id that is already present, so the branches below can add the same entry without
	 * duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		if(menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, title);
		}
	}
	
	/**
	 * Returns true whenever the player holds this playlist, whether or not it is playing.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Also requires the player's track index to equal the shown one, but still does not check that
	 * playback is running.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
	}
	
	/**
	 * Returns false without a bound cache service, which hides the cancel entries.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		boolean isQueued = false;
		if(audioCacheService != null) {
			CacheState state = audioCacheService.getItemState(uri);
			if(state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				isQueued = true;
			}
		}
		
		return isQueued;
	}
	
	/**
	 * Built for the play button, the pause button and the button area registered in onCreate. Ids
	 * 11 to 19 are the ones onContextItemSelected handles. Without a cache service and a playlist,
	 * only the header is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if(menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if(audioCacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				boolean isDownloadable = item != null && item.isDownloadable() && !audioCacheService.isPinned(getCurrentItemUri());
				
				// Items that cannot be downloaded or are already pinned get plain play, pause and
				// stop entries; downloadable items that are not pinned get download, cancel and
				// stream choices.
				if(!isDownloadable) {
					if(audioService != null) {
						if(!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						
						if(isCurrentTrackPlaying() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						
						if(isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isActive())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
						
					} else {						
						// Without a player, isCurrentTrackPlaying is false, so play is always
						// offered and audioService is never reached.
						if(!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				} else {
					if(downloadsEnabled) {
						String uri = getCurrentItemUri();
						if(canDownload(uri)) {
							addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, 12, R.string.audio_context_menu_download);
						} 
					}
					
					if(isQueuedOrDownloading(getCurrentItemUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					// Stream is hidden while the item is streaming, downloading, downloaded,
					// playing or paused.
					boolean canStream = true;
					String fileName = getCurrentItemUri();
					if(audioCacheService != null) {
						CacheState state = audioCacheService.getItemState(fileName);
						if(state == CacheState.STREAMING || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING
							|| state == CacheState.PAUSED) {
							canStream = false;
						}
					}
					
					if(canStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					
					if(isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if(isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isActive())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				
				// Offer rewinding once playback has moved past the start
				if(seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				
				// Delete is offered for any pinned item in both branches.
				if(audioCacheService.isPinned(getCurrentItemUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	/**
	 * Each id matches an entry added in onCreateContextMenu, and any other id goes to the
	 * superclass. Stop sends a STOP intent only while the player holds this playlist.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		if(item.getItemId() == 17) {
			if(isCurrentPlaylistPlaying()) {
				Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class);	
				startService(intent);
			}
			
			handled = true;
		} else if(item.getItemId() == 18) {
			if(isCurrentPlaylistPlaying()) {
				// The player seeks to 0, and the playlist's current item gets position 0 in the
				// cache; the seek bar is reset only if the shown track is the one loaded.
				audioService.seekTo(0);	
				if(audioCacheService != null) {
					if(playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if(currentItem != null) {
							audioCacheService.setPosition(currentItem.getUri(), 0);
						}
					}
				}
				
				if(getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			
			handled = true;
		} else if(item.getItemId() == 19) {
			// Uses the bound cache directly, or sends a DELETE intent with FROM_URI, which also
			// starts the service.
			if(audioCacheService != null) {
				audioCacheService.deleteFromCache(getCurrentItemUri());
			} else {
				Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentItemUri());
				startService(intent);
			}
			
			handled = true;
		} else if(item.getItemId() == 12) {
			if(audioCacheService != null) {
				// The third argument matches the fallback intent's AUTOPLAY extra: false here, and
				// true for download-and-play.
				audioCacheService.startDownload(getCurrentItemUri(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentItemUri());
				intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
				
				startService(intent);
			}
			
			handled = true;
		} else if(item.getItemId() == 13) {
			// There is no intent fallback, so a cancel without a bound cache service does nothing.
			if(audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentItemUri());
			}
				
			handled = true;
		} else if(item.getItemId() == 16) {
			if(isCurrentTrackPlaying()) {
				pausePlayback();
			}
			
			handled = true;
		} else if(item.getItemId() == 11) {
			if(audioCacheService != null) {
				audioCacheService.startDownload(getCurrentItemUri(), false, true); 
			} else {
				Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentItemUri());
				intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
				
				startService(intent);
			}
			
			handled = true;
		} else if(item.getItemId() == 14) {
			playWithMode(PlayMode.STREAM);
			
			handled = true;
		} else if(item.getItemId() == 15) {
			playWithMode(playMode);
			
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	/**
	 * Returns the seek bar progress in milliseconds, or 0 without a seek bar.
	 */
	private int getSeekPosition() {
		int position = 0;
		if(getSeekBar() != null) {
			position = seekBar.getProgress();
		}
		
		return position;
	}
	
	/**
	 * Needs a playlist and a valid trackIndex. Assets and live streams are played at once. A
	 * downloadable item plays from the cache when pinned, is streamed in STREAM mode, and in any
	 * other mode is downloaded with autoplay. A downloadable item with no cache service shows a
	 * toast, and other items do nothing.
	 */
	void playWithMode(PlayMode mode) {
		if(playlist != null && playlist.isValidIndex(trackIndex)) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				
				audioService.syncPlaylist();
				
				audioService.setActive(true);
			}
			
			AudioItem item = playlist.getItem(trackIndex);
			if(item != null) {
				// Assets and live streams never go through the cache: a PLAY intent is sent at
				// once with the seek bar position.
				if(item.isAsset() || item.getSource().isLiveStream()) {
					Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					
					// SEEK_TO is the seek bar value, which holds the player, saved or dragged
					// position. The same value is saved in the cache so updatePlaybackUi shows it
					// until the player reports a position.
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
					if(audioCacheService != null) {
						audioCacheService.setPosition(item.getUri(), seekTo);
					}
					updateStatus(CacheState.PLAYING);
					
					startAudioService(intent);
				} else if(!item.isAsset()) {
					if(item.isDownloadable()) {
						if(audioCacheService != null) {
							// A pinned item already has a local copy, so it is played without a
							// download.
							if(audioCacheService.isPinned(item.getUri())) { // downloaded item, so just play the file
								Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
								
								int seekTo = getSeekPosition();
								intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
								audioCacheService.setPosition(item.getUri(), seekTo);
								
								// The label reads STREAMING only when the player's current item is
								// this one and it is streaming; otherwise it reads PLAYING.
								if(audioService != null && isCurrentItem(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
									updateStatus(CacheState.STREAMING);
								} else {
									updateStatus(CacheState.PLAYING);
								}
								
								startAudioService(intent);
							} else {
								// Any mode other than STREAM downloads first instead of streaming.
								if(mode == PlayMode.STREAM) {
									Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
									
									int seekTo = getSeekPosition();
									intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
									audioCacheService.setPosition(item.getUri(), seekTo);
									
									// The label reads PLAYING when the player is already playing
									// this item locally; otherwise it reads STREAMING.
									if(audioService != null && isCurrentItem(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
										updateStatus(CacheState.PLAYING);
									} else {
										updateStatus(CacheState.STREAMING);
									}
									
									startAudioService(intent);
								} else {
									// Nothing happens when the item is already queued,
									// downloading, downloaded or playing, or when its URI is
									// empty.
									if(canDownload(item.getUri())) {
										String uri = item.getUri();
										if(uri != null && uri.length() > 0) {
											if(StorageChecker.isExternalStorageAvailable()) {
												// The position is saved before the download starts.
												// startDownload returns false when the request is
												// refused, and a toast reports that.
												int seekTo = getSeekPosition();
												audioCacheService.setPosition(item.getUri(), seekTo);
												
												boolean requestAccepted = audioCacheService.startDownload(uri, false, true);
												if(!requestAccepted) {
													Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
												}
												
											} else {
												Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							}
						} else {
							// Downloadable items cannot be played or downloaded without the cache
							// service, so the user is told.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Starts the blink of the current-time label used while paused.
	 */
	final void startProgressTimer() {
		if(blinkTask != null) {
			blinkTask.start();
		}
	}
	
	/**
	 * Does nothing while currentTimeView is still null, so a running blink stops only after
	 * setCurrentTime has looked the label up.
	 */
	final void stopProgressTimer() {
		if(blinkTask != null && currentTimeView != null) {
			blinkTask.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pauses only when the player holds this playlist at the shown index; other tracks are left
	 * playing.
	 */
	final void pausePlayback() {
		boolean isCurrentPlaylist = false;
		boolean isCurrentPlaylistTrack = false;
		
		if(audioService != null) {
			if(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				isCurrentPlaylist = true;
			}
			
			if(isCurrentPlaylist && audioService.getTrackIndex() == trackIndex) {
				isCurrentPlaylistTrack = true;
			}
		}
		
		if(isCurrentPlaylistTrack) {
			if(audioCacheService != null) {
				// PAUSED is stored before the PAUSE intent is sent, so stateOrDefault and the
				// menus see it even before the player's broadcast arrives.
				audioCacheService.putState(getCurrentItemUri(), CacheState.PAUSED);
			}
			
			Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
	
	/**
	 * Loads the playlist, shows the restored track or the intent's TRACK_INDEX, reads the play
	 * mode, binds both services and registers the receivers. The closing updatePlaybackUi returns
	 * early until the player is bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		// The playlist manager's current playlist is read only when none is set yet, so a playlist
		// set earlier is kept.
		if(playlist == null) {
			playlist = Podcast14644_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast14644_PlaylistManager.getCurrentPlaylist();
		}
		
		// A restored trackIndex takes priority over the launching intent's TRACK_INDEX, and a
		// missing extra (-1) shows nothing.
		if(playlist != null) {
			if(trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if(intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					
					if(trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// serviceBinding is set before bindService, so a second onStart before the connection
		// arrives does not bind again.
		if(!serviceBound && !serviceBinding) {
			serviceBinding = true;
			
			Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Uses the same player type value as the play intents and the audio receiver.
			intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if(!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			
			Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start; onStop unregisters it and nulls the field,
		// so the next onStart registers a new one.
		if(audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Podcast14644_Episode$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);	
			}
		}
		
		if(fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			fileDownloaderReceiver = new Podcast14644_Episode$FileDownloaderReceiver(this);
			if(fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, intentFilter);
			}
		}
		
		if(audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheReceiver = new Podcast14644_Episode$AudioCacheServiceReceiver(this);
			if(audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}
		
		updatePlaybackUi();
	}
	
	/**
	 * Saves the cache under the file name the cache receiver's LOADED branch checks, then unbinds
	 * both services and unregisters all three receivers. Without a bound cache service, a
	 * SAVE_CACHE intent carries the file name instead.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if(audioCacheService != null) {
			audioCacheService.startSaving("Podcast14644_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14644_cache.dat");
			
			startService(intent);
		}
		
		// Unbinds even while binding is pending, since bindService was already called. The flags
		// are reset so the next onStart binds again.
		if(serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			
			audioService = null;
		}

		if(audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			
			audioCacheService = null;
		}
		
		// Receivers are unregistered here, so the episode's fields that they touch are not changed
		// by broadcasts while the screen is stopped.
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if(audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// Clear out these items so we scan the layout again
		statusView = null;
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
     * The blink task is stopped before super.onDestroy, so it no longer toggles the time label
     * afterwards.
     */
    @Override
    protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);
    	
    	if(blinkTask != null) {
    		blinkTask.stop();
    	}
    	
    	super.onDestroy();

    	// Drops both drawables from the background view and nulls the reference once the activity
    	// is destroyed.
    	if(backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    }

    /**
     * Calls finish directly instead of the superclass, after the lifecycle helper runs.
     */
    @Override
    public void onBackPressed() {
    	LifecycleHelper.onBackPressed(this);

    	finish();
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
	}

    /**
     * trackIndex is saved under "Track", which onCreate reads back.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
		outState.putInt("Track", trackIndex);
	}
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	Object retained = super.onRetainNonConfigurationInstance();

    	return retained;
    }

	/**
	 * Captures the four menu items that updateMenuItems, updateGoToTrackItem and
	 * onPrepareOptionsMenu use; until this runs those fields are null and are skipped. The share
	 * item is removed unless showShare is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// The share text is "title (author, category, date) uri". For example, with title T,
		// author A and category C it reads "T (A, C, date) uri", and with only a category "T (C)
		// uri".
		if(showShare) {
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if(shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if(provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					
					String textToShare = "";
					
					String title = this.getTitle().toString();
					if(playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if(item != null) {
							String trackTitle = item.getTitle();
							
							String author = item.getArtist();
							boolean hasAuthor = author != null && author.length() > 0;
							
							String category = item.getAlbum();
							boolean hasCategory = category != null && category.length() > 0;
							
							String dateString = item.getDate();
							boolean hasDate = dateString != null && dateString.length() > 0;
							
							// The parentheses are added when any of the three parts is present. A
							// date DateParser cannot read adds nothing, so only such a date gives
							// "T ()".
							if(hasAuthor || hasCategory || hasDate) {
								trackTitle += " (";
								if(hasAuthor) {
									trackTitle += author;
									if(hasCategory) {
										trackTitle += ", " + category;
									}
									
									if(hasDate) {
										Date date = DateParser.parse(dateString);
										if(date != null) {
											trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if(hasCategory) {
									trackTitle += category;
									
									if(hasDate) {
										Date date = DateParser.parse(dateString);
										if(date != null) {
											trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								
								// The date-only case has no leading comma, giving "T (date)".
								if(hasDate && !hasAuthor && !hasCategory) {
									Date date = DateParser.parse(dateString);
									if(date != null) {
										trackTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								
								trackTitle += ")";
							}
							
							textToShare = trackTitle;
							
							textToShare += " ";
							
							textToShare += item.getUri();
						}
					} else {
						textToShare = title;
					}
					
					// The assembled text is inserted into the listening_to string and offered as
					// plain text.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, textToShare));
					
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Mirrors the context menu actions: stop, download, cancel, rewind and delete. It adds
	 * preferences and go-to-current-track. Unhandled items go to ActionBarHelper first and then to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		if(item.getItemId() == R.id.stop) {
			if(isCurrentPlaylistPlaying()) {
				Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class);			
				startService(intent);
			}
			
			handled = true;
		} else if(item.getItemId() == R.id.preferences) {
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			
			handled = true;
		} else if(item.getItemId() == R.id.download) {
			if(audioCacheService != null) {
				audioCacheService.startDownload(getCurrentItemUri(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentItemUri());
				intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
				
				startService(intent);
			}
			
			handled = true;
		} else if(item.getItemId() == R.id.cancel_download) {
			if(audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentItemUri());
			}
			
			handled = true;
		} else if(item.getItemId() == R.id.goto_current_track) {
			// Shows the playlist's current index; -1, meaning no current track, produces a toast
			// instead.
			if(playlist != null) {
				int playingIndex = playlist.getCurrentIndex();
				if(playingIndex != -1) {
					showTrack(playingIndex);	
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			
			handled = true;
		} else if(item.getItemId() == R.id.rewind) {
			// Rewind acts only while the player holds this playlist, and it resets the seek bar
			// only when the shown track is the loaded one.
			if(isCurrentPlaylistPlaying()) {
				audioService.seekTo(0);
				if(audioCacheService != null) {
					if(playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if(currentItem != null) {
							audioCacheService.setPosition(currentItem.getUri(), 0);
						}
					}
				}
				
				if(getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			
			handled = true;
		} else if(item.getItemId() == R.id.delete) {
			if(audioCacheService != null) {
				audioCacheService.deleteFromCache(getCurrentItemUri());
			} else {
				Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentItemUri());
				startService(intent);
			}
			
			handled = true;
		} else {
			handled = ActionBarHelper.handleMenuItem(this, item);
			
			if(!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Recomputes the visibility of every captured item each time the menu is prepared. Unlike
	 * updateMenuItems, it respects downloadsEnabled, and it shows cancel for both QUEUED and
	 * DOWNLOADING.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(goToCurrentTrackItem != null) {
			boolean itemVisible = false;
			if(playlist != null && audioService != null) {
				if(playlist.isSamePlaylist(audioService.getPlaylist())) {
					int playingIndex = playlist.getCurrentIndex();
					
					if(playingIndex != -1 && playingIndex != trackIndex) {
						itemVisible = true;
					}
				}
			}
			
			goToCurrentTrackItem.setVisible(itemVisible);
		}
		
		// With downloads disabled, no cache service or no playlist, all three download-related
		// items are hidden.
		if(!downloadsEnabled || audioCacheService == null || playlist == null) {
			if(downloadItem != null) {
				downloadItem.setVisible(false);
			}
			
			if(cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			
			if(deleteItem != null) {
				deleteItem.setVisible(false);
			}
		} else {
			String uri = getCurrentItemUri();
			
			boolean enabled = false;
			AudioItem currentItem = playlist.getItem(trackIndex);
			if(currentItem != null && currentItem.isDownloadable() && !audioCacheService.isPinned(uri)) {
				enabled = true;
			}
			
			if(downloadItem != null) {
				boolean showDownload = false;
			
				if(enabled) {
					if(canDownload(uri)) {
						showDownload = true;
					}
				}

				downloadItem.setVisible(showDownload);
			}

			if(cancelDownloadItem != null) {
				boolean showCancelDownload = false;
				if(enabled) {
					// isQueuedOrDownloading covers QUEUED as well, so a queued download can be
					// cancelled from this menu.
					if(isQueuedOrDownloading(uri)) {
						showCancelDownload = true;
					}
				}
				
				cancelDownloadItem.setVisible(showCancelDownload);
			}
			
			if(deleteItem != null) {
				boolean showDelete = false;
				
				if(currentItem != null && currentItem.isDownloadable()) {
					String currentUri = getCurrentItemUri();
					if(audioCacheService.isPinned(currentUri)) {
						showDelete = true;
					}
				}
				
				deleteItem.setVisible(showDelete);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Id 0 builds the about dialog, and every other id is handled by the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

}
