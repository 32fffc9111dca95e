/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, rewind, stop,
 * stream, download or delete it. onStart loads the playlist, binds the playback service and the
 * audio cache service, and registers three broadcast receivers; onStop undoes each of these and
 * asks the cache to save itself to its data file. The receivers act only on broadcasts whose file
 * URI or track matches the shown episode, then update the seek bar, status text, download progress
 * bar, play and pause buttons and menu items. Most helpers read the shared fields currentTrack,
 * playlist, audioService and cacheService, each of which can be -1 or null until loading and
 * binding finish, so nearly every step checks them first.
 */
package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.content.BroadcastReceiver;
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

public class Podcast14630_Episode extends SherlockActivity {
    /**
     * Static and set to true; it gates the download, cancel and delete options items and the
     * context menu's download entries, so setting it false hides them in every instance.
     */
    private static boolean downloadEnabled = true;

	/**
	 * Shared by all instances and used only to look up the "button_grid" resource id passed to the
	 * action bar setup in onCreate.
	 */
	private static ResourceHelper styleResolver = new ResourceHelper();
	
	/**
	 * Receives playback service broadcasts for state, position, track and error changes; it reads
	 * the outer activity's fields directly, so it only works while registered between onStart and
	 * onStop.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
				
				// Player type 2 is the value this screen sends with every START and PLAY intent.
				// The state is applied only when the playlist's current index is the shown track
				// and the broadcast item is the same track; any other broadcast resets progress to
				// zero, shows the play button and stops the blink task.
				if (playerType == 2 &&
						playlist != null &&
						item != null &&
						playlist.getCurrentIndex() == currentTrack &&
						AudioItem.isSameTrack(item, playlist.getCurrentItem())) {
					 // Enum valueOf throws IllegalArgumentException for an unknown name and
					 // NullPointerException for a null one, and nothing here catches either.
					 PlaybackState state = PlaybackState.valueOf(stateStr);
					 
					updateControls(state == PlaybackState.Playing);
				 
					if (state == PlaybackState.Playing) {
						// syncPlaybackUi re-reads duration and position from the service and
						// schedules positionUpdater. resolveStatus prefers the cache's state for
						// the file, so PLAYING is shown only when the cache reports NONE or is
						// unbound.
						syncPlaybackUi();
						stopIndicator();
                        showStatus(resolveStatus(getCurrentFileUri(), CacheState.PLAYING));
					} else if (state == PlaybackState.Paused) {
						// Paused starts the repeating blink task on the time text; every other
						// state stops it.
						startIndicator();
                        showStatus(CacheState.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopIndicator();
                        showStatus(resolveStatus(getCurrentFileUri(), CacheState.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopIndicator();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(currentTrack);
							if (currentItem != null && currentItem.isDownloadable() &&
								(cacheService == null || !cacheService.isPinned(currentItem.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
					// The playing track can differ from the shown one, so the go-to-current-track
					// item is rechecked whenever playback starts.
					if (PlaybackState.valueOf(stateStr) == PlaybackState.Playing) {
						updateGotoItem();
					}
				} else {
					resetProgress();
					
					updateControls(false);
					
					stopIndicator();
				}
			} else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
				
				// isCurrentFile rejects null, empty and other tracks' URIs, so position updates
				// for a different episode never move this screen's seek bar.
				if (isCurrentFile(fileUri)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
					
					// getSeekBar looks the view up again when onStop has cleared the field.
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						// The position is in milliseconds, matching the seek bar range set from
						// the service duration or from the item duration times 1000.
						setCurrentTime(TimeFormatter.formatMillis(seekPosition));
					}
					
					// The reported position is stored as the item's position. restoreSavedPosition
					// and syncPlaybackUi read it back as the seek bar progress, so it serves as
					// the resume point for the episode.
					if (cacheService != null)
						cacheService.setPosition(fileUri, seekPosition);
				}
			} else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// now-playing text changes need no update here
			} else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
				// -1 is the default for a missing extra; showTrack changes nothing when the
				// playlist has no item at the index.
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
				
				if (newTrackIndex != currentTrack)
					showTrack(newTrackIndex);
			} else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
				// The error is shown only while the playback service is bound.
				if (audioService != null)
                    showStatus(CacheState.ERROR);
			}
		}
	}

	/**
	 * Receives byte progress, cancel and error broadcasts from the file downloader, acting only on
	 * those whose FROM_URI equals the shown episode's file.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 &&
						fromUri.equals(getCurrentFileUri())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev510348.app502658.extra.TOTAL_BYTES", 0);
					
					// A positive total means a known size, so the text shows bytes of total and
					// the progress bar is filled; with a total of 0 only the bytes so far are
					// shown and the bar is left untouched.
					if (totalBytes > 0) {
						setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						
						// Both counts go through the same conversion so that max and progress stay
						// comparable on the int-based ProgressBar.
						int scaledProgress = TimeFormatter.toProgressValue(progressBytes);
						int scaledTotal = TimeFormatter.toProgressValue(totalBytes);
	
						// The bar is looked up once and kept in the field; the cancel and error
						// branches reuse it the same way.
						if (downloadProgress == null)
	                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
						if (downloadProgress != null) {
							downloadProgress.setMax(scaledTotal);
		                    downloadProgress.setProgress(scaledProgress);
		                    // The bar hides itself once progress reaches the total, so a finished
		                    // download of 5000 of 5000 bytes leaves it GONE.
		                    downloadProgress.setVisibility(scaledProgress < scaledTotal ? View.VISIBLE : View.GONE);						
		                }
					} else {
						setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
					
					// Refreshes the download, cancel and delete menu items, since the cache state
					// of the file may have changed with this broadcast.
					updateDownloadMenu();
				}
			} else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 &&
						fromUri.equals(getCurrentFileUri())) {
                    showStatus(CacheState.CANCELLED);

                    if (downloadProgress == null)
                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                    if (downloadProgress != null)
                        downloadProgress.setVisibility(View.GONE);

					updateDownloadMenu();
				}
			} else if ("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 &&
						fromUri.equals(getCurrentFileUri())) {
					String message = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
					
					// A non-empty service message is shown through the error_message format; an
					// absent or empty one falls back to the generic ERROR label.
					if (message != null && message.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, message));
                    } else {
                        showStatus(CacheState.ERROR);
                    }

                    if (downloadProgress == null)
                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                    if (downloadProgress != null)
                        downloadProgress.setVisibility(View.GONE);

					updateDownloadMenu();
				}
            }
        }
    }

	/**
	 * Receives audio cache broadcasts (loaded, downloading, downloaded, deleted, cancelled, error,
	 * status change) and keeps the status text, progress bar and download menu items in step with
	 * the cache state of the shown file.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast14630_Episode episode = Podcast14630_Episode.this;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            String fromUri;
			
			if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
				
				// Only the loading of this screen's own cache file, the same name onStop saves to,
				// refreshes the menu items.
				if (filename != null && filename.equals("Podcast14630_cache.dat")) {
					updateDownloadMenu();
				}
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 &&
						fromUri.equals(getCurrentFileUri())) {
					updateDownloadMenu();
				}
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 &&
						fromUri.equals(getCurrentFileUri())) {
                    if (downloadProgress == null)
                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
					if (downloadProgress != null)
						downloadProgress.setVisibility(View.GONE);
					
					updateDownloadMenu();
					
					// The intent's AUTOPLAY flag decides whether playback starts now or the file
					// is only marked as downloaded.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
					
					if (autoPlay) {
						Intent iPlay = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        showStatus(CacheState.PLAYING);

						if (fromUri != null && cacheService != null && playlist != null) {
							// With a bound playback service its current position is stored
							// together with the state; otherwise progress stays -1 and only the
							// state changes, keeping any saved position.
							int progress = -1;
							
							if (audioService != null) {
								progress = audioService.getPosition();
							}
							
							if (progress != -1) {
								cacheService.putItem(fromUri, progress, CacheState.PLAYING);
							} else {
								cacheService.putState(fromUri, CacheState.PLAYING);
							}
						}
						
						// TRACK_INDEX is the shown track and PLAYER_TYPE 2 matches the check in
						// the state receiver, so the resulting state broadcasts update this
						// screen.
						iPlay.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
						iPlay.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
						// startAudioService also binds the playback service when it is not bound
						// yet.
						startAudioService(iPlay);
					} else {
                        // Without autoplay the file is recorded as DOWNLOADED, again keeping the
                        // playback position when the service can supply one.
                        showStatus(CacheState.DOWNLOADED);

						if (fromUri != null && cacheService != null && playlist != null) {
							int progress = -1;
							
							if (audioService != null) {
								progress = audioService.getPosition();
							}
							
							if (progress != -1) {
								cacheService.putItem(fromUri, progress, CacheState.DOWNLOADED);
							} else {
								cacheService.putState(fromUri, CacheState.DOWNLOADED);
							}
						}
					}			
				}
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
				fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 &&
						fromUri.equals(getCurrentFileUri())) {
					setStatusText(context.getString(R.string.status_deleted));
					
					// After 4500 ms the handler runs EpisodeStateRunnable3 with this receiver,
					// leaving the deleted text visible until then.
					if (handler != null)
						handler.postDelayed(new EpisodeStateRunnable3(this), 4500);
					
					Toast.makeText(Podcast14630_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
				fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 &&
						fromUri.equals(getCurrentFileUri())) {
                    showStatus(CacheState.CANCELLED);

                    updateDownloadMenu();
				}
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
				fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0 &&
						fromUri.equals(getCurrentFileUri())) {
					String message = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
					
					if (message != null && message.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, message));
                    } else {
                        showStatus(CacheState.ERROR);
                    }

                    updateDownloadMenu();
				}
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
				
				if (fileUri != null && fileUri.length() > 0 &&
						fileUri.equals(getCurrentFileUri())) {
					String statusStr = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
					
					if (statusStr != null) {
						// valueOf throws on a name that is not a CacheState constant; a null
						// status is skipped by the check above.
						CacheState status = CacheState.valueOf(statusStr);
		
						showStatus(status);
						
						updateDownloadMenu();
					}
				}
			}
		}
	}

	/**
	 * -1 means the theme id has not been looked up; onCreate resolves it once, and a value of 0 or
	 * more selects the themed activity title.
	 */
	int actionBarStyle = -1;
	/**
	 * Index of the shown item in playlist; -1 means no track is shown yet. It is saved under
	 * "Track" and compared against the service's track index in many checks.
	 */
	int currentTrack = -1;
    /**
     * false, so onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean showShareItem = false;
	/**
	 * Menu item references captured in onCreateOptionsMenu; they stay null until the menu exists,
	 * and every helper checks before using them.
	 */
	private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
	ProgressBar downloadProgress;
	private ImageView backgroundImage;

