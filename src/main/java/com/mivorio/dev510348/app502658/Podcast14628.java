/*
 * Podcast episode list screen: it loads, expands or builds a playlist, shows it in a list with
 * per-row context menus, and drives playback and caching through two bound services, an audio
 * player and an audio cache. An expandable playlist is loaded or expanded by a separate manager
 * service, and the results come back as broadcasts to a receiver. A fixed playlist is built
 * directly from resource arrays. onStart binds both services and registers four receivers; onStop
 * saves the playlist, unbinds and unregisters them. Package-visible fields such as playlist,
 * audioService and seekBar are read and changed by those receivers as well as by this class.
 */
package com.mivorio.dev510348.app502658;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast14628 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * True while the track-info dialog is up; it is saved in the instance state, and onCreate uses
	 * it to load the playlist with a zero maximum age.
	 */
	boolean showingTrackInfo;
	/**
	 * Track-info texts shown by DIALOG_TRACK_INFO; each is saved and restored across recreation,
	 * and a null or empty one hides its row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Item whose details are being looked up; set before showDialog(DIALOG_GET_TRACK_INFO), read
	 * by onPrepareDialog, and saved so onCreate can tell that a lookup was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running lookup task, cancelled and cleared in onDestroy.
	 */
	Cancellable trackInfoTask;
	/**
	 * Refresh action item; null until onCreateOptionsMenu finds it, and null when the screen has
	 * no refresh action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set when progress should be shown but the refresh item does not exist yet, so that
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean progressActive;
	private boolean retainingConfig;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private static ResourceHelper themeHelper = new ResourceHelper();
	/**
	 * Preferences file that stores the repeat mode; the list position goes into getPreferences
	 * instead.
	 */
	private static final String PREFS_FILE_NAME = "com.mivorio.dev510348.app502658.SoundBoardActivity";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * -1 means that no theme has been chosen yet, so onCreate asks ActionBarHelper.
	 */
	int theme = -1;
	private PlayMode playerMode = PlayMode.STREAM;
	static boolean offlineCacheEnabled = true;
	private final static String PLAYLIST_FILENAME = "Podcast14628_playlist.json";
	private final static String PLAYLIST_PREFIX = "Podcast14628/";
	private final static String CLASS_PREFIX = "com.mivorio.dev510348.app502658.";
	private final static String PLAYLIST_FILE_KEY = "podcast_playlist_502658_510348_14628";
	AudioCacheService audioCacheService;
	AudioService audioService;
	/**
	 * serviceBound and serviceBinding together stop a second bind; onStop unbinds when either one
	 * is set.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private TextView trackTitleView;
	private String statusText;
	boolean blinkVisible = false;
	Playlist playlist;
	CacheStore playlistListener;
	/**
	 * Added to list rows to get playlist indices; because it starts at 0, row 3 maps to playlist
	 * item 3.
	 */
	private int listOffset;
	private ImageView backgroundImage;
	/**
	 * At most one cache-state task is kept; startCacheLoadTask cancels the previous one, and
	 * onStop cancels the current one.
	 */
	CacheStateUpdateTask cacheLoadTask;
	SeekBar seekBar;
	TextView currentTimeView;
	/**
	 * When set, refreshList starts track 0 once, provided the service is stopped or paused on
	 * another playlist; onCreate clears it.
	 */
	boolean pendingAutoPlay;
	private final Handler uiHandler = new Handler();
	Runnable pendingRunnable = new PodcastProgressRunnable(this);
	private int lastRotation = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Builds the listening_to sentence for an item from its title, an optional part in parentheses
	 * with album, artist and date, and its URI. With title T, artist A and no album or date, the
	 * argument becomes "T (A) uri". An item without a title gives just its URI, and a null item
	 * gives an empty argument.
	 */
	private String describeItem(AudioItem item) {
		String statusText = "";
		if (item != null) {
			statusText = item.getTitle();
			if (statusText != null && statusText.length() > 0) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getDate();
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					statusText += " (";
					if (hasAlbum) {
						statusText += album;
						if (hasArtist) {
							statusText += ", " + artist;
						}
						if (hasYear) {
							// The date string is parsed by DateParser and formatted as an
							// abbreviated date, in the same way in all three branches.
							statusText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						statusText += artist;
						if (hasYear) {
							statusText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						statusText += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					statusText += ")";
				}
				if (statusText.length() > 0) {
					statusText += " ";
				}
				statusText += item.getUri();
			} else {
				statusText = item.getUri();
				if (statusText == null || statusText.length() <= 0) {
					statusText = "";
				} else {
					statusText = item.getUri();
				}
			}
		} else {
			statusText = "";
		}
		statusText = this.getString(R.string.listening_to, statusText);
		return statusText;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is installed on the service before PLAY so that TRACK_INDEX
					// refers to it; the current index is sent, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					startService(intent);

				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// isPlayingPlaylist also guarantees that audioService is non-null for the calls
				// below.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Without a service on this playlist, only the highlighted row moves and
					// nothing starts playing.
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode nextPlayOrder = ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					ShuffleMode nextPlayOrder = ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The stored mode, OFF by default, is advanced from OFF to ONE_TRACK to ALL_TRACKS
				// and back to OFF; setRepeatMode writes the new value back so the next tap
				// continues the cycle.
				final RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE).getString(REPEAT_MODE, RepeatMode.OFF.name()));
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId != -1) {
			Intent intent;
			boolean changed = false;
			final int position = itemId + listOffset;
			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (canSetRingtone) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification
				if (canSetNotification) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm
				if (canSetAlarm) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareEnabled) {
					AudioItem audioItem;
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareContent = describeItem(audioItem);
							// Falls back to a sentence built from the activity title when the
							// description is empty.
							if (shareContent.length() == 0) {
								shareContent = this.getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, theme));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareContent);
						} else {
							intent = null;
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						intent = null;
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						// trackInfoItem must be set before showDialog, because onPrepareDialog
						// starts the lookup for it.
						trackInfoItem = audioItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Only remote, non-live items are downloaded. With the cache service bound, it
					// is called directly; otherwise a DOWNLOAD intent starts the service, and its
					// AUTOPLAY extra later tells the cache receiver whether to play.
					if (audioItem != null && audioItem.isRemote() && !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isRemote() && !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // Cancel current download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // Stream
				playTrack(position);
				break;
			case 15: // Play
				playTrack(position);
				break;
			case 16: // Pause audio
				if (audioService != null && playlist != null) {
					// Pause, stop and rewind act on the player only when this playlist is the one
					// playing and the row is its current track, so they cannot affect a different
					// track.
					final boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					final boolean isCurrentTrack = isPlayingPlaylist && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.syncPlaylist();
						audioService.setActive(true);
						intent = new Intent(audioService.getPauseAction(), null, Podcast14628.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: // Stop audio
				if (audioService != null && playlist != null) {
					final boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					final boolean isCurrentTrack = isPlayingPlaylist && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.syncPlaylist();
						audioService.setActive(true);
						intent = new Intent(audioService.getStopAction(), null, Podcast14628.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18: // Rewind to beginning
				if (audioService != null && playlist != null) {
					final boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					final boolean isCurrentTrack = isPlayingPlaylist && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.syncPlaylist();
						audioService.setActive(true);
						// Rewinding the playing track seeks the player to 0 and also resets the
						// stored cache position, which playTrack would otherwise pass as SEEK_TO.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(position), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // Delete downloaded file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Deletes directly when the cache service is bound, otherwise through
							// a DELETE intent that starts it.
							audioCacheService.deleteFromCache(audioItem.getUri());
						} else {
							intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// theme is -1 only on the first creation of this instance.
		if (theme == -1) {
			theme = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, theme);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14628_background_image);
		}
		boolean restoringState = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved trackInfoItem means a track-info lookup was under way, which forces a zero
			// maximum age below.
			if (trackInfoItem != null) {
				restoringState = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingAutoPlay = false;
		if (!Podcast14628_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14628_track_types, R.array.Podcast14628_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist up to 24 hours old (24*60*60*1000 = 86,400,000 ms) may be
				// reused; while a track-info dialog is being restored, 0 is passed instead.
				final long maxAgeMilliSecs = (showingTrackInfo || restoringState) ? 0L : (long)(24 * 60 * 60) * 1000L;
				loadPlaylist(maxAgeMilliSecs);
			} else {
				playlist = new PlaylistBuilder(this).setName(PLAYLIST_PREFIX + PLAYLIST_FILE_KEY)
						.setTracks(this, R.array.Podcast14628_track_files, R.array.Podcast14628_track_titles, R.array.Podcast14628_track_descriptions, R.array.Podcast14628_track_types)
						.setKind(PlaylistKind.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity(CLASS_PREFIX + "Podcast14628_Episode").build();
				// A fixed playlist needs no round trip through the manager, so it is shown at
				// once.
				refreshList(lv);
			}
		} else {
			// After recreation the saved flags are kept; only a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14628_track_types, R.array.Podcast14628_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion that is already running shows the spinner, or marks it as pending until
			// the refresh item exists.
			if (Podcast14628_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onCreate(this);
		Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			lastRotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				boolean playingThis;
				playingThis = false;
				// Remote, downloadable, unpinned items get the download, cancel and stream
				// choices; every other item falls to the plain play branch.
				if (audioItem != null && audioItem.isRemote() && audioItem.isDownloadable() && !audioCacheService.isPinned(audioItem.getUri())) {
					if (offlineCacheEnabled) { // Allow caching of streams
						boolean canDownload = false;
						final String uri = audioItem.getUri();
						if (audioCacheService != null) {
							final CacheState state = audioCacheService.getItemState(uri);
							// Download is offered only when the item is not queued, downloading,
							// downloaded or playing; download-and-play is also hidden while the
							// item is streaming.
							if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
								canDownload = true;
							}
						}
						if (canDownload) {
							if (audioCacheService.getItemState(audioItem.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					boolean showingCancelDownload = false;
					final String uri = audioItem.getUri();
					if (audioCacheService != null && audioCacheService.getItemState(uri) == CacheState.DOWNLOADING) {
						showingCancelDownload = true;
					}
					if (showingCancelDownload) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					boolean playable = false;
					final String url = audioItem.getUri();
					if (audioCacheService != null) {
						final CacheState state = audioCacheService.getItemState(url);
						// Stream is offered only when the item is not streaming, downloading,
						// downloaded or playing.
						if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
							playable = true;
						}
					}
					if (playable) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					// isPlayingPlaylist also ensures that audioService is non-null for the calls
					// below.
					playingThis = isPlayingPlaylist() && playlist.isCurrentIndex(position);
					if (playingThis) {
						if (audioService.isPlaying()) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
					}
					// For the current track, stop and rewind depend on the live player; for other
					// rows, rewind appears when the cache holds a resume position above 0.
					if (playingThis && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						String cacheKey = audioItem.getUri();
						boolean showingRewind = false;
						if (audioCacheService != null && audioCacheService.getPosition(cacheKey) > 0) {
							showingRewind = true;
						}
						if (showingRewind) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else { // Cannot download/cache this item
					playingThis = isPlayingPlaylist() && playlist.isCurrentIndex(position);
					final PlaybackState s = playlist.getState();
					// Play is hidden only while this row is the current track and the playlist
					// state is Playing.
					if (!playingThis || s != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (playingThis) {
						if (s == PlaybackState.Playing || s == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (s != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						boolean showingRewind = false;
						final String cacheKey = audioItem.getUri();
						if (audioCacheService != null && audioCacheService.getPosition(cacheKey) > 0) {
							showingRewind = true;
						}
						if (showingRewind) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Pinned items get a delete choice.
					if (audioItem != null && audioCacheService.isPinned(audioItem.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SAVING_PLAYLIST:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PodcastCancelStopsTask(this));
			break;
		case DIALOG_TRACK_INFO:
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its fields and its scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListener14628(this))
					.setOnCancelListener(new DismissCancelListener14628(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addCommonMenuItems(inflater, menu, true);
		// The refresh item exists only when needRefreshAction is set; progress requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showRefreshProgress(); // set to action view indeterminate progress bar
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds the share text from what the service is playing (now-playing text plus URI),
	 * otherwise from the playlist's current item through describeItem, otherwise from the activity
	 * title.
	 */
	private Intent createShareIntent() {
		String track_title = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String status = audioService.getNowPlayingText();
			// A now-playing text equal to the no_track string is left out.
			if (status != null && status.length() > 0 && !status.equals(this.getString(R.string.no_track))) {
				track_title = this.getString(R.string.listening_to, status);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (track_title.length() > 0) {
					track_title += " ";
				}
				track_title += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem current = playlist.getCurrentItem();
			track_title = describeItem(current);
		}
		if (track_title.length() == 0) {
			track_title = this.getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, theme));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, track_title);
		return shareIntent;
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Show track page.
		final int listIndex = position + listOffset;
		if (listIndex >= 0) {
			Intent intent = new Intent(this, Podcast14628_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", listIndex);

			Podcast14628_PlaylistManager.setPlaylist(playlist);
			StartActivityTask starter = new StartActivityTask(this, intent);
			LifecycleHelper.launch(this, starter);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		RepeatMode newMode = null;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.refresh:
			// The scroll position is saved first because refreshList restores it when the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			consumed = false;
			break;
		case R.id.shuffle_mode_off:
			consumed = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				newMode = RepeatMode.OFF;
			} else {
				consumed = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				newMode = RepeatMode.ONE_TRACK;
			} else {
				consumed = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				newMode = RepeatMode.ALL_TRACKS;
			} else {
				consumed = false;
			}
			break;
		case R.id.goto_current_track:
			// Needs this playlist to be the one in the service and to have a current index, the
			// same test that onPrepareOptionsMenu uses to show the item.
			if (playlist != null && audioService != null) {
				final boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				final int trackIndex = playlist.getCurrentIndex();
				if (isPlayingPlaylist && trackIndex != -1) {
					Intent intent = new Intent(this, Podcast14628_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);

					Podcast14628_PlaylistManager.setPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		default:
			consumed = false;
		}
		if (newMode != null) {
			setRepeatMode(newMode, null);
		}
		// If we didn't handle the menu item, let the super class try.
		return consumed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	final static private int DIALOG_SAVING_PLAYLIST = 0;
	final static private int DIALOG_GET_TRACK_INFO = 3;
	final static private int DIALOG_TRACK_INFO = 2;
	/**
	 * Scroll offset of the track-info dialog, saved and restored across recreation.
	 */
	int trackInfoScrollY;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView pairTextView;
				View pairHeader, pairLine;
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				pairHeader = trackInfoView.findViewById(R.id.artist_heading);
				pairLine = trackInfoView.findViewById(R.id.artist_line);
				pairTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (pairHeader != null) {
						pairHeader.setVisibility(View.VISIBLE);
					}
					if (pairLine != null) {
						pairLine.setVisibility(View.VISIBLE);
					}
					if (pairTextView != null) {
						pairTextView.setText(trackInfoArtist);
						pairTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (pairHeader != null) {
						pairHeader.setVisibility(View.GONE);
					}
					if (pairLine != null) {
						pairLine.setVisibility(View.GONE);
					}
					if (pairTextView != null) {
						pairTextView.setVisibility(View.GONE);
					}
				}
				pairHeader = trackInfoView.findViewById(R.id.album_heading);
				pairLine = trackInfoView.findViewById(R.id.album_line);
				pairTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (pairHeader != null) {
						pairHeader.setVisibility(View.VISIBLE);
					}
					if (pairLine != null) {
						pairLine.setVisibility(View.VISIBLE);
					}
					if (pairTextView != null) {
						pairTextView.setText(trackInfoAlbum);
						pairTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (pairHeader != null) {
						pairHeader.setVisibility(View.GONE);
					}
					if (pairLine != null) {
						pairLine.setVisibility(View.GONE);
					}
					if (pairTextView != null) {
						pairTextView.setVisibility(View.GONE);
					}
				}
				pairHeader = trackInfoView.findViewById(R.id.year_heading);
				pairLine = trackInfoView.findViewById(R.id.year_line);
				pairTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (pairHeader != null) {
						pairHeader.setVisibility(View.VISIBLE);
					}
					if (pairLine != null) {
						pairLine.setVisibility(View.VISIBLE);
					}
					if (pairTextView != null) {
						pairTextView.setText(trackInfoYear);
						pairTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (pairHeader != null) {
						pairHeader.setVisibility(View.GONE);
					}
					if (pairLine != null) {
						pairLine.setVisibility(View.GONE);
					}
					if (pairTextView != null) {
						pairTextView.setVisibility(View.GONE);
					}
				}
				pairHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				pairLine = trackInfoView.findViewById(R.id.shoutcast_line);
				pairTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (pairHeader != null) {
						pairHeader.setVisibility(View.VISIBLE);
					}
					if (pairLine != null) {
						pairLine.setVisibility(View.VISIBLE);
					}
					if (pairTextView != null) {
						pairTextView.setText(trackInfoShoutcast);
						pairTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (pairHeader != null) {
						pairHeader.setVisibility(View.GONE);
					}
					if (pairLine != null) {
						pairLine.setVisibility(View.GONE);
					}
					if (pairTextView != null) {
						pairTextView.setVisibility(View.GONE);
					}
				}
				pairHeader = trackInfoView.findViewById(R.id.description_heading);
				pairLine = trackInfoView.findViewById(R.id.description_line);
				pairTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (pairHeader != null) {
						pairHeader.setVisibility(View.VISIBLE);
					}
					if (pairLine != null) {
						pairLine.setVisibility(View.VISIBLE);
					}
					if (pairTextView != null) {
						pairTextView.setText(trackInfoDescription);
						pairTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the scroll happens after the new text
							// has been laid out.
							scrollView.post(new PodcastScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (pairHeader != null) {
						pairHeader.setVisibility(View.GONE);
					}
					if (pairLine != null) {
						pairLine.setVisibility(View.GONE);
					}
					if (pairTextView != null) {
						pairTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			// Preparing the progress dialog starts the lookup. Live streams use StreamInfoTask,
			// assets are opened from the APK, and everything else is fetched by URI through
			// AudioFileLoadTask.
			final AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					trackInfoItem = audioItem;
					StreamInfoCallback callback = new StreamInfoCallback(this, audioItem);
					StreamInfoTask task = new StreamInfoTask(callback);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					PodcastTrackInfoCallback callback = new PodcastTrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						try {
							String assetFilename = audioItem.getUri();
							// With a folder, assets are opened as folder/uri; with a null or empty
							// folder, the URI alone is the asset path.
							final String assetPath = playlist.getFolder();
							if (assetPath != null && !"".equals(assetPath)) {
								assetFilename = assetPath + "/" + assetFilename;
							}
							task.execute(getAssets().openFd(assetFilename));
						} catch (IOException e) {
							// If the asset can't be opened, the lookup state is cleared and a
							// fallback task is posted to the UI thread.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new PodcastTrackInfoFallbackTask(this, audioItem));
							}
						}
					} else {
						AudioFileLoadTask task = new AudioFileLoadTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else if (uiHandler != null) {
				// With no item to look up, an error toast is posted instead.
				uiHandler.post(new PodcastTrackInfoErrorToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				final boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				final int trackIndex = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(isPlayingPlaylist && trackIndex != -1);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus playlistStatus = Podcast14628_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				final long maxAgeMilliSecs = (long)(24 * 60 * 60) * 1000L;
				loadPlaylist(maxAgeMilliSecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once and then cleared, so a later resume does not jump back to the old
			// position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The offset is read only while the dialog view exists; otherwise nothing is saved and
		// onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), theme);
		// The default play mode is read again on every start, so that a preference change takes
		// effect.
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast14628$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast14628$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast14628$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast14628$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Podcast14628_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// The adapter drops its cache store before the cache service is unbound below.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}
		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cleared so that late updates touch no view; setTrackTitle looks the view up again when
		// it is needed.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	void refreshList(ListView lv) {
		// Creates the adapter on first use, or hands the new playlist and the cache service to the
		// existing one. It then restores the saved scroll position and runs a pending autoplay
		// once. It does nothing with a null list view.
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast14628));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Values written by saveListPosition; on the first run both are 0, which scrolls
				// to the top.
				int getListPosition = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(getListPosition, top);
			}
			if (pendingAutoPlay && playlist != null && audioService != null) {
				final boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Autoplay starts track 0 only when the service is stopped, or paused on a
				// different playlist, so this playlist's own paused track is not interrupted.
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) {
					playTrack(0);
				}
				pendingAutoPlay = false;
			}
		}
	}

	final void startAudioService() {
		// serviceBinding marks the pending request, so a second call does nothing until onStop
		// resets both flags, and onStop can unbind even before the connection arrives.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
			bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * The same connection object must be passed to bindService and unbindService.
	 */
	private ServiceConnection playerConnection = new PodcastPlaybackServiceConnection(this);

	private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection2(this);

	/**
	 * Feature switches read by the context menu and the options menu; with the ringtone ones
	 * false, groups 1 to 3 return true without calling setAsRingtone.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;

	final void expandPlaylist() {
		// Asks the playlist manager service to rebuild the playlist from the track resource arrays
		// and save it afterwards, then shows the refresh progress until the playlist receiver gets
		// PLAYLIST_EXPANDED or an expansion error. An empty playlist with the usual name and
		// settings is placed on the manager first.
		Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast14628_PlaylistManager.class);
		Playlist nullPlaylist = new PlaylistBuilder(this).setName(PLAYLIST_PREFIX + PLAYLIST_FILE_KEY).setKind(PlaylistKind.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity(CLASS_PREFIX + "Podcast14628_Episode")
				.build();
		if (nullPlaylist != null) {
			Podcast14628_PlaylistManager.setPlaylist(nullPlaylist);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14628_track_files);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14628_track_titles);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14628_track_descriptions);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14628_track_types);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Requests the saved playlist file; maxAge is passed to the manager as is, and the playlist
	 * receiver handles the outcome.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.action.LOAD", null, this, Podcast14628_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.action.SAVE", null, this, Podcast14628_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist is handed over through the manager's static setter before the SAVE intent
		// is started.
		Podcast14628_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Makes position current, installs the playlist on the service and asks it to play that index.
	 * The item is read from the adapter, so position is an adapter row. If the service is not
	 * bound yet, nothing plays.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", position);
			if (audioCacheService != null) {
				int seekPosition = audioCacheService.getPosition(selectedItem.getUri());
				// A stored position of 0 is also passed; only negative values are left out.
				if (seekPosition >= 0) {
					intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);
				}
			}
			startService(intent);
			// Cleared so that setTrackTitle looks the title view up again.
			trackTitleView = null;
			// If no bind has completed, the play intent itself is used to bind.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the current track when it is the same podcast.
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no service playlist, the new one is simply set. When the service already holds
		// this very playlist object, only the playback state is copied. A different playlist
		// leaves the service untouched.
		if (audioService != null && newPlaylist != null) {
			final Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (oldPlaylist != playlist) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// When the old playlist's current index no longer matches the service's
					// current item, the item is looked up in the new playlist, first by equality
					// and then by URI; for example, an item that moved from index 4 to index 2
					// after expansion makes 2 current.
					int oldTrack = oldPlaylist.getCurrentIndex();
					if (oldTrack == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(oldTrack), audioService.getCurrentItem())) {
						AudioItem currentSong = audioService.getCurrentItem();
						if (currentSong != null) {
							oldTrack = newPlaylist.items.indexOf(currentSong);
							if (oldTrack == -1) {
								oldTrack = newPlaylist.indexOfUri(currentSong.getUri());
							}
						} else {
							oldTrack = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(oldTrack)) {
						newPlaylist.setCurrentIndex(oldTrack);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Replaces any running cache-state task with a new one, so only the latest reload updates the
	 * rows.
	 */
	void startCacheLoadTask() {
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
		}
		cacheLoadTask = new CacheStateUpdateTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * service's download path for it.
	 */
	boolean isCachedFileAvailable(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getDownloadPath(uri)).exists();
	}

	/**
	 * The receivers and menus use this to ignore playback of other playlists; it is false when the
	 * service or the playlist is null.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Applies the mode to the service and the playlist and stores it under REPEAT_MODE, where the
	 * repeat indicator reads it to pick the next mode. A non-empty message is shown through one
	 * reused Toast, so rapid taps replace its text instead of queuing more toasts.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0 && message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return this.getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return this.getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return this.getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Checks, in order, that external storage is mounted, that there is a playlist and a valid
	 * item, that the item is not a live stream, and, for TYPE_RINGTONE, that the device has a
	 * phone radio; each failed check shows a toast. On success, the item, the playlist folder and
	 * the type go to SetRingtoneService.
	 */
	private void setAsRingtone(int position, int type) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else {
						boolean onCell = true;
						TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone, so only PHONE_TYPE_NONE
						// blocks setting a ringtone.
						if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							onCell = false;
						}
						if (!onCell && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Each is non-null only while registered: created in onStart and cleared after unregistering
	 * in onStop.
	 */
	private Podcast14628$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast14628$AudioServiceReceiver audioServiceReceiver;
	private Podcast14628$SetRingtoneReceiver ringtoneReceiver;
	private Podcast14628$PlaylistManagerReceiver playlistReceiver;

	final ShuffleMode getPlayOrder() {
		ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getShuffleMode();
			} else if (audioService != null) {
				playOrder = audioService.getShuffleMode();
			} else {
				playOrder = ShuffleMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its pixel offset so that refreshList can restore the exact
	 * scroll, plus the playlist state and current index under PLAYER_STATE and CURRENT_TRACK. An
	 * empty list has no child, so the offset is 0.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * If the menu is not built yet, progressActive keeps the request, and onCreateOptionsMenu
	 * calls this again once refreshMenuItem exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request, so a menu built later shows no progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}

	/**
	 * Stores the text for onSaveInstanceState even when the view is not found, and caches the view
	 * after the first lookup.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Looks the elapsed-time label up once and caches it; with no such view, the text is dropped.
	 */
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private RepeatingTask blinkTask = new RepeatingTask(new PodcastBlinkRunnable22(this));

	/**
	 * Single toast reused by setRepeatMode.
	 */
	private Toast toast = null;
}
