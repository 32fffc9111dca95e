/*
 * Shows a podcast playlist as a list screen and drives playback and downloads through two bound
 * services: the player (AudioService) and the audio cache (AudioCacheService). onStart binds both
 * and registers four broadcast receivers, which call back into this class's package-private fields
 * and methods; onStop unbinds and unregisters them. The playlist is either built straight from
 * resource arrays or, when expandable, loaded or expanded by Podcast14624_PlaylistManager. That
 * manager passes playlists through its static setPlaylist and getPlaylist. Row context menus
 * encode the action in the group id and the row in the item id.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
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

public class Podcast14624 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static switch read by the context menu before it offers download entries, and exposed
	 * through isDownloadEnabled.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayMode playbackMode = PlayMode.STREAM;
	/**
	 * The playlist on screen; null until it is built here or delivered by the playlist manager,
	 * and replaced by the playlist receiver.
	 */
	Playlist playlist;
	/**
	 * List scroll state taken in onRestoreInstanceState, applied once in onResume, then cleared.
	 */
	private Parcelable savedListState;

	CacheStore adapterListener;
	/**
	 * Cleared in onStop; the player receiver drops position updates while it is null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;

	private TextView trackTitleView;
	private ImageView backgroundImage;

	/**
	 * Player service; this class reads it in many places, checks it for null before use, and
	 * clears it in onDestroy.
	 */
	AudioService audioService;
	private Podcast14624$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	/**
	 * The bound and binding flags together stop onStart from binding the cache service twice and
	 * tell onStop whether to unbind.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private Podcast14624$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast14624$SetRingtoneReceiver ringtoneReceiver;
	private Podcast14624$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Shared with the cache receiver, which replaces it on each LOADED broadcast for this screen's
	 * cache file; cancelled in onStop and by cancelCacheJobs.
	 */
	CacheCheckTask cacheLoadTask;

	/**
	 * Kept so it can be written to the saved state and shown again after re-creation.
	 */
	private String statusText;
	/**
	 * -1 means not yet resolved; onCreate fetches it from ActionBarHelper only then.
	 */
	int themeId = -1;

	/**
	 * One reused toast for repeat-mode messages, so a new message replaces the text of the toast
	 * already created.
	 */
	private Toast toast = null;
	/**
	 * Bound and binding flags for the player service: startAudioService binds only when both are
	 * false, and onStop unbinds when either is true.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * The ringtone (group 1), notification (2) and alarm (3) row actions run only when their flag
	 * is true. shareMenuEnabled adds the Share row entry. shareActionEnabled puts a share provider
	 * in the options menu; when it is false, R.id.share is removed.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	/**
	 * Set when the spinner was requested before refreshMenuItem existed; onCreateOptionsMenu shows
	 * it then, and the flag is saved across re-creation.
	 */
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Reset to false in onCreate. When it is set and refreshList runs with both a playlist and a
	 * player service, track 0 may be started, and the flag is cleared.
	 */
	boolean playlistSyncPending;

	private static ResourceHelper styleHelper = new ResourceHelper();
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection2(this);
	private RepeatingTask blinkTask = new RepeatingTask(new BlinkTask(this));
	Runnable listRunnable = new ProgressUpdater2(this);
	/**
	 * Added to list positions to turn them into playlist indexes for row menus and clicks.
	 */
	private int listOffset;

	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Whether the info dialog (id 2) has content. It and the trackInfo* strings below are saved
	 * across re-creation and fill that dialog in onPrepareDialog.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info the progress dialog (id 3) is fetching. It is parceled into the saved
	 * state, and a restored value makes onCreate load the playlist with a max age of 0.
	 */
	AudioItem gettingTrackItem;
	/**
	 * Running info fetch, cancelled in onDestroy.
	 */
	Cancellable trackInfoTask;
	boolean blinkVisible = false;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LifecycleHelper sees the back press before the default handling finishes the screen.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat indicators. Play, pause and stop
	 * are sent to the player as intents built from the service's own action names and class, so
	 * they do nothing before the service is connected. Prev and next go through the service only
	 * when it holds this playlist; otherwise they just move the local current index and redraw.
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// The service was first given this playlist, so TRACK_INDEX refers to it; with
					// no playlist, index 0 is sent.
					intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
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
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Podcast14624.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Podcast14624.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				String msg = "";
				if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
					msg = getString(R.string.audio_shuffle_is_on);
				} else {
					msg = getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles the stored repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
				// reading it from the preferences file that setRepeatMode writes. A stored string
				// that names no RepeatMode makes valueOf throw.
				switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
				}
			}
		}
	}

	/**
	 * Row menu entries carry the action in the group id and the list position in the item id (see
	 * onCreateContextMenu); listOffset turns the position into a playlist index. Known groups
	 * return true even when their guard blocks the action, and unknown groups go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean hasHandled = false;
		final int position = item.getItemId();
		// An item id of -1 carries no row, so the superclass handles it.
		if (position != -1) {
			final int rowPos = position + listOffset;
			switch (item.getGroupId()) {
				case 1: {
					if (ringtoneMenuEnabled) {
						setRingtone(rowPos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationMenuEnabled) {
						setRingtone(rowPos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmMenuEnabled) {
						setRingtone(rowPos, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4: {
					if (shareMenuEnabled) {
						Intent intent = null;
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(rowPos);
							if (audioItem != null) {
								String trackName = describeTrack(audioItem);
								if (trackName.length() == 0) {
									trackName = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackName);
							} else {
								Toast.makeText(Podcast14624.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Podcast14624.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				case 6: {
					if (playlist != null) {
						final AudioItem trackItem = playlist.getItem(rowPos);
						if (trackItem != null) {
							trackItem.getSource().isLiveStream();
							gettingTrackItem = trackItem;
							// Remembers the row, then shows the progress dialog (id 3), whose
							// onPrepareDialog starts the metadata fetch for it.
							showDialog(3);
						}
					}
					break;
				}
				case 11: {
					if (playlist != null) {
						final AudioItem item1 = playlist.getItem(rowPos);
						// Only remote tracks that are not live streams are downloaded. With the
						// cache service bound, the download starts directly; otherwise a DOWNLOAD
						// intent starts the service with AUTOPLAY true. The cache receiver plays a
						// row when a DOWNLOADED or ALREADY_IN_CACHE broadcast carries AUTOPLAY
						// true for a uri in this playlist.
						if (item1 != null && item1.isRemote() && !item1.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(item1.getUri(), false, true);
							} else {
								final Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						final AudioItem item1 = playlist.getItem(rowPos);
						if (item1 != null && item1.isRemote() && !item1.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(item1.getUri(), false, false);
							} else {
								final Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case 13: {
					// Runs only while the cache service is bound.
					if (playlist != null && audioCacheService != null) {
						final AudioItem item1 = playlist.getItem(rowPos);
						if (item1 != null) {
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
					break;
				}
				// Stream (14) and Play (15) both start the row through playTrack.
				case 14: {
					playTrack(rowPos);
					break;
				}
				case 15: {
					playTrack(rowPos);
					break;
				}
				case 16: {
					// Pause and stop act only when the row is the service's current track of this
					// same playlist.
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(rowPos)) {
							audioService.syncPlaylist();
							audioService.setActive(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 17: {
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(rowPos)) {
							audioService.syncPlaylist();
							audioService.setActive(true);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				// Rewind. For the playing row, the player seeks to 0 and the cache's stored
				// position is reset; for any other row, only the cache position is reset, and
				// playTrack reads that position back for SEEK_TO. Rows are redrawn only if
				// something was reset.
				case 18: {
					if (audioService != null && playlist != null) {
						boolean isPlaying = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(rowPos)) {
							audioService.syncPlaylist();
							audioService.setActive(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(rowPos), 0);
							}
							isPlaying = true;
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(rowPos), 0);
							isPlaying = true;
						}
						if (isPlaying) {
							final BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Delete from cache, directly when bound, otherwise through a DELETE intent. The
				// cache receiver shows a toast on the resulting DELETED broadcast if the uri is in
				// this playlist.
				case 19: {
					if (playlist != null) {
						final AudioItem item1 = playlist.getItem(rowPos);
						if (item1 != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteFromCache(item1.getUri());
							} else {
								final Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", item1.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
			hasHandled = true;
		} else {
			hasHandled = super.onContextItemSelected(item);
		}
		return hasHandled;
	}

	/**
	 * Sets up the layout and action bar, restores track-info and refresh state from the bundle,
	 * then gets a playlist. An expandable playlist is requested from the playlist manager unless
	 * it is already loading or expanding, and the playlist receiver applies the result later. A
	 * plain one is built from the resource arrays at once and shown.
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14624_background_image);
		}

		// Set when a track-info fetch was in progress, which forces a fresh load below.
		boolean shouldRestoreList = false;
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			gettingTrackItem = icicle.getParcelable("GettingTrackInfo");
			if (gettingTrackItem != null) {
				shouldRestoreList = true;
			}
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		playlistSyncPending = false;
		// A load or expansion still running from before re-creation is not requested again: only
		// the refresh state is recovered, and the spinner is shown for an expansion.
		if (Podcast14624_PlaylistManager.isLoadingOrExpanding(this)) {
			// With no bundle those flags were not restored, so they are recomputed from the
			// resource arrays.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14624_track_types, R.array.Podcast14624_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast14624_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14624_track_types, R.array.Podcast14624_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passed as MAX_AGE_MILLISECS. 86400000 ms is 24 hours, and 0 is sent when track
				// info was being shown or fetched.
				long maxAge = 86400000;

				if (showingTrackInfo || shouldRestoreList) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// Not expandable: the playlist is built here from the track files, titles,
				// descriptions and types arrays, with repeat off and the screen's shuffle mode.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setName("Podcast14624/podcast_playlist_502658_510348_14624").
									setTracks(this, R.array.Podcast14624_track_files, R.array.Podcast14624_track_titles, R.array.Podcast14624_track_descriptions, R.array.Podcast14624_track_types).
									setTrigger(PlaylistTrigger.MANUAL).
									setShuffleMode(getPlayOrder()).
									setRepeatMode(RepeatMode.OFF).
									setDetailActivity("com.mivorio.dev510348.app502658.Podcast14624_Episode").
									build();
				refreshList(listView);
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.setupLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
		LifecycleHelper.onCreate(this);

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the row menu from the track's cache and playback state. Each entry is added with
	 * group = action and item id = list position, the pair that onContextItemSelected decodes.
	 * Remote, non-local tracks that are not pinned get download, cancel, stream, pause, stop and
	 * rewind entries by cache state; other tracks get play, pause, stop, rewind and delete by
	 * playback state. All of these need the cache service; Share is added without it.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the menu coming from the list view registered in onCreate.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem track = playlist.getItem(index);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				if (track != null && track.isRemote() && !track.getSource().isLocal() && !audioCacheService.isPinned(track.getUri())) {
					String trackUri;
					if (downloadEnabled) {
						trackUri = track.getUri();
						boolean showDownload = false;
						if (this.audioCacheService != null) {
							CacheState cacheState = this.audioCacheService.getItemState(trackUri);
							// Download is offered only when the track is not already queued,
							// downloading, downloaded or playing from the cache.
							showDownload = (cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING);
						}
						if (showDownload) {
							AudioCacheService cacheService = this.audioCacheService;
							// A track being streamed gets plain Download but not Download and
							// play.
							if (cacheService.getItemState(track.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					trackUri = track.getUri();
					boolean showCancelDownload = false;
					if (audioCacheService != null) {
						CacheState cacheState = audioCacheService.getItemState(trackUri);
						showCancelDownload = (cacheState == CacheState.DOWNLOADING);
					}
					if (showCancelDownload) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					trackUri = track.getUri();
					boolean showStream = false;
					if (audioCacheService != null) {
						final CacheState cacheState = audioCacheService.getItemState(trackUri);
						showStream = (cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING);
					}
					if (showStream) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					final boolean isCurrentTrack = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService != null && audioCacheService.getPosition(track.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					final boolean isCurrentTrack2 = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
					final PlaybackState playbackState = playlist.getState();
					if (!isCurrentTrack2 || playbackState != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack2) {
						if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (playbackState != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService != null && audioCacheService.getPosition(track.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete appears only for pinned tracks, the ones kept out of the download
					// branch above.
					if (track != null && audioCacheService.isPinned(track.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 is about; 2 is track info, whose view is kept in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState to fill and read; 3 is an indeterminate progress
	 * dialog whose cancel goes to CancelTaskListener2.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
			case 0: {
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			}
			case 2: {
				final LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
					.setOnCancelListener(new DismissOnCancelListener(this))
					.create();
				break;
			}
			case 3: {
				dialog = new ProgressDialog(this);
				final ProgressDialog progressDialog = (ProgressDialog)dialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener2(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Inflates the options menu, then removes share and refresh when they are switched off.
	 * refreshMenuItem is captured here so showRefreshProgress can swap in the spinner, and a
	 * spinner requested earlier (refreshInProgress) is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					final Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addCommonMenuItems(inflater, menu, true);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		final boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Cancels a running info fetch and drops the references to that item, the player service and
	 * the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the row. The intent only carries TRACK_INDEX, so the playlist
	 * is handed over through the manager's static setPlaylist; CLEAR_TOP reuses an episode screen
	 * already on the stack.
	 */
	@Override
	protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
		final int pos = position + listOffset;
		if (pos >= 0) {
			final Intent intent = new Intent(this, Podcast14624_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", pos);
			Podcast14624_PlaylistManager.setPlaylist(playlist);
			LifecycleHelper.launch(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Refresh saves the scroll position first, then asks the manager to expand the playlist. Items
	 * not handled here go to ActionBarHelper and then to the superclass; the shuffle items leave
	 * handled false.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.preferences:
				final Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesIntent);
				handled = true;
				break;
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				final Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				break;
			case R.id.shuffle_mode_off:
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// Opens the episode screen only when the service holds this playlist and it has a
			// current index; otherwise it shows a toast.
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					final boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()));
					final int trackPos = playlist.getCurrentIndex();
					if (isCurrentTrack && trackPos != -1) {
						final Intent intent = new Intent(this, Podcast14624_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", trackPos);
						Podcast14624_PlaylistManager.setPlaylist(playlist);
						startActivity(intent);
					} else {
						Toast.makeText(Podcast14624.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Podcast14624.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}
		if (handled || ActionBarHelper.handleMenuItem(this, item)) {
			return true;
		}
		boolean hasHandled = super.onOptionsItemSelected(item);
		return hasHandled;
	}

	/**
	 * Stores the list scroll position and current track in the screen's preferences each time the
	 * screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	/**
	 * Fills dialog 2 from the trackInfo* fields, hiding the heading, line and text of each empty
	 * field. For dialog 3 it starts the fetch for gettingTrackItem, and if no item is set it posts
	 * TrackInfoErrorTask to the handler.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}

					View headView = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (headView != null) {
							headView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headView != null) {
							headView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					headView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (headView != null) {
							headView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headView != null) {
							headView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					headView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (headView != null) {
							headView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headView != null) {
							headView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					headView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (headView != null) {
							headView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (headView != null) {
							headView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					headView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (headView != null) {
							headView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted to the scroll view so it runs on a later pass of the UI
								// thread, once the new text is in the view.
								scrollView.post(new ScrollToPositionTask(this, scrollView));
							}
						}
					} else {
						if (headView != null) {
							headView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			if (gettingTrackItem != null) {
				final AudioItem item = gettingTrackItem;
				// Live streams are fetched with a StreamInfoTask. Other tracks are read for
				// metadata: assets through a file descriptor, everything else by uri.
				if (item.getSource().isLiveStream()) {
					gettingTrackItem = item;
					MetadataCallbackListener cacheCallback = new MetadataCallbackListener(this, item);
					StreamInfoTask downloadTask = new StreamInfoTask(cacheCallback);
					trackInfoTask = downloadTask;
					downloadTask.execute(new String[] {item.getUri()});
				} else {
					gettingTrackItem = item;
					CacheStatusListener2 callback2 = new CacheStatusListener2(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback2);
						trackInfoTask = metadataTask;
						try {
							String path = item.getUri();
							// Asset paths are relative to the playlist's folder when it has one;
							// for example, folder podcasts and uri ep1.mp3 open podcasts/ep1.mp3.
							String rootFolder = playlist.getFolder();
							if (rootFolder != null && ! "".equals(rootFolder)) {
								path = rootFolder + "/" + path;
							}
							AssetFileDescriptor fd = getAssets().openFd(path);
							metadataTask.execute(new AssetFileDescriptor[] {fd});
						} catch (final IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackItem = null;
							if (handler != null) {
								handler.post(new ResetTask(this, item));
							}
						}
					} else {
						AudioFileLoadTask loadTask = new AudioFileLoadTask(callback2);
						trackInfoTask = loadTask;
						loadTask.execute(new String[] {item.getUri()});
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorTask(this));
				}
			}
		}
	}

	/**
	 * The current-track item is shown only when the player service holds this playlist and the
	 * playlist has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				final boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()));
				final int trackPos = playlist.getCurrentIndex();
				item.setVisible(isCurrentTrack && trackPos != -1);
			} else {
				item.setVisible(false);
			}
		}
		final boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * Returning to an expandable playlist reads it again: an EXPANDED status triggers a fresh
	 * expansion, and SAVED triggers a load with the 24-hour age limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Podcast14624_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Only the list scroll state is picked up here; the rest of the bundle is read in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		savedListState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the track-info fields and the refresh flags under the keys
	 * onCreate reads back. The info dialog's scroll offset is taken from its view only while it is
	 * showing info.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player and cache services and registers the four receivers. The bound and binding
	 * flags and the null receiver fields keep a second onStart from binding or registering twice,
	 * and onStop resets all of them.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();

		if (!audioCacheBound && ! audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast14624$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}
		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			intentFilter2.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter2.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			intentFilter2.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			intentFilter2.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast14624$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter2);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
			intentFilter3.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
			intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast14624$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter3);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter3.addAction("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter3.addAction("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter3.addAction("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter3.addAction("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.broadcast.ERROR");
			intentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast14624$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter3);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the cache check, unbinds both services, detaches the cache from the adapter and
	 * unregisters all four receivers, so none of them acts on the screen while it is stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast14624_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// The cast relies on the list adapter being the PlaylistAdapter that refreshList sets.
		final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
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

		// These views are looked up again lazily after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Asks the manager service to load the saved playlist file. maxAgeMillis travels as
	 * MAX_AGE_MILLISECS, and the answer arrives in the playlist receiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		Intent i = new Intent("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.action.LOAD", null, this, Podcast14624_PlaylistManager.class);
		i.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14624_playlist.json");
		i.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/**
	 * Shows the current playlist: it creates the PlaylistAdapter the first time, later swaps in
	 * the playlist and the cache service, then restores the saved scroll position. With a sync
	 * pending, it starts track 0 when the player is stopped or is paused on another playlist, and
	 * clears the flag either way.
	 */
	final void refreshList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast14624);
				setListAdapter(adapter);
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int savedListIndex = settings.getInt("listIndex", 0);
				int savedListTop = settings.getInt("listTop", 0);
				// listIndex and listTop come from saveListState; both default to 0, the top of the
				// list.
				getListView().setSelectionFromTop(savedListIndex, savedListTop);
			}
			if (playlistSyncPending && playlist != null && audioService != null) {
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isSameList)) {
					final int trackPos = 0;
					playTrack(trackPos);
				}
				playlistSyncPending = false;
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected
	final void syncServicePlaylist(final Playlist newPlaylist) {
		// When the service holds a different playlist that is not the same list as newPlaylist,
		// nothing is handed over. If the service's playlist equals the screen's playlist field,
		// only the playback state is copied. Otherwise the current track is carried over: by its
		// old index while that still holds the service's current item, else by looking the item's
		// uri up in newPlaylist. For example, if old index 3 holds another item and the service's
		// item sits at index 5 of newPlaylist, index 5 is chosen.
		if (audioService != null && newPlaylist != null) {
			final Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (!oldPlaylist.equals(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackPos = oldPlaylist.getCurrentIndex();
					if (trackPos == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(trackPos), audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackPos = newPlaylist.indexOfUri(currentItem.getUri());
							if (trackPos == -1) {
								trackPos = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackPos = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackPos)) {
						newPlaylist.setCurrentIndex(trackPos);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	// True if the cache holds a downloaded file for the given uri
	final boolean hasCachedFile(final String uri) {
		// A uri counts only when a file exists at the path the cache service gives for it; an
		// empty or null uri or an unbound cache gives false.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getDownloadPath(uri)).exists();
	}

	/**
	 * Builds the share text: the title, then in brackets the album, artist and formatted date as
	 * present, then the uri. For example, title Ep 1 with album Show and no artist or date gives
	 * Ep 1 (Show), a space and the uri. Without a title only the uri is used, and the result is
	 * wrapped in the listening_to string.
	 */
	private String describeTrack(final AudioItem item) {
		String description = "";
		if (item != null) {
			final String songName = item.getTitle();
			if (songName != null && songName.length() > 0) {
				boolean hasNameBrackets = false;
				String songList = item.getAlbum();
				boolean hasPerformer = false;
				if (songList != null && songList.length() > 0) {
					hasPerformer = true;
				}
				String composer = item.getArtist();
				boolean hasComposer = false;
				if (composer != null && composer.length() > 0) {
					hasComposer = true;
				}
				String albumYear = item.getDate();
				boolean hasYear = false;
				if (albumYear != null && albumYear.length() > 0) {
					hasYear = true;
				}
				hasNameBrackets = (hasPerformer || hasComposer || hasYear);
				description = songName;
				if (hasNameBrackets) {
					description += " (";
					if (hasPerformer) {
						description += songList;
						if (hasComposer) {
							description = description + ", " + composer;
						}
						if (hasYear) {
							// The date string is parsed by DateParser and formatted as a date with
							// abbreviated names.
							description = description + ", " + DateUtils.formatDateTime(this, DateParser.parse(albumYear).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasComposer) {
						description += composer;
						if (hasYear) {
							description = description + ", " + DateUtils.formatDateTime(this, DateParser.parse(albumYear).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasYear) {
						description += DateUtils.formatDateTime(this, DateParser.parse(albumYear).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					description += ")";
				}
				description = (description.length() > 0 ? description + " " : description) + item.getUri();
			} else {
				final String artist = item.getUri();
				if (artist != null && artist.length() > 0) {
					description = item.getUri();
				}
			}
		}
		description = getString(R.string.listening_to, description);
		return description;
	}

	/**
	 * Starts a fresh expansion. A playlist with the screen's name and modes but no tracks set is
	 * parked in the manager, and the EXPAND intent passes the resource array ids plus the file to
	 * save to afterwards. The spinner stays until the receiver sees PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast14624_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist expandedPlaylist = builder.setName("Podcast14624/podcast_playlist_502658_510348_14624").
											setTrigger(PlaylistTrigger.MANUAL).
											setShuffleMode(getPlayOrder()).
											setRepeatMode(RepeatMode.OFF).
											setDetailActivity("com.mivorio.dev510348.app502658.Podcast14624_Episode").
											build();
		if (expandedPlaylist != null) {
			Podcast14624_PlaylistManager.setPlaylist(expandedPlaylist);
			i.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14624_track_files);
			i.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14624_track_titles);
			i.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14624_track_descriptions);
			i.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14624_track_types);
			i.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14624_playlist.json");
			i.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Shuffle mode applied to playlists built or received here; it returns SEQUENTIAL, the value
	 * the local starts with.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Maps a RingtoneManager type to its display name for the error toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(final int type) {
		String name = null;
		switch (type) {
			case RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
				break;
			}
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return name;
	}

	/**
	 * Stores the first visible row and its top offset. For example, row 12 scrolled 40 px up saves
	 * listIndex 12 and listTop -40, which refreshList passes to setSelectionFromTop. The playlist
	 * state name and current index are stored alongside.
	 */
	private void saveListState() {
		final int listIndex = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int topPos = (v == null) ? 0 : v.getTop();
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", topPos);
				if (playlist != null) {
					String playerState = playlist.getState().name();
					int currentTrack = playlist.getCurrentIndex();
					editor.putString("playerState", playerState);
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}

	// Returns true if audioService is playing the same playlist as currently in view
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Applies the mode to both the service and the playlist and persists it under REPEAT_MODE in
	 * the preferences file the repeat indicator reads. A non-empty msg is shown in the reused
	 * toast.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			if (msg != null && msg.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(msg);
					toast.show();
				}
			}
		}
	}

	/**
	 * Sends the track, its playlist folder and the ringtone type to SetRingtoneService. It refuses
	 * when external storage is not mounted, there is no playlist or the row is invalid, the track
	 * is a live stream, or a ringtone is requested on a device whose phone type is none. Each
	 * refusal ends in a long toast.
	 */
	private void setRingtone(final int index, final int ringtoneType) {
		String message = null;
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				final AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						message = getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType));
					} else {
						final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						boolean hasTelephony = true;
						// A missing TelephonyManager counts as having telephony. Only
						// PHONE_TYPE_NONE blocks, and only the ringtone type; notification and
						// alarm sounds are still sent.
						if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							hasTelephony = false;
						}
						if (!hasTelephony && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							message = getString(R.string.unable_to_set_ringtone_on_wifi);
						} else {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					message = getString(R.string.error_could_not_get_selected_item);
				}
			} else {
				message = getString(R.string.error_no_playlist);
			}
		} else {
			message = getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType));
		}
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stores the text for the saved state and shows it in the track title view, which is looked up
	 * lazily because onStop and playTrack clear the cached reference.
	 */
	final void setStatusText(final String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Makes trackIndex current, hands this playlist to the player and sends PLAY with that index.
	 * SEEK_TO is added when the cache has a stored position of 0 or more for the track. The same
	 * intent also binds the player if it is not bound yet. The list adapter must be set, as the
	 * track is read from it by position.
	 */
	final void playTrack(final int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		final AudioItem audioListItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioListItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setActive(true);
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
				if (audioCacheService != null) {
					int seekPos = audioCacheService.getPosition(audioListItem.getUri());
					if (seekPos >= 0) {
						intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPos);
					}
				}
				startService(intent);
				trackTitleView = null;
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Parks the current playlist in the manager and asks it to save the playlist to the JSON file.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.action.SAVE", null, this, Podcast14624_PlaylistManager.class);
		i.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14624_playlist.json");
		Podcast14624_PlaylistManager.setPlaylist(playlist);
		startService(i);
	}

	/**
	 * The share text prefers the player while it is active: its now-playing text (unless that is
	 * the no_track placeholder) plus the current item's uri. Otherwise it uses the playlist's
	 * current track through describeTrack, and as a last resort listening_to with the screen
	 * title.
	 */
	private Intent createShareIntent() {
		String trackName = "";
		if (audioService != null && audioService.isActive()) {
			final String songName = audioService.getNowPlayingText();

			if (songName != null && songName.length() > 0 && !songName.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, songName);
			}
			final AudioItem audioListItem = audioService.getCurrentItem();
			if (audioListItem != null) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				trackName += audioListItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			final AudioItem item = playlist.getCurrentItem();
			trackName = describeTrack(item);
		}
		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
		}
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
		return shareIntent;
	}

	/**
	 * Swaps the refresh item for a spinner; before the menu exists, it only sets refreshInProgress
	 * so that onCreateOptionsMenu can show the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Before the menu exists, only the pending flag is reset.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Binds the player with a START intent for player type 2. serviceBinding is set first, so a
	 * second call while binding is under way does not bind again.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			final Intent serviceIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * The player service plays this screen's downloaded copies while downloads are enabled.
	 */
	static boolean isDownloadEnabled() {
		return downloadEnabled;
	}

	/**
	 * Warns in the log when the player connection or a progress update finds nothing to act on.
	 */
	static void logw() {
		Log.w("Podcast14624", "audio service not ready");
	}

	/**
	 * The rows show each track's play and cache state, so they are drawn again once a service is
	 * connected.
	 */
	final void updateStateView() {
		final BaseAdapter adapter = (BaseAdapter)getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Cancels any running cache check and drops it, as onStop does.
	 */
	final void cancelCacheJobs() {
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
	}

	/**
	 * Looks the time label up lazily and writes the text when the label exists.
	 */
	final void setCurrentTimeText(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	// The track info fetch has ended: its task is dropped.
	final void clearTrackInfoTask() {
		trackInfoTask = null;
	}

	// The track info fetch has ended: no item is being fetched any more.
	final void clearTrackInfoItem() {
		gettingTrackItem = null;
	}

	// Dialog 2 is built again with the new fields the next time it shows.
	final void requestTrackInfoDialogLayout() {
		removeDialog(2);
	}
}