    /**
     * Filled from Podcast14630_PlaylistManager.getCurrentPlaylist in onStart and onNewIntent; it
     * stays null on a fresh instance until onStart runs.
     */
    Playlist playlist;

	/**
	 * Overwritten from preferences on every onStart; it decides whether the context menu's play
	 * item streams or downloads first.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Set whenever bindService is called, so onStart does not issue a second bind while one is
	 * pending; onStop clears it together with serviceBound.
	 */
	private boolean serviceBinding;
	boolean serviceBound;
	/**
	 * Null while the playback service is unbound; helpers treat null as nothing playing.
	 */
	AudioService audioService;
	
	/**
	 * cacheBinding plays the same role for the cache service binding.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	AudioCacheService cacheService;
	boolean blinkVisible;
	
	/**
	 * Each receiver is null while unregistered; onStart registers only null ones and onStop
	 * unregisters and clears them, so a receiver is never registered twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Created with the activity, so it posts to the main thread; used for the delayed runnable
	 * after a cached file is deleted.
	 */
	final Handler handler = new Handler();
	
	/**
	 * One instance each; updateControls swaps them on buttonsView so that a tap on the button area
	 * pauses while playing and plays otherwise.
	 */
	private PlayClickListener14630 playClickListener = new PlayClickListener14630(this);
	private PauseClickListener14630 pauseClickListener = new PauseClickListener14630(this);

