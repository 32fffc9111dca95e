/*
 * Shows a single podcast episode from the shared playlist and lets the user play, stream,
 * download, cancel or delete it. onStart loads the playlist, shows the track, binds the audio and
 * audio-cache services and registers three broadcast receivers. onStop asks the cache to save its
 * file, unbinds both services, clears the service fields and unregisters the receivers. showTrack
 * is the central refresh: it fills the text views, then derives status, seek bar, menu items and
 * buttons from the bound services. User actions come through click listeners, the options menu and
 * a context menu on the play controls, and end in intents to the services or in calls on the bound
 * cache.
 */
package com.mivorio.dev510348.app502658;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast14627_Episode extends SherlockActivity {
	/**
	 * Stays -1 until onCreate looks up the theme id. A negative value makes onCreate fall back to
	 * the app name for the action bar title.
	 */
	int titleId = -1;

	/**
	 * Set when bindService has been requested for the audio service. Together with
	 * audioServiceBound, it stops onStart from binding twice, and it lets onStop unbind a binding
	 * that was requested but not yet reported.
	 */
	private boolean audioServiceBindPending;
	private Podcast14627_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast14627_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast14627_Episode$AudioCacheServiceReceiver cacheServiceReceiver;
	/**
	 * updatePlayPause attaches one of these shared listeners to the buttons container, depending
	 * on whether the track is playing.
	 */
	private PauseClickListener14627 pauseClickListener = new PauseClickListener14627(this, (byte) 0);
	private PlayClickListener14627 playClickListener = new PlayClickListener14627(this, (byte) 0);

	/**
	 * Taken from Podcast14627_PlaylistManager in onStart or onNewIntent. Most methods treat null
	 * as nothing to show and do nothing.
	 */
	Playlist playlist;

	/**
	 * Index into playlist of the track on screen, where -1 means none yet. It is saved under
	 * "Track" across recreation and compared with the audio service's track index to tell whether
	 * this screen's track is the one playing.
	 */
	int trackIndex = -1;
	private static ResourceHelper themeHelper = new ResourceHelper();

	private boolean shareEnabled = false;

	/**
	 * Replaced in onStart by the user's default play mode. The context menu's play item (id 15)
	 * passes it to startPlayback.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created on the thread that constructs the activity, so runnables posted to it run on that
	 * thread. The cache receiver posts its delayed update here.
	 */
	final Handler handler = new Handler();

	/**
	 * Starts true. It gates the download entries in the context menu and in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;

	SeekBar seekBar;
	private TextView statusView;

	private TextView timeTotalView;
	TextView timeCurrentView;

	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	private MenuItem goToCurrentTrackItem;

	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection2(
			this);

	boolean audioServiceBound;

	AudioService audioService;

	private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection4(
			this);

	boolean cacheServiceBound;

	AudioCacheService audioCacheService;

	boolean blinkVisible;

	/**
	 * The progress bar is looked up lazily by updateDownloadProgress and hideDownloadProgress.
	 */
	ProgressBar downloadProgress;

	private boolean cacheServiceBindPending;

	/**
	 * Runs EpisodeBlinkRunnable3 repeatedly. It is started in the Paused branches and stopped on
	 * the other playback states and in onDestroy.
	 */
	private RepeatingTask repeatingTask = new RepeatingTask(
			new EpisodeBlinkRunnable3(this));

	/**
	 * updateSeekBar posts this on the seek bar one second ahead whenever it sees the service
	 * playing this track.
	 */
	Runnable progressRunnable = new EpisodeProgressRunnable3(this);

	/**
	 * Caches the seek bar view. onStop clears seekBar, so the first call after a restart looks the
	 * view up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = ((SeekBar) findViewById(R.id.seekbar));
		}

		return seekBar;
	}

	/**
	 * Returns the cache service's state for uri, falling back to defaultState when that state is
	 * NONE or when no cache is bound. For example, with the cache unbound resolveState(url,
	 * PLAYING) gives PLAYING, while a cache entry in DOWNLOADED gives DOWNLOADED.
	 */
	final CacheState resolveState(String uri, CacheState defaultState) {
		CacheState result = null;

		if (audioCacheService != null) {
			result = audioCacheService.getItemState(uri);
		} else {
			result = CacheState.NONE;
		}

		if (result == CacheState.NONE) {
			result = defaultState;
		}

		return result;
	}

	/**
	 * Switches the screen to playlist item index and refreshes everything derived from it. With a
	 * null playlist or no item at index nothing changes, and trackIndex is updated only after an
	 * item is found.
	 */
	void showTrack(int index) {
		if (playlist != null) {

			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;

				String title = item.getTitle();

				String description = item.getDescription();
				String date = "";
				String dateDescription = "";

				if ((item.getDate()) != null && (item.getDate()).length() > 0) {
					date = item.getDate();

					// A date that DateParser cannot read is shown as the raw string. A parsed date
					// becomes abbreviated relative text measured against the current time, at
					// minute resolution.
					Date da = DateParser.parse(date);
					Date now = new Date();
					if (da != null) {
						dateDescription = DateUtils.getRelativeTimeSpanString(
								da.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateDescription = date;
					}
				}

				TextView titleView = ((TextView) findViewById(R.id.title_text));
				if (titleView != null) {
					titleView.setText(title);
				}

				TextView trackView = ((TextView) findViewById(R.id.track_text));

				if (trackIndex != -1 && playlist != null) {
					// The track counter is 1-based: index 0 in a 12-item playlist is shown through
					// x_of_y with 1 and 12.
					String trackCount = getString(R.string.x_of_y, trackIndex + 1,
							playlist.size());
					if (trackView != null) {
						trackView.setText(trackCount);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}

				TextView dateView = ((TextView) findViewById(R.id.date_text));
				if (dateDescription != null && dateDescription.length() > 0) {
					if (dateView != null) {
						dateView.setText(dateDescription);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}

				TextView descriptionView = ((TextView) findViewById(R.id.description_text));
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					} else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeading = ((TextView) findViewById(R.id.artist_heading));
				View artistLine = ((View) findViewById(R.id.artist_line));
				TextView artistView = ((TextView) findViewById(R.id.artist_text));
				if ("".length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
						artistView.setText("");
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				// The cached state and the stored position are applied first. When the audio
				// service is bound, the branches below then override them with the live playback
				// state.
				String uri = item.getUri();

				refreshStatus(uri);

				refreshProgress(uri);

				int duration = item.getDuration();
				// The item's duration is in seconds, since it goes through formatSeconds. The seek
				// bar maximum is scaled to milliseconds to match the positions, so 90 seconds
				// gives a maximum of 90000.
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatSeconds(duration));
					if (getSeekBar() != null) {
						seekBar.setMax(duration * 1000);
					}
				}

				updateGoToItem();

				updateDownloadItems();

				// Repeats onPlaybackStateChanged's per-state handling, using the state the bound
				// service reports right now.
				if (audioService != null) {
					updatePlayPause(audioService.isPlaying());
					PlaybackState state = audioService.getState();
					if (state == PlaybackState.Playing) {
						updateSeekBar();

						stopRepeatingTask();

						CacheState newState = resolveState(getCurrentUrl(), CacheState.PLAYING);
						setStatus(newState);
					} else if (state == PlaybackState.Paused) {
						startRepeatingTask();

						setStatus(CacheState.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();

						stopRepeatingTask();

						CacheState newState = resolveState(getCurrentUrl(),
								CacheState.STOPPED);
						setStatus(newState);
					} else if (state == PlaybackState.Preparing) {
						stopRepeatingTask();

						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(trackIndex);
							if (currentItem != null && currentItem.isDownloadable()
									&& (audioCacheService == null || !audioCacheService.isPinned(currentItem.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}

				String title1 = "Podcast (" + ActionBarHelper.getActivityTitle(this, titleId) + ")";
			}
		}
	}

	/**
	 * Delivers the intent through startService. Unless the service is already bound, it then binds
	 * with the same intent and marks the bind as pending. When already bound, only the seek bar
	 * needs refreshing.
	 */
	void startAudioService(Intent intent) {
		Context context = this;
		context.startService(intent);

		if (!audioServiceBound) {
			audioServiceBindPending = true;
			context.bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Adds a context menu entry only when no entry with that id is present yet, so an id is never
	 * listed twice.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int descId) {
		android.view.MenuItem item = menu.findItem(itemId);
		if (item == null) {
			menu.add(0, itemId, 0, descId);
		}
	}

	/**
	 * The bar is visible only while progress is below total. For example, 300 of 1000 shows it,
	 * while 1000 of 1000 hides it; 0 of 0 also hides it.
	 */
	void updateDownloadProgress(int progress, int total) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setMax(total);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility((progress < total ? View.VISIBLE : View.GONE));
		}
	}

	/**
	 * Maps a playback state onto the buttons, seek bar, repeating task and status. Playing and
	 * Stopped defer to the cache through resolveState, so a track with a cache state other than
	 * NONE keeps that label. Paused always shows PAUSED and starts the repeating task. Preparing
	 * shows the buffering text only for a downloadable item that is not pinned in the cache.
	 */
	void onPlaybackStateChanged(PlaybackState state) {
		updatePlayPause(state == PlaybackState.Playing);

		if (state == PlaybackState.Playing) {
			updateSeekBar();

			stopRepeatingTask();

			CacheState newState = resolveState(getCurrentUrl(), CacheState.PLAYING);
			setStatus(newState);
		} else if (state == PlaybackState.Paused) {
			startRepeatingTask();

			setStatus(CacheState.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			resetProgress();

			stopRepeatingTask();

			CacheState newState = resolveState(getCurrentUrl(), CacheState.STOPPED);
			setStatus(newState);
		} else if (state == PlaybackState.Preparing) {
			stopRepeatingTask();

			if (playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem != null && currentItem.isDownloadable()
						&& (audioCacheService == null || !audioCacheService.isPinned(currentItem.getUri()))) {
					setStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * STOPPED and READY clear the status line, and every other state shows its label from
	 * getLabel. The view is looked up lazily, and onStop drops it.
	 */
	void setStatus(CacheState state) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}

		if (statusView != null) {
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusView.setText("");
			} else {
				String label = state.getLabel(this);

				statusView.setText(label);
			}
		}
	}

	/**
	 * Chooses how to play the track on screen. Assets, live streams and pinned downloadable items
	 * go straight to the audio service, starting at the seek bar position. An unpinned
	 * downloadable item is streamed in STREAM mode and otherwise queued for download. Any other
	 * item causes no action.
	 */
	void startPlayback(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// A bound service is handed this playlist, synced and activated before any PLAY intent
			// is sent.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setActive(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isAsset() || item.getSource().isLiveStream()) {
					Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY",
							null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX",
							trackIndex);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE",
							2);
					// The seek bar position in milliseconds becomes the start point. It is also
					// stored through setPosition, which refreshProgress later reads back as the
					// resume position, when the cache service is bound.
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
					if (audioCacheService != null) {
						audioCacheService.setPosition(item.getUri(), seekTo);
					}

					setStatus(CacheState.PLAYING);

					startAudioService(intent);
				} else {
					// Every downloadable track except an asset depends on the bound cache, both to
					// check pinning and to store the start position.
					if (!item.isAsset() && item.isDownloadable()) {
						if (audioCacheService != null) {
							if (audioCacheService.isPinned(item.getUri())) {
								Intent intent = new Intent(
										"com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(),
										AudioService.class);
								intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
								int seekTo = getSeekPosition();
								intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
								audioCacheService.setPosition(item.getUri(), seekTo);

								// A pinned track shows STREAMING only when the service is already
								// on this track and streaming. In every other case it shows
								// PLAYING.
								if (audioService != null
										&& isCurrentTrack((audioService.getCurrentItem()).getUri())
										&& audioService.isStreaming()) {
									setStatus(CacheState.STREAMING);
								} else {
									setStatus(CacheState.PLAYING);
								}

								startAudioService(intent);
							} else {
								if (mode == PlayMode.STREAM) {
									Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY",
											null, getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX",
											trackIndex);
									intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE",
											2);
									int seekTo = getSeekPosition();
									intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
									audioCacheService.setPosition(item.getUri(), seekTo);

									// In STREAM mode the label is PLAYING only when the service is
									// already playing this track locally. Otherwise it is
									// STREAMING.
									if (audioService != null
											&& isCurrentTrack((audioService.getCurrentItem()).getUri())
											&& audioService.isPlayingLocal()) {
										setStatus(CacheState.PLAYING);
									} else {
										setStatus(CacheState.STREAMING);
									}

									startAudioService(intent);
								} else {
									// A download starts only if the cache state allows one and
									// external storage is available. It uses the same
									// startDownload flags as the download-and-play item (id 11).
									// The seek position is stored first, and a false return is
									// reported with a toast.
									if (isDownloadable(item.getUri())) {
										String url = item.getUri();
										if (url != null && url.length() > 0) {
											if (StorageChecker.isExternalStorageAvailable()) {
												audioCacheService.setPosition(item.getUri(), getSeekPosition());
												if (!audioCacheService.startDownload(url, false, true)) {
													Toast.makeText(this, R.string.error_unable_to_start_download,
															Toast.LENGTH_LONG).show();
												}
											} else {
												Toast.makeText(this, R.string.error_external_storage_not_available,
														Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							}
						} else {
							// Without a bound cache, a downloadable item only produces an error
							// toast.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing unless uri, the cache service and the playlist are all present. A position of
	 * -1 marks the audio service as unbound.
	 */
	void putCacheState(String uri, CacheState state) {
		if (uri != null && audioCacheService != null && playlist != null) {
			int position;
			if (audioService != null) {
				position = audioService.getPosition();
			} else {
				position = -1;
			}

			// Store the playback position along with the state when it is known.
			if (position != -1) {
				audioCacheService.putItem(uri, position, state);
			} else {
				audioCacheService.putState(uri, state);
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. With playing true, the pause button shows and the
	 * buttons container gets the pause listener; with playing false, the reverse.
	 */
	void updatePlayPause(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = (View) findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView
					.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility((playing ? View.GONE : View.VISIBLE));
		}

		if (pauseButton != null) {
			pauseButton.setVisibility((playing ? View.VISIBLE : View.GONE));
		}
	}

	/**
	 * True only with a bound cache and a track that is not QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. Any other state, such as ERROR or CANCELLED, allows a new download.
	 */
	private boolean isDownloadable(String uri) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getItemState(uri);
			if (state != CacheState.QUEUED
					&& state != CacheState.DOWNLOADING
					&& state != CacheState.DOWNLOADED
					&& state != CacheState.PLAYING) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * True when the bound service holds this same playlist, whatever track it is on.
	 */
	private boolean isPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist
				.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * True only with a bound cache whose state for url is QUEUED or DOWNLOADING.
	 */
	private boolean isQueuedOrDownloading(String url) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getItemState(url);
			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				result = true;
			}
		}

		return result;
	}

	void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Stricter than isPlaylistPlaying, because the service must also be on trackIndex. It does not
	 * check that playback is actually running.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex;
	}

	/**
	 * A null or empty uri never matches, even when the current URL is also empty.
	 */
	final boolean isCurrentTrack(String uri) {
		return uri != null && uri.length() > 0
				&& uri.equals(getCurrentUrl());
	}

	/**
	 * Pauses only when the service is on this exact track. The cache records PAUSED before the
	 * PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean playingThis = (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
			if (playingThis) {
				if (audioCacheService != null) {
					audioCacheService.putState(getCurrentUrl(),
							CacheState.PAUSED);
				}
				startService(new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null,
						getApplicationContext(), AudioService.class));
			}
		}
	}

	final void setStatusText(String status) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}

		if (statusView != null) {
			statusView.setText(status);
		}
	}

	/**
	 * Returns the seek bar progress in milliseconds, or 0 when there is no seek bar.
	 */
	private int getSeekPosition() {
		return (getSeekBar() != null ? seekBar.getProgress() : 0);
	}

	/**
	 * Unlike resolveState there is no fallback, so the cache's state is shown as it is.
	 */
	final void refreshStatus(String uri) {
		if (audioCacheService != null) {
			setStatus(audioCacheService.getItemState(uri));
		}
	}

	/**
	 * Returns "" without a playlist. Otherwise it returns the URI of the item at trackIndex, so
	 * callers need trackIndex to point at an existing item.
	 */
	final String getCurrentUrl() {
		return (playlist != null ? playlist.getItem(trackIndex).getUri() : "");
	}

	/**
	 * Restores the position stored in the cache for uri. A position of zero or less leaves the
	 * seek bar and the time text unchanged.
	 */
	final void refreshProgress(String uri) {
		if (audioCacheService != null) {
			int position = audioCacheService.getPosition(uri);
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);

					setCurrentTime(TimeFormatter.formatMillis(position));
				}
			}
		}
	}

	/**
	 * The go-to item shows when the service plays this playlist but the playlist's current index
	 * differs from the track on screen. The menu is invalidated only when the visibility actually
	 * changes.
	 */
	final void updateGoToItem() {
		if (goToCurrentTrackItem != null) {
			boolean wasVisible = goToCurrentTrackItem.isVisible();
			boolean visible = (audioService != null && trackIndex != -1
					&& isPlaylistPlaying() && (playlist != null
					&& playlist.getCurrentIndex() != trackIndex));

			if (wasVisible != visible) {
				goToCurrentTrackItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String duration) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(duration);
		}
	}

	/**
	 * Recomputes the three download items. Download shows when the item is downloadable, unpinned
	 * and in a state that allows a download; cancel shows only while DOWNLOADING; delete shows
	 * when the item is pinned. Without a cache or playlist all three are hidden, and
	 * invalidateOptionsMenu runs once, only if something changed.
	 */
	final void updateDownloadItems() {
		boolean invalidate = false;
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean downloadable = (item != null && item.isDownloadable() && !audioCacheService
					.isPinned(uri));

			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean visible = (downloadable && isDownloadable(uri));

				if (wasVisible != visible) {
					downloadItem.setVisible(visible);
					invalidate = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean visible = (downloadable && audioCacheService
						.getItemState(uri) == CacheState.DOWNLOADING);

				if (wasVisible != visible) {
					cancelDownloadItem.setVisible(visible);
					invalidate = true;
				}
			}

			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				boolean visible = (item != null && item.isDownloadable() && audioCacheService
						.isPinned(getCurrentUrl()));

				if (wasVisible != visible) {
					deleteItem.setVisible(visible);
					invalidate = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}

		if (invalidate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Zeroes both the seek bar and the current-time text, looking the seek bar up first if onStop
	 * cleared it.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = ((SeekBar) findViewById(R.id.seekbar));
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again. When the service is prepared and on this track, the
	 * maximum, position and total time come from the service. Otherwise the position the cache
	 * stored for the current item is shown, or 0:00. Does nothing without a seek bar or a bound
	 * service.
	 */
	final void updateSeekBar() {
		seekBar = ((SeekBar) findViewById(R.id.seekbar));
		if (seekBar != null && audioService != null) {
			boolean isThisPlaying = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.getTrackIndex() == trackIndex);

			if (audioService.isPrepared() && isThisPlaying) {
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

				// Progress ticks continue only while playing: progressRunnable is posted to run
				// one second later.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {
				AudioItem item = null;

				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}

				if (audioCacheService != null && item != null) {

					int position = audioCacheService.getPosition(item.getUri());
					if (position > 0) {
						seekBar.setProgress(position);

						setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);

						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}

			// A fresh listener is attached on every call, and the buttons are synced to whether
			// this track is playing.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener4(
					this));

			updatePlayPause(audioService.isPlaying() && isThisPlaying);
		}
	}

	final void startRepeatingTask() {
		if (repeatingTask != null) {
			repeatingTask.start();
		}
	}

	/**
	 * Stops the task only once timeCurrentView has been looked up, which setCurrentTime does.
	 * After stopping, the current-time view is forced visible.
	 */
	final void stopRepeatingTask() {
		if (repeatingTask != null && timeCurrentView != null) {
			repeatingTask.stop();

			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper receives the event before finish closes the screen.
		LifecycleHelper.onBackPressed(this);

		finish();
	}

	/**
	 * The ids match those added in onCreateContextMenu. They are 15 play in the default mode, 14
	 * stream, 16 pause, 17 stop, 18 rewind, 11 download and play, 12 download, 13 cancel and 19
	 * delete.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 16:
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			break;
		case 17:
			if (isPlaylistPlaying()) {
				startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			}
			break;
		case 15:
			startPlayback(playMode);
			break;
		case 14:
			startPlayback(PlayMode.STREAM);
			break;
		case 18:
			// Rewind resets the service and the position stored for the playlist's current item.
			// The seek bar is reset only when that item is this screen's track.
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null) {
						audioCacheService.setPosition(item2.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);

					setCurrentTime("0:00");
				}
			}
			break;
		case 11:
			// Without a bound cache, the request goes to the cache service as a DOWNLOAD intent.
			// AUTOPLAY is true here and false for id 12, matching the last startDownload argument
			// in each case.
			if (audioCacheService != null) {
				audioCacheService.startDownload(getCurrentUrl(), false, true);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);

				downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI",
						getCurrentUrl());

				downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY",
						true);

				startService(downloadIntent);
			}
			break;
		case 12:
			if (audioCacheService != null) {
				audioCacheService.startDownload(getCurrentUrl(), false, false);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);

				downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI",
						getCurrentUrl());

				downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY",
						false);

				startService(downloadIntent);
			}
			break;
		case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case 19:
			if (audioCacheService != null) {
				audioCacheService.deleteFromCache(getCurrentUrl());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);

				deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI",
						getCurrentUrl());

				startService(deleteIntent);
			}
			break;
		default:
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast14627);

		TextView statusText = ((TextView) findViewById(R.id.status_text));
		if (statusText != null) {
			// A color that parseHexColor rejects is ignored, and the layout's own text color
			// stays.
			try {
				String color = "#ffffff";
				statusText.setTextColor(ColorParser.parseHexColor(color));
			} catch (IllegalArgumentException e) {
			}
		}

		// The play, pause and buttons views each open the context menu built in
		// onCreateContextMenu.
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
			buttonsView = (View) findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (titleId == -1) {
			titleId = ActionBarHelper.getThemeId(
					this,
					"com.mivorio.dev510348.app502658.Podcast14627");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true,
					themeHelper.getResourceId(this, "button_grid"));

			// With no theme id found, the action bar title falls back to the app name.
			if (titleId >= 0) {
				ActionBarHelper.setTitle(actionBar,
						ActionBarHelper.getActivityTitle(this, titleId));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadImage(backgroundImage, getResources(),
					R.drawable.podcast14627_background_image);
		}

		// Restores the index saved in onSaveInstanceState, where a missing key reads as 0. The
		// track is shown here only if the playlist is already set, and onStart shows it otherwise.
		if (savedInstanceState != null) {
			int trackNo = savedInstanceState.getInt("Track");

			trackIndex = trackNo;

			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackNo = intent.getIntExtra(
						"TRACK_INDEX", -1);

				playlist = Podcast14627_PlaylistManager.getPlaylist();

				showTrack(trackNo);
			}
		}

		LifecycleHelper.onCreate(this);

		setVolumeControlStream(3);
	}

	/**
	 * Builds the context menu for the play controls from the current cache and playback state, and
	 * adds nothing without both the cache and the playlist. Non-downloadable or pinned tracks get
	 * play, pause and stop. Downloadable ones get download, cancel, stream, pause and stop as
	 * their states allow. Rewind needs a positive seek bar position, and delete needs a pinned
	 * track.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCacheService != null && playlist != null) {
				AudioItem currentItem = playlist.getItem(trackIndex);
				boolean downloadable = (currentItem != null && currentItem.isDownloadable() && !audioCacheService
						.isPinned(getCurrentUrl()));

				if (!downloadable) {
					if (audioService != null) {
						if (!isCurrentTrackPlaying()
								|| !audioService.isPlaying()) {
							addMenuItem(menu, 15,
									R.string.audio_context_menu_play);
						}

						if (isCurrentTrackPlaying() && audioService.isPlaying()) {
							addMenuItem(menu, 16,
									R.string.audio_context_menu_pause);
						}

						if (isCurrentTrackPlaying()
								&& (audioService.isPlaying() || audioService
										.isPaused())) {
							addMenuItem(menu, 17,
									R.string.audio_context_menu_stop);
						}
					} else {
						if (!isCurrentTrackPlaying()
								|| !audioService.isPlaying()) {
							addMenuItem(menu, 15,
									R.string.audio_context_menu_play);
						}
					}
				} else {
					if (downloadEnabled && isDownloadable(getCurrentUrl())) {
						addMenuItem(menu, 11,
								R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12,
								R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItem(menu, 13,
								R.string.audio_context_menu_cancel_download);
					}

					// Streaming is offered only when the track is not already streaming,
					// downloading, downloaded, playing or paused.
					boolean streamable = false;
					String url = getCurrentUrl();
					if (audioCacheService != null) {
						CacheState state = audioCacheService.getItemState(url);
						if (state != CacheState.STREAMING
								&& state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED
								&& state != CacheState.PLAYING
								&& state != CacheState.PAUSED) {
							streamable = true;
						}
					}

					if (streamable) {
						addMenuItem(menu, 14,
								R.string.audio_context_menu_stream);
					}

					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16,
								R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackPlaying()
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						addMenuItem(menu, 17,
								R.string.audio_context_menu_stop);
					}
				}

				if (seekBar != null) {
					if (seekBar.getProgress() > 0) {
						addMenuItem(menu, 18,
								R.string.audio_context_menu_rewind);
					}
				}

				if (audioCacheService.isPinned(getCurrentUrl())) {
					addMenuItem(menu, 19,
							R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Dialog id 0 is the about dialog, and every other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		switch (id) {
		case 0:
			result = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			result = super.onCreateDialog(id);
		}

		return result;
	}

	/**
	 * Keeps references to the go-to, download, cancel and delete items so later updates can toggle
	 * them. With sharing enabled, it builds the share text as the title, an optional parenthesised
	 * author, album and date, and then the URI. For example, title "Talk", author "Host", no album
	 * and a parseable date give "Talk (Host, <date>) <uri>".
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
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");

					String subject = "";
					String title = getTitle().toString();
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(trackIndex);

						if (currentItem != null) {
							String trackTitle = currentItem.getTitle();
							String author = currentItem.getArtist();
							String subTitle = currentItem.getAlbum();
							String date = currentItem.getDate();
							boolean hasAuthor = (author != null && author
									.length() > 0);
							boolean hasSubTitle = (subTitle != null && subTitle
									.length() > 0);
							boolean hasDate = (date != null && date.length() > 0);

							if (hasAuthor || hasSubTitle || hasDate) {
								String source = trackTitle + " (";
								if (hasAuthor) {
									source += author;
									if (hasSubTitle) {
										source += ", " + subTitle;
									}

									if (hasDate) {
										Date da = DateParser.parse(date);
										if (da != null) {
											source += ", "
													+ DateUtils.formatDateTime(
															this, da.getTime(),
															DateUtils.FORMAT_SHOW_DATE
																	| DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasSubTitle) {
									source += subTitle;

									if (hasDate) {
										Date da = DateParser.parse(date);
										if (da != null) {
											source += ", "
													+ DateUtils.formatDateTime(
															this, da.getTime(),
															DateUtils.FORMAT_SHOW_DATE
																	| DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}

								// With only a date, it follows "(" directly, with no comma.
								if (hasDate && !hasAuthor && !hasSubTitle) {
									Date da = DateParser.parse(date);
									if (da != null) {
										source += DateUtils.formatDateTime(
												this, da.getTime(),
												DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL);
									}
								}

								source += ")";

								trackTitle = source;
							}
							subject = trackTitle + " ";

							subject += currentItem.getUri();
						}
					} else {
						subject = title;
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.listening_to, subject));

					provider.setShareIntent(shareIntent);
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
	 * Stops the repeating task, then drops the background image's drawables and the view reference
	 * after the superclass call.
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
	 * Reuses this instance for a new track. The old playlist is kept when the manager returns
	 * null, and an intent without TRACK_INDEX changes nothing on screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist pl = Podcast14627_PlaylistManager.getPlaylist();
			if (pl != null) {
				playlist = pl;
			}

			int trackNo = intent.getIntExtra(
					"TRACK_INDEX", -1);

			if (trackNo != -1) {
				showTrack(trackNo);
			}
		}
	}

	/**
	 * Repeats the context menu actions for the options menu. Here the download item never
	 * autoplays.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				int playingTrack = playlist.getCurrentIndex();
				if (playingTrack != -1) {
					showTrack(playingTrack);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.rewind: {
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null) {
						audioCacheService.setPosition(item2.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);

					setCurrentTime("0:00");
				}
			}
		}
			break;
		case R.id.stop:
			if (isPlaylistPlaying()) {
				startService(new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			}
			break;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.startDownload(getCurrentUrl(), false, false);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);

				downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI",
						getCurrentUrl());

				downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY",
						false);

				startService(downloadIntent);
			}
			break;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteFromCache(getCurrentUrl());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);

				deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI",
						getCurrentUrl());

				startService(deleteIntent);
			}
			break;
		default:
			// ActionBarHelper gets the common items first, and anything it does not handle goes to
			// the superclass.
			if (ActionBarHelper.handleMenuItem(this, item)) {
				result = true;
				break;
			}

			result = super.onOptionsItemSelected(item);
		}

		return result;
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
	 * Recomputes visibility every time the menu is prepared. Unlike updateDownloadItems, cancel
	 * also shows while QUEUED, downloadEnabled must be true, and the go-to item needs a current
	 * index other than -1.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (goToCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				boolean showMenu = (playlistPlaying && currentIndex != -1 && currentIndex != trackIndex);
				goToCurrentTrackItem.setVisible(showMenu);
			} else {
				goToCurrentTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String uri = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean downloadable = (item != null && item.isDownloadable() && !audioCacheService
					.isPinned(uri));

			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && isDownloadable(uri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadable
						&& isQueuedOrDownloading(uri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable()
						&& audioCacheService.isPinned(getCurrentUrl()));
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
		// onCreate reads this back under the same "Track" key.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		Context context = this;

		// The playlist is fetched from the manager only when none is held yet.
		if (playlist == null) {
			playlist = Podcast14627_PlaylistManager.getPlaylist();
			playlist = Podcast14627_PlaylistManager.getPlaylist();
		}

		if (playlist != null) {
			// An index restored or already on screen takes precedence over the launching intent's
			// TRACK_INDEX.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackNo = intent.getIntExtra(
							"TRACK_INDEX", -1);

					if (trackNo != -1) {
						showTrack(trackNo);
					}
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binding is requested at most once per start. onStop clears both flags, so the next
		// onStart binds again.
		if (!audioServiceBound && !audioServiceBindPending) {
			audioServiceBindPending = true;

			Intent service = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			service.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE",
					2);
			context.bindService(service, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBindPending) {
			cacheServiceBindPending = true;
			Intent startCache = new Intent(
					"com.mivorio.dev510348.app502658.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);

			context.bindService(startCache, cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when onStop has cleared it, so none is
		// registered twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast14627_Episode$AudioServiceReceiver(
					this);

			if (audioServiceReceiver != null) {
				context.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");

			filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast14627_Episode$FileDownloaderReceiver(
					this);

			if (fileDownloaderReceiver != null) {
				context.registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheServiceReceiver = new Podcast14627_Episode$AudioCacheServiceReceiver(
					this);

			if (cacheServiceReceiver != null) {
				context.registerReceiver(cacheServiceReceiver, filter);
			}
		}

		// Runs last and does nothing while audioService is null.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the cache under the file name the cache receiver's LOADED branch matches. The save
		// is called directly while the cache is bound, or sent as a SAVE_CACHE intent otherwise.
		// It happens before unbinding so the direct call still has a service.
		if (audioCacheService != null) {
			audioCacheService.startSaving("Podcast14627_cache.dat");
		} else {
			Intent saveIntent = new Intent(
					"com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);

			saveIntent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME",
					"Podcast14627_cache.dat");

			startService(saveIntent);
		}

		Context context = this;

		// Unbinds even when the bind is only pending, then clears the flags and the service field
		// so the next onStart rebinds.
		if (audioServiceBound || audioServiceBindPending) {
			context.unbindService(audioServiceConnection);

			audioServiceBound = false;
			audioServiceBindPending = false;

			audioService = null;
		}

		if (cacheServiceBound || cacheServiceBindPending) {
			context.unbindService(cacheServiceConnection);

			cacheServiceBound = false;
			cacheServiceBindPending = false;

			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			context.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			context.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (cacheServiceReceiver != null) {
			context.unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		// Cached views are dropped and looked up again after the activity restarts.
		statusView = null;
		seekBar = null;

		LifecycleHelper.onStop(this);
	}
}
