/*
 * Displays one episode of a shared podcast playlist and controls its playback and offline caching.
 * onStart loads the playlist from Podcast14629_PlaylistManager, shows the saved or requested
 * track, binds AudioService and AudioCacheService and registers three broadcast receivers that
 * call back into the package-private methods and fields here. onStop saves the cache, unbinds both
 * services, unregisters the receivers and drops cached views, so the whole cycle repeats on each
 * start. Menu and button actions go straight to a bound service or, while it is unbound, fall back
 * to startService intents. currentTrack, the playlist and the two service references are the
 * shared state read by showTrack, startPlayback, the menu updaters and the receivers.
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

public class Podcast14629_Episode extends SherlockActivity {
	// Context menu item ids
	private static final int	AUDIO_DOWNLOAD_AND_PLAY	= 11;
	private static final int	AUDIO_DOWNLOAD			= 12;
	private static final int	AUDIO_CANCEL_DOWNLOAD	= 13;
	private static final int	AUDIO_STREAM			= 14;
	private static final int	AUDIO_PLAY				= 15;
	private static final int	AUDIO_PAUSE				= 16;
	private static final int	AUDIO_STOP				= 17;
	private static final int	AUDIO_REWIND			= 18;
	private static final int	AUDIO_DELETE			= 19;

	// Fields
	private static boolean	downloadsEnabled = true;
	private static ResourceHelper	themeHelper = new ResourceHelper();

	/**
	 * Started when playback is paused and stopped on Playing, Stopped, Preparing and in onDestroy.
	 */
	private RepeatingTask	blinkTask = new RepeatingTask(new EpisodeBlinkRunnable5(this));
	/**
	 * Posted one second ahead by updateSeekProgress while the displayed track is playing.
	 */
	Runnable				progressRunnable = new EpisodeProgressRunnable4(this);
	/**
	 * -1 means no track shown; only showTrack sets it, and only for an index that yields an item.
	 * onSaveInstanceState keeps it under "Track".
	 */
	int						currentTrack = -1;
	boolean					audioBound;
	boolean					cacheBound;
	boolean					blinkVisible;
	/**
	 * Set before bindService so onStart and startAudioService do not bind a second time while a
	 * connection is still outstanding; onStop clears it once the bound or pending connection is released.
	 */
	private boolean			audioBindPending;
	/**
	 * Same role as audioBindPending, for cacheConnection.
	 */
	private boolean			cacheBindPending;
	/**
	 * Both service references are null until bound and again after onStop, so nearly every method
	 * checks them before use.
	 */
	AudioService			audioService;
	AudioCacheService		audioCacheService;
	Playlist				playlist;
	/**
	 * Replaced from PodcastPreferences in onStart; AUDIO_PLAY passes it to startPlayback.
	 */
	PlayMode				playMode	= PlayMode.STREAM;
	TextView				currentTimeText;
	SeekBar					seekBar;

	private ImageView		backgroundImage;
	private TextView		statusText;
	private TextView		totalTimeText;
	/**
	 * Final and created with the activity; the cache receiver posts its delayed runnable on it.
	 */
	final Handler			handler			= new Handler();

	private View			buttonsView;
	private ImageButton		playButton;
	private ImageButton		pauseButton;
	/**
	 * -1 until onCreate resolves it; a negative result makes the action bar title fall back to
	 * app_name.
	 */
	int						themeId			= -1;
	/**
	 * Found in onCreateOptionsMenu and null before then, which is why every updater checks them.
	 */
	private MenuItem		gotoTrackItem;
	private MenuItem		downloadItem;
	private MenuItem		cancelDownloadItem;
	private MenuItem		deleteItem;
	ProgressBar				downloadProgress;
	private ServiceConnection audioConnection = new EpisodeServiceConnection4(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection6(this);
	private Podcast14629_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast14629_Episode$AudioCacheServiceReceiver cacheReceiver;
	private Podcast14629_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean			shareEnabled	= false;

	private static void addMenuItem(ContextMenu menu, int id, int title) {
		// The findItem check keeps an id from being added twice to the same menu.
		if (menu.findItem(id) == null)
			menu.add(Menu.NONE, id, Menu.NONE, title);
	}

	final SeekBar getSeekBar() {
		// Cached in the field; onStop clears it so the next start looks the view up again.
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);

		return seekBar;
	}

	final CacheState getStateOrDefault(String fileName, CacheState defaultValue) {
		// Unbound and NONE both map to the default. Example: with no cache service,
		// getStateOrDefault(uri, PLAYING) returns PLAYING.
		CacheState state = audioCacheService != null ? audioCacheService.getItemState(fileName) : CacheState.NONE;

		return state == CacheState.NONE ? defaultValue : state;
	}

	private boolean handleContextActions(android.view.MenuItem item) {
		// Returns false for ids it does not own, so onContextItemSelected can hand them to the
		// superclass.
		boolean hasMenu = true;

		switch (item.getItemId()) {
			case AUDIO_DOWNLOAD_AND_PLAY:
				// With the cache service bound the call is direct; otherwise a DOWNLOAD intent
				// starts the service with the URI, and AUTOPLAY true marks download-and-play,
				// unlike the plain download below.
				if (audioCacheService != null)
					audioCacheService.startDownload(getCurrentUri(), false, true);
				else {
					Intent downloadAndPlayIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadAndPlayIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
					downloadAndPlayIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
					startService(downloadAndPlayIntent);
				}
				break;
			case AUDIO_DOWNLOAD:
				if (audioCacheService != null)
					audioCacheService.startDownload(getCurrentUri(), false, false);
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				break;
			case AUDIO_STREAM:
				startPlayback(PlayMode.STREAM);
				break;
			case AUDIO_CANCEL_DOWNLOAD:
				// Cancel has no intent fallback and does nothing while the cache service is
				// unbound.
				if (audioCacheService != null)
					audioCacheService.cancelDownload(getCurrentUri());
				break;
			case AUDIO_PAUSE:
				if (isCurrentTrackActive())
					pausePlayback();
				break;
			case AUDIO_STOP:
				if (isPlaylistActive()) {
					Intent stopIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				break;
			case AUDIO_REWIND:
				// isPlaylistActive guarantees audioService is non-null before seekTo.
				if (isPlaylistActive()) {

					audioService.seekTo(0);

					// The cache service's position value holds the saved position for an item
					// (restoreProgress reads it back), so it is reset to 0 along with the player.
					if (audioCacheService != null && playlist != null) {
						AudioItem item2	= playlist.getCurrentItem();

						if  (item2 != null)
							audioCacheService.setPosition(item2.getUri(), 0);
					}

					// The seek bar is reset only if this screen shows the active track; otherwise
					// it holds a different track's position.
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case AUDIO_DELETE:
				if (audioCacheService != null) {
					audioCacheService.deleteFromCache(getCurrentUri());
				}
				else {
					Intent deleteIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				break;
			default:
				hasMenu = false;
				break;
		}

		return hasMenu;
	}

	private boolean isDownloadable(String fileName) {
		// False while unbound. True for any state other than QUEUED, DOWNLOADING, DOWNLOADED or
		// PLAYING, e.g. NONE, PAUSED, CANCELLED or ERROR.
		boolean	downloadable	= false;

		if (audioCacheService != null) {
			CacheState state = audioCacheService.getItemState(fileName);

			if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING)
				downloadable = true;
		}

		return downloadable;
	}

	private boolean isCurrentTrackActive() {
		// Stricter than isPlaylistActive: the service's track index must also equal the displayed
		// track.
		return audioService != null && playlist != null &&
				playlist.indexOfUri(audioService.getCurrentUrl()) != -1 &&
				audioService.getTrackIndex() == currentTrack;
	}

	final boolean isCurrentFile(String filePath) {
		// Rejecting null and empty strings keeps the "" that getCurrentUri returns for no item
		// from ever matching.
		return filePath != null && filePath.length() > 0 && filePath.equals(getCurrentUri());
	}

	private boolean isPlaylistActive() {
		// True when the service's current URL is anywhere in this playlist, even if another track
		// is displayed.
		return audioService != null && playlist != null &&
				playlist.indexOfUri(audioService.getCurrentUrl()) != -1;
	}

	private boolean isQueuedOrDownloading(String fileName) {
		// False while the cache service is unbound; true only for QUEUED and DOWNLOADING.
		boolean	isActive	= false;

		if (audioCacheService != null) {
			CacheState state = audioCacheService.getItemState(fileName);

			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING)
				isActive = true;
		}

		return isActive;
	}

	/**
	 * Always starts the service so it keeps running after this screen unbinds. It binds only if
	 * not bound yet; the flag is BIND_AUTO_CREATE, as used in onStart. If already bound, the
	 * seek bar is refreshed at once.
	 */
	final void startAudioService(Intent audioIntent) {
		startService(audioIntent);

		if (!audioBound) {
			audioBindPending = true;
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updateSeekProgress();
		}
	}

	void startPlayback(PlayMode playMode) {
		// An invalid index or missing playlist does nothing at all.
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				// The service is given this playlist before the PLAY intent names a track index in
				// it.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();

				audioService.setActive(true);
			}
			AudioItem item			= playlist.getItem(currentTrack);

			if (item != null) {
				// Local or asset items bypass the cache and play at once; a remote item that is
				// not downloadable gets no action.
				if (!item.isRemote() || item.isAsset()) {
					Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

					playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
					playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

					// Playback resumes from the seek bar's position, which is also stored as the
					// item's position so the position survives leaving the screen.
					int seekPosition = getSeekPosition();

					playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null)
						audioCacheService.setPosition(item.getUri(), seekPosition);
					showStatus(CacheState.PLAYING);
					startAudioService(playIntent);
				} else if (item.isDownloadable()) {
					String itemUri = item.getUri();

					if (audioCacheService != null) {
						// A pinned item plays from the cache; STREAMING is shown only if the
						// service is already streaming this same file.
						if (audioCacheService.isPinned(item.getUri())) {
							Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

							playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
							playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

							int seekPosition = getSeekPosition();

							playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);
							audioCacheService.setPosition(item.getUri(), seekPosition);

							if (audioService != null &&
									(isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())) {
								showStatus(CacheState.STREAMING);
							}
							else {
								showStatus(CacheState.PLAYING);
							}

							startAudioService(playIntent);
						}
						else if (playMode == PlayMode.STREAM) {
							Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

							playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", currentTrack);
							playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

							int seekPosition = getSeekPosition();

							playIntent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);
							audioCacheService.setPosition(item.getUri(), seekPosition);

							if (audioService != null &&
									(isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())) {
								showStatus(CacheState.PLAYING);
							}
							else {
								showStatus(CacheState.STREAMING);
							}

							startAudioService(playIntent);
						}
						else if (isDownloadable(item.getUri())) {
							// An empty URI is skipped without a message; missing external storage
							// or a refused start shows a Toast.
							if (itemUri != null && itemUri.length() > 0) {
								if (StorageChecker.isExternalStorageAvailable()) {
									audioCacheService.setPosition(item.getUri(), getSeekPosition());

									if (!audioCacheService.startDownload(itemUri, false, true))
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
								else
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
					else
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	final void pausePlayback() {
		// PAUSED is recorded in the cache before the PAUSE intent is sent, so later
		// getStateOrDefault lookups see it.
		if (isCurrentTrackActive()) {
			if (audioCacheService != null)
				audioCacheService.putState(getCurrentUri(), CacheState.PAUSED);

			startService(new Intent("com.mivorio.dev510348.app502658.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean isVisible = gotoTrackItem.isVisible();
			// Example: service playing index 2 of this playlist while index 4 is shown gives true;
			// showing index 2 gives false.
			boolean shouldShow = audioService != null && currentTrack != -1 && isPlaylistActive() &&
					(playlist == null || playlist.getCurrentIndex() != currentTrack);

			Playlist currentPlaylist = playlist;
			AudioService currentService = audioService;

			// The options menu is invalidated only when the visibility actually changes.
			if (isVisible != shouldShow) {
				gotoTrackItem.setVisible(shouldShow);
				invalidateOptionsMenu();
			}
		}
	}

	final void showTrack(int trackIndex) {
		// Everything below runs only when the index yields an item; otherwise currentTrack and the
		// views stay as they were.
		if (playlist != null) {
			AudioItem	item			= playlist.getItem(trackIndex);

			if (item != null) {
				currentTrack	= trackIndex;

				String		title		= item.getTitle();
				String		description	= item.getDescription();
				String		dateText	= "";
				String artistText = "";
				
				// A parsable date becomes a relative span against now; an unparsable one is shown
				// as the raw string.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date itemDate	= DateParser.parse(item.getDate());
					Date today		= new Date();

					if (itemDate != null) {
						CharSequence dateSpan = DateUtils.getRelativeTimeSpanString(itemDate.getTime(),
								today.getTime(),
								DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);

						dateText = dateSpan.toString();
					}
					else
						dateText = item.getDate();
				}

				TextView titleText			= (TextView)findViewById(R.id.title_text);

				if (titleText != null)
					titleText.setText(title);

				TextView trackDisplay		= (TextView)findViewById(R.id.track_text);
				String	trackLabel	= null;

				if (currentTrack != -1 && playlist != null) {
					// The label is 1-based: index 0 in a 12-item playlist passes 1 and 12 to
					// x_of_y.
					trackLabel = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
				}

				if (trackLabel != null) {
					if (trackDisplay != null) {
						trackDisplay.setText(trackLabel);
						trackDisplay.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackDisplay != null)
						trackDisplay.setVisibility(View.GONE);
				}

				TextView dateDisplay = (TextView)findViewById(R.id.date_text);

				if (dateText != null && dateText.length() > 0) {
					if (dateDisplay != null) {
						dateDisplay.setText(dateText);
						dateDisplay.setVisibility(View.VISIBLE);
					}
				}
				else if (dateDisplay != null)
					dateDisplay.setVisibility(View.GONE);
				TextView descriptionText	= (TextView)findViewById(R.id.description_text);

				if (descriptionText != null) {
					if (description != null)
						descriptionText.setText(description);
					else
						descriptionText.setText(getString(R.string.no_description));
				}

				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistDisplay = (TextView)findViewById(R.id.artist_text);
				
				if (artistText != null && artistText.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistDisplay != null) {
						artistDisplay.setText(artistText);

						artistDisplay.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistDisplay != null) {
						artistDisplay.setVisibility(View.GONE);
					}
				}

				// Cache status and the saved position are applied first; the live player state
				// below may then overwrite both.
				updateCacheStatus(item.getUri());
				restoreProgress(item.getUri());

				// Durations are in seconds while the seek bar works in milliseconds, e.g. 1800
				// becomes a max of 1,800,000. A zero duration leaves the previous max.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

					if (getSeekBar() != null)
						seekBar.setMax(item.getDuration() * 1000);
				}

				updateGotoItem();
				updateDownloadMenu();

				// Mirrors the state handling of AudioServiceReceiver, but uses the service's
				// current state directly, without its track match check.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());

					PlaybackState playState = audioService.getState();

					if (playState == PlaybackState.Playing) {
						updateSeekProgress();
						stopTimer();

						showStatus(getStateOrDefault(getCurrentUri(), CacheState.PLAYING));
					}
					else if (playState == PlaybackState.Paused) {
						startTimer();

						showStatus(CacheState.PAUSED);
					}
					else if (playState == PlaybackState.Stopped) {
						resetProgress();
						stopTimer();

						showStatus(getStateOrDefault(getCurrentUri(), CacheState.STOPPED));
					}
					else if (playState == PlaybackState.Preparing) {
						stopTimer();

						if (playlist != null) {
							AudioItem item2 = playlist.getItem(currentTrack);

							if (item2 != null && item2.isDownloadable() &&
									(audioCacheService == null || !audioCacheService.isPinned(item2.getUri()))) {
								// Only show buffering if not completely cached

								showStatus(getString(R.string.buffering));
							}
						}
					}
				}

				String	pageTitle		= "Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")";

			}
		}
	}

	final void updateCacheStatus(String itemTitle) {
		// While unbound the status text is left unchanged.
		if (audioCacheService != null)
			showStatus(audioCacheService.getItemState(itemTitle));
	}

	final void updatePlayPauseButtons(boolean isPlaying) {
		// Views are looked up lazily; the whole buttons area also swaps between the pause and play
		// listeners.
		if (playButton == null)
			playButton	= (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton	= (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView	= findViewById(R.id.buttons);

		if (buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);

		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	private PlayClickListener14629 playClickListener = new PlayClickListener14629(this);
	private PauseClickListener14629 pauseClickListener = new PauseClickListener14629(this);

	final void updateDownloadMenu() {
		// The menu is invalidated only when at least one visibility changed.
		boolean changed = false;

		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			// Cacheable means a downloadable item not yet pinned; download and cancel are offered
			// only for such items.
			boolean isCacheable = item != null && item.isDownloadable() && !audioCacheService.isPinned(uri);

			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean shouldShow = isCacheable && isDownloadable(uri);

				if (isVisible != shouldShow) {
					downloadItem.setVisible(shouldShow);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldShow = isCacheable && audioCacheService != null && audioCacheService.getItemState(uri) == CacheState.DOWNLOADING;

				if (isVisible != shouldShow) {
					cancelDownloadItem.setVisible(shouldShow);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				// Delete is shown only for a downloadable item already pinned in the cache.
				boolean shouldShow = item != null && item.isDownloadable() && audioCacheService.isPinned(getCurrentUri());

				if (isVisible != shouldShow) {
					deleteItem.setVisible(shouldShow);
					changed = true;
				}
			}			
		}
		else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}

		if (changed)
			invalidateOptionsMenu();
	}

	private void setTotalTime(String textValue) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);

		if (totalTimeText != null)
			totalTimeText.setText(textValue);
	}

	final void showStatus(String statusText2) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		if (statusText != null)
			statusText.setText(statusText2);
	}

	final void showStatus(CacheState value) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		if (statusText != null) {
			// STOPPED and READY clear the text; every other state shows its label.
			if (value == CacheState.STOPPED || value == CacheState.READY)
				statusText.setText("");
			else
				statusText.setText(value.getLabel(this));
		}
	}

	private int getSeekPosition() {
		// Falls back to 0 when the layout has no seek bar.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final String getCurrentUri() {
		// Returns "" when there is no playlist or no item at currentTrack.
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;

		return item != null ? item.getUri() : "";
	}

	final void restoreProgress(String fileName) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getPosition(fileName);

			// Only positive positions are applied; 0 leaves the bar as it was.
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}

	final void resetProgress() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	final void setCurrentTime(String value) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);

		if (currentTimeText != null)
			currentTimeText.setText(value);
	}

	final void updateSeekProgress() {
		// Always looks the view up again rather than trusting the cached field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {
			boolean sameTrack = playlist != null && playlist.indexOfUri(audioService.getCurrentUrl()) != -1 && audioService.getTrackIndex() == currentTrack;

			// Live duration and position are used only when the player is prepared and playing
			// from this playlist at the displayed track.
			if (audioService.isPrepared() && sameTrack) {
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

				// The progress runnable is scheduled one second ahead only while playing.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressRunnable, 1000);
			} else {
				// Otherwise the position saved in the cache service is shown, or 0:00 when none is
				// saved or the cache is unbound.
				AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;

				if (audioCacheService != null && item != null) {
					int progress = audioCacheService.getPosition(item.getUri());

					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatMillis(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);            	
					setCurrentTime("0:00");
				}
			}
			// The listener is attached again on every call.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener6(this));

			// The pause button shows only while the displayed track is the one playing.
			updatePlayPauseButtons(audioService.isPlaying() && sameTrack);
		}
	}

	final void startTimer() {
		if (blinkTask != null)
			blinkTask.start();
	}

	final void stopTimer() {
		// Does nothing until currentTimeText has been looked up; otherwise it stops blinking and
		// forces the time visible so it is not left hidden.
		if (blinkTask != null && currentTimeText != null) {
			blinkTask.stop();

			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);

		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean hasMenu = true;

		switch (item.getItemId()) {
		case AUDIO_PLAY:
			// AUDIO_PLAY uses the preferred play mode; every other id goes through
			// handleContextActions.
			startPlayback(playMode);
			break;
		default:
			hasMenu = handleContextActions(item);
			if (!hasMenu)
				hasMenu = super.onContextItemSelected(item);
			break;
		}

		return hasMenu;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast14629);

		TextView status	= (TextView)findViewById(R.id.status_text);

		if (status != null) {
			// A parse failure is ignored and leaves the layout's text color.
			try {
				status.setTextColor(ColorParser.parseHexColor("#ffffff"));
			}
			catch (IllegalArgumentException ex) { }
		}

		if (playButton == null)
			playButton	= (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);

			// The play, pause and buttons views open the context menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton	= (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);

			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView	= findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (themeId == -1) {
			themeId	= ActionBarHelper.getThemeId(this, "com.mivorio.dev510348.app502658.Podcast14629");
		}

		ActionBar actionBar	= getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getResourceId(this, "button_grid"));

			if (themeId >= 0)
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
			else
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
		}

		backgroundImage	= (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null)
			ImageHelper.loadImage(backgroundImage,
					getResources(), R.drawable.podcast14629_background_image);

		if (savedInstanceState != null) {
			// Reads the key written by onSaveInstanceState.
			currentTrack	= savedInstanceState.getInt("Track");

			// If we have data, play it - otherwise wait for onStart
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}

		// The track index comes from the launching intent's TRACK_INDEX extra.
		if (playlist != null && currentTrack == -1) {
			Intent intent	= getIntent();

			if (intent != null) {
				int trackIndex	= intent.getIntExtra("TRACK_INDEX", -1);
				playlist	= Podcast14629_PlaylistManager.getPlaylist();

				showTrack(trackIndex);
			}
		}

		LifecycleHelper.onCreate(this);

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Without the cache service or a playlist the menu holds only its header.
			if (audioCacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);

				// Downloadable, unpinned items get download, cancel and stream entries; other
				// items get plain play controls.
				if (item != null && item.isDownloadable() && !audioCacheService.isPinned(getCurrentUri())) {
					if (downloadsEnabled && isDownloadable(getCurrentUri())) {
						addMenuItem(menu, AUDIO_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, AUDIO_DOWNLOAD, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUri()))
						addMenuItem(menu, AUDIO_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);

					String uri = getCurrentUri();
					boolean canStream = false;

					if (audioCacheService != null) {
						CacheState state = audioCacheService.getItemState(uri);

						// Streaming is offered only when the item is not already streaming,
						// downloading, downloaded, playing or paused.
						canStream = state != CacheState.STREAMING && state != CacheState.DOWNLOADING &&
								state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED;
					}

					if (canStream)
						addMenuItem(menu, AUDIO_STREAM, R.string.audio_context_menu_stream);

					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, AUDIO_PAUSE, R.string.audio_context_menu_pause);

					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, AUDIO_STOP, R.string.audio_context_menu_stop);
				}
				else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying())
						addMenuItem(menu, AUDIO_PLAY, R.string.audio_context_menu_play);

					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, AUDIO_PAUSE, R.string.audio_context_menu_pause);

					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, AUDIO_STOP, R.string.audio_context_menu_stop);
				} else {
					// With audioService null, !isCurrentTrackActive() is true, so isPlaying is
					// never reached.
					if (!isCurrentTrackActive() || !audioService.isPlaying())
						addMenuItem(menu, AUDIO_PLAY, R.string.audio_context_menu_play);						
				}

				// Uses the cached field, which is null until some lookup has run; rewind is
				// offered only past position 0.
				if (seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(menu, AUDIO_REWIND, R.string.audio_context_menu_rewind);

				if (audioCacheService.isPinned(getCurrentUri()))
					addMenuItem(menu, AUDIO_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Dialog id 0 is the about dialog.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// These references let updateGotoItem and updateDownloadMenu change visibility outside
		// onPrepareOptionsMenu.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");

					String url = "";
					String pageTitle = getTitle().toString();

					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);

						if (item != null) {
							url = item.getTitle();

							String author = item.getArtist();
							String source = item.getAlbum();
							String pubDate = item.getDate();

							boolean hasAuthor = (author != null && author.length() > 0);
							boolean hasSource = (source != null && source.length() > 0);
							boolean hasPubDate = (pubDate != null && pubDate.length() > 0);

							// The share text is the title, an optional parenthesised part and the
							// URI. Example: title "Ep 5", author "Ann", source "Radio", no date
							// gives "Ep 5 (Ann, Radio) " plus the URI.
							if (hasAuthor || hasSource || hasPubDate) {
								url += " (";

								if (hasAuthor) {
									url += author;

									if (hasSource)
										url+= (", " + source);

									if (hasPubDate) {
										Date pubDateValue = DateParser.parse(pubDate);

										if (pubDateValue != null) {
											String dateText = DateUtils.formatDateTime(this, pubDateValue.getTime(),
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

											url += (", " + dateText);
										}
									}
								}
								else if (hasSource) {
									url += source;

									if (hasPubDate) {
										Date pubDateValue = DateParser.parse(pubDate);

										if (pubDateValue != null) {
											String dateText = DateUtils.formatDateTime(this, pubDateValue.getTime(),
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

											url += (", " + dateText);
										}
									}
								}
								else if (hasPubDate) {
									Date pubDateValue = DateParser.parse(pubDate);

									if (pubDateValue != null) {
										String dateText = DateUtils.formatDateTime(this, pubDateValue.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

										url += dateText;
									}
								}

								// If only a publication date exists and it fails to parse, the
								// parentheses stay empty.
								url += ")";
							}

							url += " ";
							url += item.getUri();
						}
					}
					else
						url = pageTitle;

					Intent shareIntent = new Intent(Intent.ACTION_SEND);

					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, url));

					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		ActionBarHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		// Stops blinking before the activity is torn down.
		if (blinkTask != null) {
			blinkTask.stop();
		}

		super.onDestroy();

		// The background drawables are released after super.onDestroy.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			// The playlist is replaced only if the manager returns one; an index of -1 leaves the
			// displayed track as it was.
			Playlist newPlaylist	= Podcast14629_PlaylistManager.getPlaylist();

			if (newPlaylist != null)
				playlist	= newPlaylist;

			int trackIndex	= intent.getIntExtra("TRACK_INDEX", -1);

			if (trackIndex != -1)
				showTrack(trackIndex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				// This local shadows the field; showTrack updates the field itself.
				int currentTrack = playlist.getCurrentIndex();

				if (currentTrack != -1) {
					showTrack(currentTrack);
				}
				else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.stop:
			if (isPlaylistActive()) {
				Intent stopIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.rewind:
			if (isPlaylistActive()) {
				// isPlaylistActive guarantees audioService is bound; the playlist's current item's
				// position is reset as well.
				audioService.seekTo(0);

				if (audioCacheService != null && playlist != null) {
					AudioItem item2	= playlist.getCurrentItem();

					if  (item2 != null)
						audioCacheService.setPosition(item2.getUri(), 0);
				}

				if (getSeekBar() != null && isCurrentTrackActive()) {                	
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		case R.id.download:
			// Plain download without autoplay; the intent fallback starts the cache service when
			// unbound.
			if (audioCacheService != null)
				audioCacheService.startDownload(getCurrentUri(), false, false);
			else {
				Intent downloadIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

				downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
				downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);

				startService(downloadIntent);
			}
			handled = true;
			break;
		case R.id.cancel_download:
			if (audioCacheService != null)
				audioCacheService.cancelDownload(getCurrentUri());
			handled = true;
			break;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteFromCache(getCurrentUri());
			}
			else {
				Intent deleteIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", getCurrentUri());
				startService(deleteIntent);
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		default:
			if (ActionBarHelper.handleMenuItem(this, item))
				handled = true;
			else
				handled = super.onOptionsItemSelected(item);
			break;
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = false;

		// Recomputes every visibility each time the menu is prepared, unlike updateDownloadMenu,
		// which changes only what differs.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentList = playlist.indexOfUri(audioService.getCurrentUrl()) != -1;
				int currentIndex = playlist.getCurrentIndex();

				gotoTrackItem.setVisible(isCurrentList &&
						currentIndex != -1 && currentIndex != currentTrack);
			}
			else
				gotoTrackItem.setVisible(false);
		}

		// downloadsEnabled, a bound cache service and a playlist are all needed for any download
		// item to appear.
		if (downloadsEnabled && audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			boolean isCacheable = item != null && item.isDownloadable() && !audioCacheService.isPinned(uri);

			if (downloadItem != null)
				downloadItem.setVisible(isCacheable && isDownloadable(uri));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(isCacheable && isQueuedOrDownloading(uri));
			if (deleteItem != null)
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isPinned(getCurrentUri()));			
		}
		else {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}

		handled = super.onPrepareOptionsMenu(menu);

		return handled;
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

		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		// Only fills the playlist when none is set, so one passed in by onNewIntent is kept.
		if (playlist == null) {
			playlist	= Podcast14629_PlaylistManager.getPlaylist();
			playlist	= Podcast14629_PlaylistManager.getPlaylist();

			Playlist playlist = this.playlist;
		}

		// If we have data, play it
		if (playlist != null) {
			// A restored track wins over the intent's TRACK_INDEX; -1 from the intent shows
			// nothing.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			}
			else {
				Intent intent	= getIntent();

				if (intent != null) {
					int trackIndex	= intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
						showTrack(trackIndex);
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// The pending flags stop a second bind while a connection is outstanding, including one
		// started by startAudioService.
		if (!audioBound && !audioBindPending) {
			audioBindPending	= true;

			Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, getApplicationContext(), AudioService.class);
			// Player type 2 is the same value sent with every PLAY intent and checked by
			// AudioServiceReceiver.
			intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindPending) {
			cacheBindPending	= true;
			bindService(new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered at most once per start; onStop unregisters it
		// and sets the field back to null.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver	= new Podcast14629_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceFilter);
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev510348.app502658.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev510348.app502658.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver	= new Podcast14629_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, downloaderFilter);
		}
		if (cacheReceiver == null) {
			IntentFilter cacheReceiverFilter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			cacheReceiverFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			cacheReceiverFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING");
			cacheReceiverFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
			cacheReceiverFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheReceiverFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			cacheReceiverFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			cacheReceiverFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			cacheReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver	= new Podcast14629_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, cacheReceiverFilter);
		}

		// On a fresh start the services are not bound yet, so this only looks up the seek bar.
		updateSeekProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves to the same cache file name that the LOADED branch of the cache receiver checks.
		if (audioCacheService != null)
			audioCacheService.startSaving("Podcast14629_cache.dat");
		else {
			Intent saveIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.mivorio.dev510348.app502658.extra.FILENAME", "Podcast14629_cache.dat");
			startService(saveIntent);
		}

		// Unbinds when a bind is only pending too, because bindService has already registered the
		// connection.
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
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cached views are dropped so the next start looks them up again.
		statusText = null;
		seekBar = null;

		LifecycleHelper.onStop(this);
	}
}