	/**
	 * The same connection objects must be passed to unbindService in onStop as to bindService, so
	 * they are created once per activity.
	 */
	private ServiceConnection playbackConnection = new EpisodeAudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection7(this);
		
	/**
	 * Started when playback is paused and stopped on other states and in onDestroy.
	 */
	private RepeatingTask blinkTask = new RepeatingTask(new EpisodeBlinkRunnable6(this));

	/**
	 * Posted on the seek bar 1000 ms after syncPlaybackUi sees the service playing this track.
	 */
	Runnable positionUpdater = new EpisodeProgressUpdater6(this);
	
	/**
	 * Cached view references; onStop clears seekBar and statusText so they are looked up again
	 * from the current layout.
	 */
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private View buttonsView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast14630);
    	
		TextView status = (TextView)findViewById(R.id.status_text);
    	
		if (status != null) {
			try {
				status.setTextColor(ColorParser.parseHexColor("#ffffff"));
			} catch (IllegalArgumentException e) {
				// keep the default text color
			}
		}
		
		// Both buttons and the button area are registered for the context menu, so a long press on
		// any of them opens the audio actions built in onCreateContextMenu.
		if (playButton == null)
	        playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);

			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);

			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
		
		// The theme id is resolved only once; a later onCreate on the same instance keeps the
		// first value.
		if (actionBarStyle == -1)
	    	actionBarStyle = ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14630");

		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, styleResolver.getResourceId(this, "button_grid"));

	    	// A negative id means no themed activity was found, so the app name becomes the title.
	    	if (actionBarStyle >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, actionBarStyle));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
		}

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14630_background_image);
		}
		
		// The restored index is shown by onStart, which checks currentTrack before falling back to
		// the intent's TRACK_INDEX.
		if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track");

            if (playlist != null && currentTrack != -1)
                showTrack(currentTrack);
        }
		 
		if (playlist != null && currentTrack == -1) {
             Intent intent = getIntent();

			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

                playlist = Podcast14630_PlaylistManager.getCurrentPlaylist();

				showTrack(trackIndex);
			}
		}
		 
		LifecycleHelper.onCreate(this);
  	    
		// Hardware volume keys adjust the music stream while this screen is in front, not the
		// ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    // Stored so a recreated activity shows the same episode; -1 is saved when none is shown.
	    outState.putInt("Track", currentTrack);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		 if (playlist == null) {
             playlist = Podcast14630_PlaylistManager.getCurrentPlaylist();

             playlist = Podcast14630_PlaylistManager.getCurrentPlaylist();
		}
		 
		 if (playlist != null) {
			// A previously shown or restored index wins; otherwise the intent's TRACK_INDEX is
			// used, and -1 leaves nothing shown.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					
					if (trackIndex != -1)
						showTrack(trackIndex);
				}
			}
	   }

		 playMode = PodcastPreferences.getDefaultPlayMode(this);
		
	   // START with PLAYER_TYPE 2 creates the playback service if needed; the bind is skipped
	   // while one is bound or already pending.
	   if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			
			Intent iStart = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(), AudioService.class);
			
			iStart.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
			
			bindService(iStart, playbackConnection, Context.BIND_AUTO_CREATE);
	   }
	   
	   // The cache service is bound the same way, guarded by its own pair of flags.
	   if (!cacheBound && !cacheBinding) {
		    cacheBinding = true;

		    Intent iStart = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

		    bindService(iStart,
                    cacheConnection,
                    Context.BIND_AUTO_CREATE);
	   }
	   
	   if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			// CATEGORY_DEFAULT is added to each filter alongside its action list.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();
			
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
		   
		   fileDownloaderReceiver = new FileDownloaderReceiver();
		   
		   if (fileDownloaderReceiver != null) {
			   registerReceiver(fileDownloaderReceiver, filter);
		   }
	   }
	   
	   if (cacheReceiver == null) {
		   IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
		   
		   filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
		   filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING");
		   filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
		   filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
		   filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
		   filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
		   filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");

		   filter.addCategory(Intent.CATEGORY_DEFAULT);
		   
		   cacheReceiver = new AudioCacheServiceReceiver();
		   
		   if (cacheReceiver != null) {
			   registerReceiver(cacheReceiver, filter);
		   }
	   }

		// Right after binding, audioService is still null, so this call only looks up the seek bar
		// again.
		syncPlaybackUi();
	}

	@Override
	protected void onResume() {
		super.onResume();

		LifecycleHelper.onResume(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return this intent. The playlist is replaced only
		// when the manager has one, and a missing TRACK_INDEX keeps the shown track.
		if (intent != null) {
			setIntent(intent);
			
			Playlist list = Podcast14630_PlaylistManager.getCurrentPlaylist();
			
			if (list != null) {
				playlist = list;
			}
			
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

			if (trackIndex != -1)
				showTrack(trackIndex);
		}
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// Saves the cache, unbinds both services, unregisters the receivers and drops cached views
		// so onStart can redo all of it.
		super.onStop();
        
        // The cache is saved under the same file name that the LOADED broadcast is checked
        // against, either through the bound service or by starting it with a SAVE_CACHE intent.
        if (cacheService != null) {
			cacheService.startSaving("Podcast14630_cache.dat");
		} else {
			Intent iSave = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			iSave.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14630_cache.dat");
			
			startService(iSave);
		}
        
		// A pending bind is unbound too, so a connection that has not reported yet is not left
		// registered.
		if (serviceBound || serviceBinding) {
			this.unbindService(playbackConnection);

			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheBound || cacheBinding) {
			this.unbindService(cacheConnection);

			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Dropping these views makes showStatus and getSeekBar look them up again after the next
		// start.
		statusText = null;
		seekBar = null;
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		// The blink task is stopped so it no longer runs after the activity is gone.
		if (blinkTask != null) {
			blinkTask.stop();
		}
		
		super.onDestroy();
		
		// Clears the background drawables so the view no longer holds the image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		// Dialog id 0 is the about dialog; any other id goes to the superclass.
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		
		// finish is called directly after the helper, so back always closes this screen.
		this.finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		// Jumps to the playlist's current track; a toast explains when there is no current track
		// (index -1) or no playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
			
				if (index != -1) {
                    showTrack(index);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			
			break;
        case R.id.download:
            if (cacheService != null) {
                // The bound cache is called directly; otherwise the same request is sent as a
                // DOWNLOAD intent with AUTOPLAY false, so the file is only stored.
                cacheService.startDownload(getCurrentFileUri(), false, false);
            } else {
                Intent iDownload = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                iDownload.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUri());
                iDownload.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);

                startService(iDownload);
            }

            break;
        case R.id.cancel_download:
            // Cancelling needs a bound cache; without one nothing is sent.
            if (cacheService != null)
                cacheService.cancelDownload(getCurrentFileUri());

            break;
        case R.id.delete:
            if (cacheService != null) {
                cacheService.deleteFromCache(getCurrentFileUri());
            } else {
                Intent iDelete = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                iDelete.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUri());

                startService(iDelete);
            }

            break;
		case R.id.rewind:
			// Applies only when the service plays some URL of this playlist. The stored position
			// is reset for the playlist's current item, while the seek bar resets only if that
			// item is the shown track.
			if (isPlaylistTrackActive()) {
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    AudioItem currentItem = playlist.getCurrentItem();

                    if (currentItem != null)
                        cacheService.setPosition(currentItem.getUri(), 0);
                }

                if (getSeekBar() != null && isCurrentTrackPlaying()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }

			break;
		case R.id.stop:
			// Stop is sent as an intent, so the service also receives it while unbound.
			if (isPlaylistTrackActive())
				startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class));

			break;
		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			
			startActivity(intent);

			break;
		default:

			// Common action bar items get first chance; anything else falls to the superclass.
			if (ActionBarHelper.handleMenuItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
			
			break;
		}
		
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// The go-to item is visible when the service plays a URL of this playlist, the playlist
		// has a current index and that index is not the shown one; for example track 5 playing
		// while track 2 is shown.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean containsTrack = playlist.indexOfUri(audioService.getCurrentUrl()) != -1;
				
				int playlistTrackIndex = playlist.getCurrentIndex();
				
				gotoTrackItem.setVisible(containsTrack && playlistTrackIndex != -1 && playlistTrackIndex != currentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

        if (downloadEnabled && cacheService != null && playlist != null) {
            String fromUri = getCurrentFileUri();
            AudioItem item = playlist.getItem(currentTrack);

            // downloadable means a downloadable item not yet pinned in the cache: then download
            // shows when canDownload allows it, cancel shows while queued or downloading, and
            // delete shows only for a pinned item.
            boolean downloadable = item != null && item.isDownloadable() && !cacheService.isPinned(fromUri);

            if (downloadItem != null)
                downloadItem.setVisible(downloadable && canDownload(fromUri));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(fromUri));
            if (deleteItem != null)
                deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isPinned(getCurrentFileUri()));
        } else {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Item references are kept so updateDownloadMenu and updateGotoItem can change visibility
		// later without a menu argument.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareItem) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null) {
                ShareActionProvider mShareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();

                if (mShareActionProvider != null) {
                    mShareActionProvider.setShareHistoryFileName("share_history.xml");

                    // The share text is the item title, then artist, album and date in parentheses
                    // separated by commas when present, then a space and the item URI; with title
                    // "Intro", artist "Host" and album "Show" it reads "Intro (Host, Show)"
                    // followed by the URI.
                    String description = "";
                    String title = getTitle().toString();

                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(currentTrack);

                        if (currentItem != null) {
                            description = currentItem.getTitle();

                            String artist = currentItem.getArtist();
                            String album = currentItem.getAlbum();
                            String date = currentItem.getDate();

                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasAlbum = album != null && album.length() > 0;
                            boolean hasDate = date != null && date.length() > 0;

                            if (hasArtist || hasAlbum || hasDate) {
                                description += " (";

                                if (hasArtist) {
                                    description += artist;

                                    if (hasAlbum)
                                        description += ", " + album;

                                    if (hasDate) {
                                        // Dates go through DateParser; an unparseable date adds
                                        // nothing to the text.
                                        Date d = DateParser.parse(date);

                                        if (d != null)
                                            description += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                } else if (hasAlbum) {
                                    description += album;

                                    if (hasDate) {
                                        Date d = DateParser.parse(date);

                                        if (d != null)
                                            description += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                } else if (hasDate) {
                                    Date d = DateParser.parse(date);

                                    if (d != null)
                                        description += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }

                                description += ")";
                            }

                            description += " ";
                            description += currentItem.getUri();
                        }
                    } else {
                        // Without a playlist the activity title is shared instead.
                        description = title;
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, description));

                    mShareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            // With sharing off the share item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }

		ActionBarHelper.addCommonMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Adds the item only when the menu lacks its id, so one item cannot be added twice.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int resId) {
        if (menu.findItem(itemId) == null) {
            menu.add(Menu.NONE, itemId, 0, resId);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (cacheService != null && playlist != null) {
                AudioItem currentItem = playlist.getItem(currentTrack);

                // This branch covers downloadable items not pinned in the cache: download entries
                // when allowed, cancel while queued or downloading, and stream unless the cache
                // state is PLAYING, PAUSED, STREAMING, DOWNLOADING or DOWNLOADED.
                if (currentItem != null && currentItem.isDownloadable() && !cacheService.isPinned(getCurrentFileUri())) {
                    if (downloadEnabled && canDownload(getCurrentFileUri())) {
                        addMenuItem(menu, ID_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);

                        addMenuItem(menu, ID_DOWNLOAD, R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentFileUri()))
                        addMenuItem(menu, ID_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);

                    String fromUri = getCurrentFileUri();
                    boolean showPlayStreaming = false;

                    if (cacheService != null) {
                        CacheState state = cacheService.getItemState(fromUri);

                        switch (state) {
                            case PLAYING:
                            case PAUSED:
                            case STREAMING:
                            case DOWNLOADING:
                            case DOWNLOADED:
                                break;
                            default:
                                showPlayStreaming = true;
                        }
                    }

                    if (showPlayStreaming)
                        addMenuItem(menu, ID_PLAY_STREAMING, R.string.audio_context_menu_stream);

                    // Pause is offered only while the shown track is actually playing; stop also
                    // while it is paused.
                    if (isCurrentTrackPlaying() && audioService.isPlaying())
                        addMenuItem(menu, ID_PAUSE, R.string.audio_context_menu_pause);

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItem(menu, ID_STOP, R.string.audio_context_menu_stop);
                } else {
                    // Pinned or non-downloadable items get a plain play entry unless the shown
                    // track is already playing.
                    if (audioService != null) {
                        boolean isPlaying = isCurrentTrackPlaying() && audioService.isPlaying();

                        if (!isPlaying)
                            addMenuItem(menu, ID_PLAY_DOWNLOADED, R.string.audio_context_menu_play);

                        if (isCurrentTrackPlaying() && audioService.isPlaying())
                            addMenuItem(menu, ID_PAUSE, R.string.audio_context_menu_pause);

                        if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                            addMenuItem(menu, ID_STOP, R.string.audio_context_menu_stop);
                    } else {
                        // Here audioService is null, so isCurrentTrackPlaying is false and the &&
                        // never reaches audioService; play is always offered.
                        boolean isPlaying = isCurrentTrackPlaying() && audioService.isPlaying();

                        if (!isPlaying)
                            addMenuItem(menu, ID_PLAY_DOWNLOADED, R.string.audio_context_menu_play);
                    }
                }

                boolean seekPosition = false;

                // Rewind is offered only when the seek bar is past position 0.
                if (seekBar != null && seekBar.getProgress() > 0)
                    seekPosition = true;

                if (seekPosition)
                    addMenuItem(menu, ID_REWIND, R.string.audio_context_menu_rewind);

                // Delete appears for any file the cache has pinned.
                if (cacheService.isPinned(getCurrentFileUri()))
                    addMenuItem(menu, ID_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Item ids for the context menu built above; onContextItemSelected matches on them.
     */
    private static final int ID_DOWNLOAD_AND_PLAY = 11;
    private static final int ID_DOWNLOAD = 12;
    private static final int ID_CANCEL_DOWNLOAD = 13;
    private static final int ID_PLAY_STREAMING = 14;
    private static final int ID_PLAY_DOWNLOADED = 15;
    private static final int ID_PAUSE = 16;
    private static final int ID_STOP = 17;
    private static final int ID_REWIND = 18;
    private static final int ID_DELETE = 19;

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // Same as the download item but with the third argument and AUTOPLAY set to true; when
            // the cache's DOWNLOADED or ALREADY_IN_CACHE broadcast carries AUTOPLAY true, the
            // cache receiver starts playback.
            case ID_DOWNLOAD_AND_PLAY:
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentFileUri(), false, true);
                } else {
                    Intent iDownloadAndPlay = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                    iDownloadAndPlay.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUri());
                    iDownloadAndPlay.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);

                    startService(iDownloadAndPlay);
                }

                break;
            case ID_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentFileUri(), false, false);
                } else {
                    Intent iDownload = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                    iDownload.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUri());
                    iDownload.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);

                    startService(iDownload);
                }

                break;
            case ID_CANCEL_DOWNLOAD:
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentFileUri());

                break;
            case ID_PLAY_STREAMING:
                // The stream entry forces STREAM mode, while the play entry uses the mode read
                // from preferences in onStart.
                playTrack(PlayMode.STREAM);

                break;
            case ID_PLAY_DOWNLOADED:
                playTrack(playMode);

                break;
            case ID_PAUSE:
                if (isCurrentTrackPlaying())
                    pausePlayback();

                break;
            case ID_STOP:
                if (isPlaylistTrackActive())
                    startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class));

                break;
            case ID_REWIND:
                if (isPlaylistTrackActive()) {
                    // Same rewind steps as the options menu item.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();

                        if (currentItem != null)
                            cacheService.setPosition(currentItem.getUri(), 0);
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                break;
            case ID_DELETE:
                if (cacheService != null) {
                    cacheService.deleteFromCache(getCurrentFileUri());
                } else {
                    Intent iDelete = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                    iDelete.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentFileUri());

                    startService(iDelete);
                }

                break;
            default:
                handled = super.onContextItemSelected(item);

                break;
        }

        return handled;
    }
	
	final SeekBar getSeekBar() {
		// Lazy lookup; the field is cleared in onStop and reassigned here or in syncPlaybackUi.
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);

		return seekBar;
	}
	
	final CacheState resolveStatus(String fileUri, CacheState defaultState) {
		// The cache's state wins unless it is NONE; an unbound cache counts as NONE, so for
		// example resolveStatus(uri, PLAYING) with no cache returns PLAYING.
		CacheState status = cacheService != null ? cacheService.getItemState(fileUri) : CacheState.NONE;

		if (status == CacheState.NONE)
			status = defaultState;
		
		return status;
	}
	
	/**
	 * Shows the item at trackIndex and makes it current; an index with no item leaves currentTrack
	 * and the views unchanged. It then refreshes status, saved position, duration, menus and
	 * playback controls.
	 */
	void showTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			
			if (item != null) {
				currentTrack = trackIndex;

				String title = item.getTitle();
				String description = item.getDescription();
				String artist = "";
	            String dateStamp;
				
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date d = DateParser.parse(item.getDate());
					Date now = new Date();
					
					// A parsed date becomes a relative span measured in minutes; an unparseable
					// date is shown raw and an empty one hides the date view.
					if (d != null)
						dateStamp = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					else
						dateStamp = item.getDate();
				} else {
					dateStamp = "";
				}

				TextView titleView = (TextView)findViewById(R.id.title_text);
				if (titleView != null)
					titleView.setText(title);

				TextView trackView = (TextView)findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// Position is shown 1-based, so index 0 of a 10 item playlist reads as 1 of 10
					// through the x_of_y string.
					String trackTxt = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					
					if (trackView != null) {
						trackView.setText(trackTxt);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null)
						trackView.setVisibility(View.GONE);
				}

				TextView dateView = (TextView)findViewById(R.id.date_text);
				if (dateStamp != null && dateStamp.length() > 0) {
					if (dateView != null) {
						dateView.setText(dateStamp);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null)
						dateView.setVisibility(View.GONE);
				}
				
				TextView descriptionView = (TextView)findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					} else {
						// A null description shows the no_description text; an empty one is shown
						// as is.
						descriptionView.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistDivider = findViewById(R.id.artist_line);
				TextView artistView = (TextView)findViewById(R.id.artist_text);

				if (artist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistDivider != null) artistDivider.setVisibility(View.VISIBLE);
					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistDivider != null) artistDivider.setVisibility(View.GONE);
					if (artistView != null) artistView.setVisibility(View.GONE);
				}
				
				refreshStatus(item.getUri());
				
				// Status comes first, then the saved position, so a positive stored position moves
				// the seek bar before the duration below sets its range.
				restoreSavedPosition(item.getUri());
				
				if (item.getDuration() > 0) {
					// Item duration is in seconds and the seek bar works in milliseconds, so 90
					// seconds gives a maximum of 90000.
					String timeTotal = TimeFormatter.formatSeconds(item.getDuration());
					
					setTotalTime(timeTotal);
					
					if (getSeekBar() != null)
						seekBar.setMax(item.getDuration() * 1000);
				}
				
				updateGotoItem();
				updateDownloadMenu();
	
				// Unlike the state receiver, this applies the service's state without checking
				// that the service is on the shown track.
				if (audioService != null) {
					updateControls(audioService.isPlaying());
					
					PlaybackState state = audioService.getState();
					
					if (state == PlaybackState.Playing) {
						syncPlaybackUi();
						stopIndicator();
						showStatus(resolveStatus(getCurrentFileUri(), CacheState.PLAYING));
					} else if (state == PlaybackState.Paused) {
						startIndicator();
						showStatus(CacheState.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopIndicator();
						showStatus(resolveStatus(getCurrentFileUri(), CacheState.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopIndicator();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(currentTrack);
							if (currentItem != null && currentItem.isDownloadable() &&
								(cacheService == null || !cacheService.isPinned(currentItem.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}

                String screenTitle = "Podcast (" + ActionBarHelper.getActivityTitle(this, actionBarStyle) + ")";
			}
		}
	}

	/**
	 * Starts the service so it runs beyond the binding, then binds if needed; when already bound
	 * the seek bar and buttons are synced at once.
	 */
	private void startAudioService(Intent iPlay) {
		startService(iPlay);
		
		if (!serviceBound) {
			serviceBinding = true;

			bindService(iPlay, playbackConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncPlaybackUi();
		}
	}
	
	void showStatus(CacheState status) {
		if (statusText == null)
			statusText = (TextView)this.findViewById(R.id.status_text);
		
		if (statusText != null) {
			// STOPPED and READY clear the text; every other state shows its label.
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			} else {
				String statusStr = status.getLabel(this);
				statusText.setText(statusStr);
			}
		}
	}
	
	/**
	 * Starts the shown track in the given mode. Live streams and assets play directly;
	 * downloadable items play from the cache when pinned, stream in STREAM mode, and otherwise are
	 * downloaded with autoplay. Other items start nothing.
	 */
	void playTrack(PlayMode playMode) {
		// The service gets the playlist and is made active before any play intent, so TRACK_INDEX
		// refers to this playlist.
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setActive(true);
			}

			AudioItem item = playlist.getItem(currentTrack);
			
			if (item != null) {
				Intent iPlay;
				String fileUri;
                int progress;
				
				// Direct-play and embedded items always play through the service with no cache
				// involved. The seek bar position is passed as SEEK_TO and stored as the item's
				// position.
				if (item.getSource().isLiveStream() || item.isAsset()) {
					iPlay = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					
					iPlay.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
					iPlay.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

					progress = getSeekPosition();
					
					iPlay.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", progress);

                    if (cacheService != null)
                        cacheService.setPosition(item.getUri(), progress);
					showStatus(CacheState.PLAYING);
					
					startAudioService(iPlay);
				} else if (!item.isAsset() && item.isDownloadable()) {
					if (cacheService != null) {
                        if (cacheService.isPinned(item.getUri())) {
                            iPlay = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                            iPlay.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
                            iPlay.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

                            progress = getSeekPosition();

                            iPlay.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", progress);

                            cacheService.setPosition(item.getUri(), progress);

                            // A pinned file normally plays locally; STREAMING is shown only when
                            // the service reports streaming the same file.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                showStatus(CacheState.STREAMING);
                            } else {
                                showStatus(CacheState.PLAYING);
                            }

                            startAudioService(iPlay);
                        } else if (playMode == PlayMode.STREAM) {
							iPlay = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							
							iPlay.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
							iPlay.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
							
							progress = getSeekPosition();
							
							iPlay.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", progress);

                            cacheService.setPosition(item.getUri(), progress);

                            // In STREAM mode PLAYING is shown only if the service already plays a
                            // local copy of the same file.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
								showStatus(CacheState.PLAYING);
							} else {
								showStatus(CacheState.STREAMING);
							}
							
							startAudioService(iPlay);
						} else {
							if (canDownload(item.getUri())) {
								fileUri = item.getUri();
	
								if (fileUri != null && fileUri.length() > 0) {
									if (StorageChecker.isExternalStorageAvailable()) {
                                        // The seek position is stored first so that playback
                                        // started after the download can resume from it.
                                        cacheService.setPosition(item.getUri(), getSeekPosition());
										// A false return means the cache refused the download,
										// which is reported by a toast.
										if (cacheService.startDownload(fileUri, false, true) != true) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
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
	 * Shows exactly one of play and pause, and points the button area's click at the matching
	 * listener.
	 */
	private void updateControls(boolean isPlaying) {
		if (playButton == null)
	        playButton = (ImageButton)findViewById(R.id.play);
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * False when the cache is unbound or the file is PLAYING, QUEUED, DOWNLOADING or DOWNLOADED;
	 * any other state, such as NONE, CANCELLED or ERROR, allows a download.
	 */
	private boolean canDownload(String fileUri) {
		boolean canDownload = false;
		
		if (cacheService != null) {
			CacheState state = cacheService.getItemState(fileUri);
			
			switch (state) {
			case PLAYING:
			case QUEUED:
			case DOWNLOADING:
			case DOWNLOADED:
				break;
			default:
				canDownload = true;
			}
		}
		
		return canDownload;
	}

    /**
     * True when the service plays any URL of this playlist, which need not be the shown track.
     */
    private boolean isPlaylistTrackActive() {
        return audioService != null && playlist != null && playlist.indexOfUri(audioService.getCurrentUrl()) != -1;
    }

    /**
     * True only for QUEUED and DOWNLOADING; an unbound cache gives false.
     */
    private boolean isQueuedOrDownloading(String fileUri) {
		boolean isQueuedOrDownloading = false;
		
		if (cacheService != null) {
			CacheState state = cacheService.getItemState(fileUri);
			
			switch (state) {
			case QUEUED:
			case DOWNLOADING:
                isQueuedOrDownloading = true;

				break;
			}
		}

		return isQueuedOrDownloading;
	}

    /**
     * Also requires the service's track index to be the shown track; it does not check that audio
     * is playing, so callers add isPlaying or isPaused.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null &&
                playlist != null &&
                playlist.indexOfUri(audioService.getCurrentUrl()) != -1 &&
                audioService.getTrackIndex() == currentTrack;
    }

    final boolean isCurrentFile(String fileUri) {
		return fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFileUri());
	}

    /**
     * The cache records PAUSED for the file before the PAUSE intent is sent.
     */
    final void pausePlayback() {
        if (isCurrentTrackPlaying()) {
            if (cacheService != null)
                cacheService.putState(getCurrentFileUri(), CacheState.PAUSED);

            startService(new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

	final void setStatusText(String statusStr) {
		if (statusText == null)
			statusText = (TextView)this.findViewById(R.id.status_text);

		if (statusText != null)
			statusText.setText(statusStr);
	}

	/**
	 * Returns the seek bar progress in milliseconds, or 0 when the view is missing.
	 */
	private int getSeekPosition() {
		int seekPosition = 0;

		if (getSeekBar() != null)
			seekPosition = seekBar.getProgress();
		
		return seekPosition;
	}

	final void refreshStatus(String fileUri) {
		// With the cache unbound the status text is left unchanged.
		if (cacheService != null)
			showStatus(cacheService.getItemState(fileUri));
	}

	final String getCurrentFileUri() {
		// Without a playlist this is the empty string, which each URI check rejects through its
		// length test.
		return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
	}

	/**
	 * Only a positive stored position moves the seek bar; 0 leaves it as it is.
	 */
	final void restoreSavedPosition(String fileUri) {
		if (cacheService != null) {
			int savedPosition = cacheService.getPosition(fileUri);
			
			if (savedPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(savedPosition);
                setCurrentTime(TimeFormatter.formatMillis(savedPosition));
            }
		}
	}

	/**
	 * The item is changed and the menu invalidated only when visibility flips, which avoids
	 * needless menu rebuilds; invalidateOptionsMenu leads to onPrepareOptionsMenu running again.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
            boolean before = gotoTrackItem.isVisible();
            boolean after = audioService != null && currentTrack != -1 &&
                    isPlaylistTrackActive() &&
                    (playlist != null && playlist.getCurrentIndex() != currentTrack);

            if (before != after) {
                gotoTrackItem.setVisible(after);

                invalidateOptionsMenu();
            }
		}
	}
	
	private void setTotalTime(String timeText) {
		if (totalTimeText == null) 
			totalTimeText = (TextView)findViewById(R.id.time_total);
		
		if (totalTimeText != null)
			totalTimeText.setText(timeText);
	}

	/**
	 * Applies the same download, cancel and delete rules as onPrepareOptionsMenu, except that
	 * cancel shows here only for DOWNLOADING. Without a cache or playlist all three are hidden,
	 * and the menu is invalidated only when some visibility changed.
	 */
	final void updateDownloadMenu() {
		boolean hasChange = false;

        if (cacheService != null && playlist != null) {
            String fileUri = getCurrentFileUri();
            AudioItem item = playlist.getItem(currentTrack);

            boolean downloadable = item != null && item.isDownloadable() && !cacheService.isPinned(fileUri);

            if (downloadItem != null) {
                boolean oldVisible = downloadItem.isVisible();
                boolean newVisible = downloadable && canDownload(fileUri);

                if (oldVisible != newVisible) {
                    hasChange = true;

                    downloadItem.setVisible(newVisible);
                }
            }

            if (cancelDownloadItem != null) {
                boolean oldVisible = cancelDownloadItem.isVisible();
                boolean newVisible = downloadable && cacheService.getItemState(fileUri) == CacheState.DOWNLOADING;

                if (oldVisible != newVisible) {
                    hasChange = true;

                    cancelDownloadItem.setVisible(newVisible);
                }
            }

            if (deleteItem != null) {
                boolean oldVisible = deleteItem.isVisible();
                boolean newVisible = item != null && item.isDownloadable() && cacheService.isPinned(getCurrentFileUri());

                if (oldVisible != newVisible) {
                    hasChange = true;

                    deleteItem.setVisible(newVisible);
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                hasChange = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                hasChange = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                hasChange = true;
            }
        }

        if (hasChange) {
            invalidateOptionsMenu();
        }
	}

	final void setCurrentTime(String timeText) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		
		if (currentTimeText != null)
			currentTimeText.setText(timeText);
	}
	
	/**
	 * Puts the seek bar at 0 and the time text at 0:00 without touching the saved cache position.
	 */
	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
	
		setCurrentTime("0:00");
	}

	/**
	 * Re-finds the seek bar each time because onStop clears it, then fills it from the service or
	 * from the saved position and sets the play or pause button.
	 */
	final void syncPlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null) {
			boolean isCurrentAudioTrackPlaying = false;
			
			if (playlist != null && playlist.indexOfUri(audioService.getCurrentUrl()) != -1 &&
					audioService.getTrackIndex() == currentTrack) {
				isCurrentAudioTrackPlaying = true;
			}
			
			// Service duration and position are used only when the service is ready and playing
			// this screen's track. Otherwise the saved position for the shown item is used.
			if (audioService.isPrepared() && isCurrentAudioTrackPlaying) {
				// Service duration and position are in milliseconds, the same unit as
				// POSITION_CHANGED and the saved position.
				seekBar.setMax(audioService.getDuration());
			 
				int position = audioService.getPosition();
				
				if (position > 0) {
					seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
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
					// The updater is posted only while playing, so a paused or stopped track keeps
					// a still seek bar.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			} else {
				AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
				
				if (cacheService != null && item != null) {
					int savedPosition = cacheService.getPosition(item.getUri());
					
					if (savedPosition > 0) {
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
			
			// A new listener replaces the old one on every sync.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener7(this));
			
			// Pause is shown only when the service is playing the shown track.
			updateControls(audioService.isPlaying() && isCurrentAudioTrackPlaying);
		}
	}

	final void startIndicator() {
		if (blinkTask != null)
			blinkTask.start();
	}

	final void stopIndicator() {
		// The time text is made visible again after stopping, since the blink task may have left
		// it hidden; it needs currentTimeText to have been found, which setCurrentTime does.
		if (blinkTask != null && currentTimeText != null) {
			blinkTask.stop();
			
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
}
