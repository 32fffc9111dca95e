/*
 * List screen for a single podcast playlist. It builds or loads the playlist and shows it through
 * a PlaylistAdapter, and drives playback and downloads through two bound services, AudioService
 * and AudioCacheService. Playlists whose track types make them expandable are loaded, expanded and
 * saved by the Podcast14591_PlaylistManager service, which returns them through a static slot plus
 * broadcasts; other playlists are built straight from resource arrays. onStart binds both services
 * and registers four receivers, and onStop saves, unbinds and unregisters them, so service and
 * receiver fields hold values only between those calls. Context menu, options menu and button
 * clicks all end in playTrack or in intents sent to the services.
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

public class Podcast14591 extends SherlockListActivity
		implements View.OnClickListener
{

	/**
	 * Both onCreate and expandPlaylist build the playlist name as "Podcast14591/" plus this id, so
	 * a list built locally and one rebuilt by the manager get the same name.
	 */
	private static final String PLAYLIST_ID = "podcast_playlist_502658_510348_14591";
	/**
	 * This file name is passed to the playlist manager for every LOAD, SAVE and EXPAND request
	 * from this screen.
	 */
	private static final String PLAYLIST_FILE = "Podcast14591_playlist.json";
	
	/**
	 * This preferences file holds REPEAT_MODE. setRepeatMode writes it, and the repeat indicator
	 * reads it to choose the next mode.
	 */
	private static final String SHARED_PREFS = "com.mivorio.dev510348.app502658.SoundBoardActivity";

	private static final String THEME_GRID = "button_grid";
	
	/**
	 * When false, onCreateContextMenu offers neither "Download" nor "Download and play".
	 */
	private static boolean downloadEnabled = true;
	
	private static ResourceHelper themeHelper = new ResourceHelper();
	
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper the
	 * first time.
	 */
	int themeId = -1;

	private PlayMode playerType = PlayMode.STREAM;

	private static final int SPLASH_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_LOADING_DIALOG = 3;

	/**
	 * Owned by this activity: the cache receiver replaces and starts it on LOADED, and onStop
	 * cancels it and sets it to null.
	 */
	CacheLoadTask cacheLoadTask;

	Playlist playlist;
	CacheStore playbackListener;
	/**
	 * audioServiceBinding is set before bindService so that a second request made before the
	 * connection arrives does not bind twice. onStop unbinds when either flag is set and then
	 * clears both.
	 */
	boolean audioServiceBound = false;
	
	private boolean audioServiceBinding = false;

	/**
	 * Each of these flags gates its own handler in onContextItemSelected or onCreateOptionsMenu; a
	 * false flag leaves the menu entry without effect or removes it.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	
	private Podcast14591$AudioServiceReceiver audioReceiver;
	private Podcast14591$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast14591$SetRingtoneReceiver ringtoneReceiver;
	private Podcast14591$PlaylistManagerReceiver playlistReceiver;

	private ImageView backgroundImage;
	
	/**
	 * The connections are created with the activity so they can store the bound services into
	 * audioService and audioCacheService; onStop unbinds through these same instances.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
	
	private RepeatingTask blinkTask = new RepeatingTask(new BlinkRunnable14591(this));
		
	
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh indicator was asked for before the menu existed; onCreateOptionsMenu
	 * shows it then, and onSaveInstanceState keeps it across recreation.
	 */
	private boolean refreshInProgress;
	private boolean needRefreshAction;
	
	
	boolean pendingLoad = false;
	
	/**
	 * True when the resource track types call for expansion by the manager. It decides whether
	 * onRestart and onStop talk to the manager at all.
	 */
	private boolean playlistExpandable;


	// Update the currently playing time display and adjust the seek bar
	final Runnable progressUpdater = new ProgressUpdateRunnable(this);
	
	/**
	 * The dialog code uses this handler to post MissingFileRunnable and NoTrackRunnable instead of
	 * running them while the dialog is being prepared.
	 */
	private final Handler mainHandler = new Handler();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		// The field keeps its value while this instance lives, so the theme is looked up once per
		// instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}

		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, themeHelper.getResourceId(this, THEME_GRID));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		final ListView listView = getListView();
		
		registerForContextMenu(listView);
		
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageHelper.loadImage(this.backgroundImage, getResources(), R.drawable.podcast14591_background_image);
		}

		// A track info fetch or dialog in progress when the activity was torn down sets
		// updatePlaylist. That forces maxAge to 0 below, so the manager does not serve a cached
		// copy.
		boolean updatePlaylist = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SAVE_SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(SAVE_GETTING_TRACK_INFO);
			updatePlaylist = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(SAVE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(SAVE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(SAVE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(SAVE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(SAVE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(SAVE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(SAVE_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(SAVE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState.getBoolean(SAVE_START_PROGRESS_ACTION_WHEN_READY);
			needRefreshAction = savedInstanceState.getBoolean(SAVE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(SAVE_PLAYLIST_EXPANDABLE);
		}
		
		pendingResume = false;
		// When the manager is already loading, for example after a rotation in mid-load, no second
		// LOAD is started. The receivers registered in onStart pick up that load's result instead.
		if (!Podcast14591_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14591_track_types, R.array.Podcast14591_track_files);
			
			if (this.playlistExpandable) {
				// Expandable playlists are loaded by the playlist manager service
				this.needRefreshAction = true;
				
				// If the track info was being shown or fetched, force a refresh
				long maxAge = 86400000;
				if (this.showingTrackInfo || updatePlaylist) {
					maxAge = 0;
				}
				// Start the loading process
				loadPlaylist(maxAge);
			} else {
				// A non-expandable list is built synchronously here, with repeat OFF and the
				// shuffle mode from getShuffleMode. restoreListState then attaches it to the
				// adapter.
				playlist = new PlaylistBuilder(this)
					.setName("Podcast14591/" + PLAYLIST_ID)
					.setTracks(this, 
							R.array.Podcast14591_track_files,
							R.array.Podcast14591_track_titles,
							R.array.Podcast14591_track_descriptions,
							R.array.Podcast14591_track_types)
					.setKind(PlaylistKind.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev510348.app502658.Podcast14591_Episode")
					.build();
				restoreListState(listView);
			}
		} else {
			// With a saved state, playlistExpandable and needRefreshAction were already restored
			// above, so they are recomputed only on a fresh start.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14591_track_types, R.array.Podcast14591_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// showRefreshIndicator only sets refreshInProgress while the menu does not exist yet;
			// onCreateOptionsMenu turns that into the spinning action.
			if (Podcast14591_PlaylistManager.isExpanding(this)) {
				showRefreshIndicator();
			}
		}

		// Volume keys on this screen adjust the music stream even when nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.setupLayout(this, contentLayout);
		
		LifecycleHelper.onCreate(this);
		
		// Get the starting device orientation from the window manager
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay();
		if (d != null) {
			// The rotation is recorded only when the window manager returns a display; otherwise
			// it stays -1.
			displayRotation = d.getRotation();
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Get Audio Playback settings
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);

		startAudioService();
		
		// The cache service is bound with BIND_AUTO_CREATE under the same bound/binding pair rule
		// as the audio service, so repeated starts do not stack bindings.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			// Start cache service and bind to this activity
			Intent intent = new Intent(
					"com.mivorio.dev510348.app502658.AudioCache.action.START", 
					null, Podcast14591.this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Create and register audio cache message receiver if necessary
		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioCacheReceiver = new Podcast14591$AudioCacheServiceReceiver(this);
			if (this.audioCacheReceiver != null) {
				registerReceiver(this.audioCacheReceiver, intentFilter);
			}
		}
			
		// Create and register the active audio message receiver if necessary
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast14591$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		if (this.ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Podcast14591$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, intentFilter);
			}
		}

		if (this.playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Podcast14591$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				registerReceiver(this.playlistReceiver, intentFilter);
			}
		}
		
	}
	
	
	/**
	 * Binds with BIND_AUTO_CREATE so the service is created when needed. The START action and
	 * PLAYER_TYPE 2 travel in the bind intent, and nothing happens while a binding exists or is
	 * pending.
	 */
	final void startAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev510348.app502658.audio.action.START", 
					null, Podcast14591.this, AudioService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Builds a playlist with the shared name and modes but no tracks, puts it in the manager's
	 * static slot, and sends the four track array resource ids. The manager's PLAYLIST_EXPANDED or
	 * ERROR broadcast later reaches the playlist receiver.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Podcast14591_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Podcast14591/" + PLAYLIST_ID)
			.setKind(PlaylistKind.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev510348.app502658.Podcast14591_Episode")
			.build();
		if (playlist != null) {
			Podcast14591_PlaylistManager.setPlaylist(playlist);
			
			// Pass the resource ids of the track arrays
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14591_track_files);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14591_track_titles);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14591_track_descriptions);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14591_track_types);
			
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			// Saving after expansion is why the EXPANDED branch of the playlist receiver does not
			// call savePlaylist itself.
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			showRefreshIndicator();
		} else {
			// If the builder returns null, the user is told, and the list is redrawn from whatever
			// playlist is already set.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	
	final void savePlaylist() {
		// Save the playlist using the playlist manager service
		Intent intent = new Intent(
				"com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.action.SAVE", 
				null, this, Podcast14591_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// The manager reads the playlist from its static slot rather than from the intent, so the
		// slot is filled before SAVE is sent.
		Podcast14591_PlaylistManager.setPlaylist(playlist);

		startService(intent);
	}

	
	/**
	 * The manager answers with PLAYLIST_LOADED when the saved file is fresh enough, or with
	 * PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(final long maxAge) {
		Intent intent = new Intent(
				"com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.action.LOAD", 
				null, this, Podcast14591_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		
		startService(intent);
	}
	
	
	/**
	 * The first call creates the adapter, possibly with a null cache service. Later calls only
	 * swap in the current playlist and attach the cache service once it is bound. Both paths then
	 * restore the scroll position that saveListPosition wrote.
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter ad = new PlaylistAdapter(
						this, this.playlist, this.audioCacheService, 
						R.layout.podcast_list_row_podcast14591);
				setListAdapter(ad);
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
					if (this.audioCacheService != null) {
						adapter.setCacheStore(this.audioCacheService);
					}
				}
			}
			
			// These are per-activity preferences keyed listIndex and listTop, so the first run
			// starts at row 0 with offset 0.
			final SharedPreferences pr = getPreferences(Context.MODE_PRIVATE);
			if (pr != null) {
				int savedTrack = pr.getInt("listIndex", 0);
				int savedOffset = pr.getInt("listTop", 0);
			
				getListView().setSelectionFromTop(savedTrack, savedOffset);
			}
			
			// With pendingResume set, track 0 starts when the service is stopped, or when it is
			// paused on another playlist. A paused track of this same playlist is left alone, and
			// the flag is cleared either way.
			if (this.pendingResume && this.playlist != null && this.audioService != null) {
				boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				// Resume playback from the first track of this playlist
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}
				this.pendingResume = false;
			}
		}
	}


	// Hands a newly loaded playlist to the audio service, keeping its current track
	void attachPlaylist(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// equals checks for the very same object, while isSamePlaylist tells whether two
				// objects are the same list. The index carry-over runs only when the service holds
				// a different object for the same list; a service playing another list makes the
				// method return before the service is touched.
				if (!servicePlaylist.equals(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only while the item at that index is still
					// the service's current item. Otherwise the current item's URI is looked up in
					// the new list. For example, a service at index 3 whose item 3 is still
					// playing gives the new list index 3.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
						AudioItem currentTrack = this.audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1, or one past the end of the new list, is not applied, so the
					// new list keeps its own current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Playback state is copied whenever the service has a playlist, including when it
				// is the same object as this.playlist.
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.syncPlaylist();
		}
	}


	/**
	 * The result is false whenever the cache service is unbound or the file name is empty.
	 * Otherwise it checks for the file at the cache's download path for that name.
	 */
	boolean isDownloaded(String filename) {
		return this.audioCacheService != null && filename != null && filename.length() > 0
				&& new File(this.audioCacheService.getDownloadPath(filename)).exists();
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The item is shown only when this playlist is the one in the service and it has a current
		// track, the same test that onOptionsItemSelected applies before opening the episode page.
		final MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrack != null) {
			boolean enabled = false;
			if (this.playlist != null && this.audioService != null) {
				boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int trackIndex = this.playlist.getCurrentIndex();
				enabled = (isCurrentPlaylist && trackIndex != -1); 
			}
			gotoCurrentTrack.setVisible(enabled);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	/**
	 * The position is saved as the first visible row plus the pixel top of the first child, which
	 * is negative when that row is partly scrolled off. For example, row 5 with 20 px hidden saves
	 * index 5 and offset -20, and setSelectionFromTop(5, -20) brings it back.
	 */
	private void saveListPosition() {
		// Save the top track index and the offset of the track from the top
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int offset = (v == null) ? 0 : v.getTop();

		final SharedPreferences pr = getPreferences(Context.MODE_PRIVATE);
		if (pr != null) {
			SharedPreferences.Editor ed = pr.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", offset);
				
				if (this.playlist != null) {
					// The playlist's state name and current index are stored alongside the scroll
					// position, under playerState and currentTrack.
					ed.putString("playerState", playlist.getState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				// commit writes synchronously, so the position is on disk before onPause returns.
				ed.commit();
			}
		}
	}


	/**
	 * True whenever the bound service holds this playlist, whether it is playing, paused or
	 * stopped.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}
	
	
	/**
	 * The current index is set on the playlist before it is given to the service. The item is read
	 * from the adapter at the same index, and no intent is sent when that item is null or no
	 * service is bound.
	 */
	final void playTrack(int trackIndex) {
        if (this.playlist != null)
        	this.playlist.setCurrentIndex(trackIndex);
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && this.audioService != null) {
	        this.audioService.setPlaylist(this.playlist);
	        this.audioService.syncPlaylist();

			this.audioService.setActive(true);
	        
			Intent intent = new Intent(audioService.getPlayAction(), null, Podcast14591.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
			
			// A cached position of 0 or more is sent as SEEK_TO, so a partly heard episode resumes
			// there; a negative value means there is no stored position.
			if (this.audioCacheService != null) {
				int pos = this.audioCacheService.getPosition(item.getUri());
				if (pos >= 0) {
					intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", pos);
				}
			}

			startService(intent);

	        // Clearing the cached title view makes the next setTrackTitle look it up again.
	        this.trackTitleView = null;
			
	        // If the service is not bound yet, it is bound with the same play intent, and
	        // audioServiceBinding stops startAudioService from binding a second time.
	        if (!this.audioServiceBound) {
				this.audioServiceBinding = true;
	        	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	        }
		}
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart. A manager status of EXPANDED expands
		// again, SAVED reloads from the file with a one-day maximum age, and any other status
		// leaves the list as it is.
		if (this.playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Podcast14591_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore the list scroll position
		if (this.listState != null) {
			final ListView lv = getListView();
			lv.onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}


	@Override
	public void onBackPressed() {
		
		LifecycleHelper.onBackPressed(this);
	    super.onBackPressed();

	}


	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}


	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = false;
		// onCreateContextMenu stores the list position as the item id and the action as the group
		// id. Adding itemOffset maps the position to a playlist index, the same mapping used there
		// and in onListItemClick.
		final int index = item.getItemId();
		if (index != -1) {
			final int trackIndex = itemOffset + index;

	        switch (item.getGroupId()) {
	        case 14:	// Stream
				playTrack(trackIndex);
	        	handled = true;
	            break;

			case 4: // Share
				if (this.shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(trackIndex);

						if (track != null) {
							// The share text is the label built by getTrackLabel; the activity
							// title is used as a fallback when that label is empty.
							String trackInfo = getTrackLabel(track);

				    		if (trackInfo.length() == 0) {
				    			trackInfo = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, this.themeId));
				    		}

					        intent = new Intent(Intent.ACTION_SEND);
					        intent.setType("text/plain");
					        intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;

			case 1:	// Set Ringtone
				if (this.ringtoneEnabled)
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				handled = true;
				break;

			case 2:	// Set Notification
				if (this.notificationSoundEnabled)
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				handled = true;
				break;

			case 3:	// Set Alarm
				if (this.alarmSoundEnabled)
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				handled = true;
				break;

			// Only the track is recorded here. showDialog then runs onPrepareDialog for
			// TRACK_LOADING_DIALOG, which chooses and starts the metadata task.
			case 6: // Track Info
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);

					if (track != null) {
						track.getSource().isLiveStream();
						this.trackInfoItem = track;
						showDialog(TRACK_LOADING_DIALOG);
					}
				}
				handled = true;
				break;

			case 11:	// Download and Play
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);

					// Live streams are not cached
					if (track != null && track.isRemote() && !track.getSource().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.startDownload(track.getUri(), false, true);
						} else {
				         	Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, 
				         			getApplicationContext(), AudioCacheService.class);
				         	cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", track.getUri());
				         	cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);

				         	startService(cacheIntent);
				        }
					}
				}
				handled = true;
				break;

			case 12:	// Download
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					
					// Live streams are not cached
					if (track != null && track.isRemote() && !track.getSource().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.startDownload(track.getUri(), false, false);
						} else {
				         	Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, 
				         			getApplicationContext(), AudioCacheService.class);
				         	cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", track.getUri());
				         	cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);

				        	startService(cacheIntent);
				        }
					}
				}
				handled = true;
				break;

			case 13:	// Cancel Download
				// Cancelling needs a bound cache service; when it is unbound the menu entry has no
				// effect.
				if (playlist != null && this.audioCacheService != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						this.audioCacheService.cancelDownload(track.getUri());
					}
				}
				handled = true;
				break;

			case 15:	// Play
				playTrack(trackIndex);
				handled = true;
				break;

			case 16: // Pause
				// Pause and Stop act only when the chosen row is the service's current track of
				// this playlist; a stale menu on another row does nothing.
				if (this.audioService != null 
						&& this.playlist != null
		    			&& this.playlist.isSamePlaylist(this.audioService.getPlaylist()) 
		    			&& this.playlist.isCurrentIndex(trackIndex)) {
					this.audioService.syncPlaylist();
					this.audioService.setActive(true);
					startService(new Intent(this.audioService.getPauseAction(), null, Podcast14591.this, this.audioService.getClass()));
				}
				handled = true;
				break;

			case 17: // Stop
				if (this.audioService != null 
						&& this.playlist != null
		    			&& this.playlist.isSamePlaylist(this.audioService.getPlaylist()) 
		    			&& this.playlist.isCurrentIndex(trackIndex)) {
					this.audioService.syncPlaylist();
					this.audioService.setActive(true);
					startService(new Intent(this.audioService.getStopAction(), null, Podcast14591.this, this.audioService.getClass()));
				}
				handled = true;
				break;

			case 18:	// Rewind (Reset)
				if (this.audioService != null 
						&& this.playlist != null) {
					
					boolean refresh = false;
					// The current track is rewound in the running service and in the cache's saved
					// position. Any other track has only its saved position reset, and only when
					// the cache service is bound; refresh records whether anything changed.
					boolean isCurrentTrack = 
							this.playlist.isSamePlaylist(this.audioService.getPlaylist()) 
							&& this.playlist.isCurrentIndex(trackIndex);
					if (isCurrentTrack) {
						this.audioService.syncPlaylist();
						this.audioService.setActive(true);
						this.audioService.seekTo(0);
						
			        	if (this.audioCacheService != null) {
			        		this.audioCacheService.setPosition(this.playlist.getUri(trackIndex), 0);
			        	}

						refresh = true;
					} else {
			        	if (this.audioCacheService != null) {
			        		this.audioCacheService.setPosition(this.playlist.getUri(trackIndex), 0);
			        		refresh = true;
			        	}
					}
					
					if (refresh) {
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				handled = true;
				break;
				
			case 19:	// Delete cached file
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// When the cache service is not bound, a DELETE intent is sent instead.
						// The cache receiver then shows its toast when the DELETED broadcast names
						// a track of this list.
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteFromCache(track.getUri());
						} else {
							// Not bound to the cache service, so ask it to delete the file
							Intent cacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", track.getUri());
							startService(cacheIntent);
						}
					}
				}
				handled = true;
				break;
			
	        default:
	        	handled = super.onContextItemSelected(item);
	            break;
	        }
		} else {
			handled = super.onContextItemSelected(item);
		}
        
		return handled;
    }


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu is attached to the ListView in onCreate, so menuInfo here is always
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int trackIndex = itemOffset + info.position;
		if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
			AudioItem track = this.playlist.getItem(trackIndex);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// No cache-dependent entries are added until the cache service is bound; Share is the
			// only entry that does not depend on it.
			if (this.audioCacheService != null) {
				// Remote, non-live, unpinned tracks get cache-driven entries. For example, a
				// DOWNLOADED track shows neither download entry nor Stream, and a STREAMING track
				// shows Download but not "Download and play". Local, live and pinned tracks fall
				// to the else branch, which uses the playlist's playback state.
				if (track != null && track.isRemote() && !track.getSource().isLiveStream()
						&& !this.audioCacheService.isPinned(track.getUri())) {
					if (downloadEnabled) {
						// Offer downloads unless the track is queued, downloading, downloaded or playing
						CacheState state = this.audioCacheService.getItemState(track.getUri());
						if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
							if (this.audioCacheService.getItemState(track.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					if (this.audioCacheService.getItemState(track.getUri()) == CacheState.DOWNLOADING) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}

					CacheState status = this.audioCacheService.getItemState(track.getUri());
					if (status != CacheState.STREAMING && status != CacheState.DOWNLOADING
							&& status != CacheState.DOWNLOADED && status != CacheState.PLAYING) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}

					boolean isCurrentTrack = this.audioService != null
							&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(trackIndex);
					// Pause is offered only while the service is playing the current track. Stop
					// is offered while it is playing or paused, and Rewind when its position is
					// past 0.
					if (isCurrentTrack && this.audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (this.audioCacheService.getPosition(track.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isCurrentTrack = this.audioService != null
							&& this.playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(trackIndex);
					PlaybackState state = this.playlist.getState();
					// Play is offered for any other track, and for the current track whenever the
					// playlist is not in the Playing state.
					if (!isCurrentTrack || state != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (this.audioCacheService.getPosition(track.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					// Only pinned tracks can be deleted from the cache.
					if (track != null && this.audioCacheService.isPinned(track.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			if (this.shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}


	/**
	 * The track must pass every check before SetRingtoneService is started: storage mounted,
	 * playlist present, valid index, not a live stream. A ringtone also needs a device with a
	 * phone radio; notification and alarm sounds skip that check. Each failure shows its own
	 * toast.
	 */
	private void setRingtone(int index, int type) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem track = null;
			if (playlist != null) {
				
				if (playlist.isValidIndex(index))
					track = playlist.getItem(index);
				
				if (track != null) {
					// Live streams cannot be used as a sound
					if (track.getSource().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, Podcast14591.this.getRingtoneTypeName(type)), 
								Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager tm = (TelephonyManager) getSystemService(
								Context.TELEPHONY_SERVICE);

						// Determine whether this is a phone or tablet
						boolean isPhone = !(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);

						// Do not try to set a ringtone on non-phone devices
						if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, 
									R.string.unable_to_set_ringtone_on_wifi, 
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", track);
							// The playlist folder goes along with the item so the service can find
							// the track's file.
							intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", type);

							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		// Non-existent external storage device
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 
					Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Only the three RingtoneManager types used by setRingtone are accepted; any other value
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	
	/**
	 * Builds "title (album, artist, date) uri", leaving out empty parts, and wraps it in
	 * R.string.listening_to. For example, title "T", artist "A", no album and no date give "T (A)
	 * " followed by the URI. A track with no title shows only its URI, or an empty string.
	 */
	private String getTrackLabel(AudioItem track) {
		String trackInfo = "";
		
		if (track != null) {
			String title = track.getTitle();

			// Append album, artist and date in parentheses
			if (title != null && title.length() > 0) {

				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getDate();

				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;

				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}

				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							// The date string goes through DateParser and is shown as an
							// abbreviated date in the device's format.
							title += ", " + DateUtils.formatDateTime(this, 
									DateParser.parse(year).getTime(), 
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + DateUtils.formatDateTime(this, 
									DateParser.parse(year).getTime(), 
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						title += DateUtils.formatDateTime(this, 
								DateParser.parse(year).getTime(), 
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				if (title.length() > 0) title += " ";
				title += track.getUri();

			// Fall back to showing just the file name
			// if we have not yet discovered the title
			} else {
				String filename = track.getUri();
				if (filename != null && filename.length() > 0) {
					filename = track.getUri();
				} else {
					filename = "";
				}
				title = filename;
			}
			trackInfo = title;
		}

		final String trackLabel = getString(R.string.listening_to, trackInfo);
		
		return trackLabel;
	}


	/**
	 * The playlist's shuffle mode comes first, then the service's, and SEQUENTIAL is used when
	 * neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		AudioService service = audioService;
		ShuffleMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (service != null) {
				mode = service.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
		
	}

	/**
	 * The mode goes to the service, the playlist and the REPEAT_MODE preference. The repeat
	 * indicator reads that preference to cycle to the next mode, so the three stay in step.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		AudioService service = audioService;
		if (service != null) {
			service.setRepeatMode(mode);
		}
        if (this.playlist != null) {
        	this.playlist.setRepeatMode(mode);
        }
		final SharedPreferences pr = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		if (pr != null) {
			final SharedPreferences.Editor ed = pr.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
        if (message != null && message.length() > 0) {
    		if (message != null && message.length() > 0) {
    			// One Toast is created and reused, so fast repeated taps change its text instead
    			// of queuing several toasts.
    			if (toast == null) {
    				toast = Toast.makeText(Podcast14591.this, "", Toast.LENGTH_SHORT);
    			}
    			if (toast != null) {
    				toast.setText(message);
    				toast.show();
    			}
        	}
        }
	}

	
	/**
	 * Before the menu exists there is no item to animate, so the request is stored in
	 * refreshInProgress. onCreateOptionsMenu calls back here once the item exists, and that clears
	 * the flag.
	 */
	private void showRefreshIndicator() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshInProgress = false;
		} else {
			this.refreshInProgress = true;
		}
	}
	
	
	final void hideRefreshIndicator() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.refreshInProgress = false;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share action provider gets its intent once, when the menu is inflated; the share
		// menu case builds a fresh one each time it is chosen.
		if (this.shareActionEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
		        ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
		        if (actionProvider != null) {
		            actionProvider.setShareHistoryFileName("share_history.xml");
		            actionProvider.setShareIntent(createShareIntent());
		        }
	        }
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addCommonMenuItems(inflater, menu, true);
		// Grab a reference to the refresh action to animate it 
		// when we are retrieving the list of songs
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshInProgress) {
				showRefreshIndicator();
			}
			
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * With an active service, the share text is the now-playing text (unless it is the "no track"
	 * string) followed by the current item's URI. Otherwise the text is the label of the
	 * playlist's current track, and when both are empty the activity title is used.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (this.audioService != null && this.audioService.isActive()) {
			final String trackTitle = this.audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			final AudioItem currentTrack = this.audioService.getCurrentItem();
			if (currentTrack != null) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += currentTrack.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = getTrackLabel(playlist.getCurrentItem());
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, this.themeId));
		}
		
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}


	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;

		// handled stays false for the two shuffle ids, so they go on to
		// ActionBarHelper.handleMenuItem and then to super.
		more: switch (item.getItemId()) {
        case R.id.shuffle_mode_on: {
			ShuffleMode order = ShuffleMode.SHUFFLE;
            break;
        }
            
        case R.id.shuffle_mode_off: {
			ShuffleMode order = ShuffleMode.SEQUENTIAL;
            break;
        }
            
        case R.id.repeat_mode_off:
	        if (this.playlist != null) {
	        	setRepeatMode(RepeatMode.OFF, null);
	        	
	        	handled = true;
	        }
        	// The labelled break leaves the switch just as a plain break would.
        	break more;
        	
        case R.id.repeat_mode_single:
	        if (this.playlist != null) {
	        	setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	
	        	handled = true;
	        }
        	break more;
        	
        case R.id.repeat_mode_all:
	        if (this.playlist != null) {
	        	setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	
	        	handled = true;
	        }
        	break more;
        	
        case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Podcast14591.this, audioService.getClass()));
			}
        	handled = true;
            break;

        case R.id.refresh:
        	
        	// Save the position in the playlist that we are at
        	saveListPosition();

        	expandPlaylist();
        	
        	handled = true;
            break;
        case R.id.preferences:
    		startActivity(new Intent(Podcast14591.this, PodcastPreferences.class));
        	handled = true;
            break;

        case R.id.share:
    		startActivity(createShareIntent());
    		handled = true;
        	break;
        	
        case R.id.goto_current_track:
        	if (this.playlist != null && this.audioService != null) {
				boolean isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int trackIndex = this.playlist.getCurrentIndex();
				if (isCurrentPlaylist && trackIndex != -1) {
					// Spawn the track page
					Intent intent = new Intent(this, Podcast14591_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);

					// The episode page receives only the index in its intent; the playlist reaches
					// it through the manager's static slot.
					Podcast14591_PlaylistManager.setPlaylist(playlist);

					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
        	} else {
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	}
        	
        	handled = true;
        	break;
        
        default:
            break;
		}

		// Items not handled above are tried in ActionBarHelper first and reach super only when the
		// helper does not take them.
		if (!handled) {
			if (!ActionBarHelper.handleMenuItem(this, item)) {
		        handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
    }
    
	
	@Override
	protected void onPause() {
		
		LifecycleHelper.onPause(this);
		
        super.onPause();

        // Save the top track index and the offset of the track from the top
		saveListPosition();
		
		// Cleared on every pause; onRetainNonConfigurationInstance sets it again during a
		// configuration change.
		this.retainingInstance = false;
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();

		if (this.playlistExpandable) {
			// Save the expanded playlist unless the manager is already saving it
			if (!Podcast14591_PlaylistManager.isSaving(this)) {
				savePlaylist();
	        }
		}
		
		if (this.cacheLoadTask != null) {
			this.cacheLoadTask.cancel(true);
			this.cacheLoadTask = null;
		}
		
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		
        // The adapter drops the cache service before it is unbound, so no row keeps a reference to
        // a disconnected service.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
        	adapter.setCacheStore(null);
        }

		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		
		// Each receiver is unregistered and its field set to null, which lets the next onStart
		// create and register a fresh one.
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		
    	// These views are looked up again after the next start, because setTrackTitle and the
    	// position receiver fetch them when they are null.
    	this.trackTitleView = null;
    	this.progressSeekBar = null;

    	hideRefreshIndicator();
    	
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onDestroy() {
		
		// The task, the pending item, the service reference and the background drawables are
		// released here. A metadata task still running after the activity is gone is cancelled.
		LifecycleHelper.onDestroy(this);
	    
	    super.onDestroy();
	    
	    AudioService service = this.audioService;

		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.trackInfoItem = null;
		
		this.audioService = null;
	    
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position plus itemOffset gives the playlist index. The playlist reaches the
		// episode page through the manager's static field, and the launch goes through
		// LifecycleHelper.
		final int trackIndex = itemOffset + position;
		// Negative indices are ignored; the episode launch goes through StartActivityTask instead
		// of a direct startActivity call.
		if (trackIndex >= 0) {
			// Spawn the track page
			Intent intent = new Intent(this, Podcast14591_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);

			Podcast14591_PlaylistManager.setPlaylist(playlist);

			StartActivityTask starter = new StartActivityTask(this, intent);
			LifecycleHelper.launch(this, starter);
		}
		super.onListItemClick(l, v, position, id);
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch(id) {
		case SPLASH_DIALOG:
			// Each dialog is created once per id; onPrepareDialog refills it on every show.
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case TRACK_INFO_DIALOG:
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its fields and scroll view.
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(this.trackInfoView)
	            .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
	            .setOnCancelListener(new TrackInfoOkListener(this))
	            .create();
	         break;
	        
		case TRACK_LOADING_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
            // Cancelling the loading dialog goes to PlaylistCancelListener, which receives this
            // activity.
            pd.setOnCancelListener(new PlaylistCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch(id) {
		case TRACK_INFO_DIALOG:
			// The fields are filled only when showingTrackInfo is set. Each optional field hides
			// its heading, divider line and text together when its value is empty, so no empty
			// section is left behind.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				
				TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0){
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null){
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null){
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null){
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null){
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null){
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null){
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null){
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null){
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null){
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The scroll restore is posted so it runs after dialog preparation has
							// returned; the runnable receives the scroll view itself.
							sv.post(new ScrollRestoreRunnable14591(this, sv));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null){
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
			break;
			
		case TRACK_LOADING_DIALOG:
			final AudioItem track = this.trackInfoItem;

			if (track != null) {
				// Live streams read their info from the stream URL. Assets are opened by file
				// descriptor. Everything else goes through AudioFileLoadTask by file name.
				if (track.getSource().isLiveStream()) {
					this.trackInfoItem = track;
					StreamInfoCallback14591 callback = new StreamInfoCallback14591(this, track);
					StreamInfoTask task = new StreamInfoTask(callback);
					this.trackInfoTask = task;
					task.execute(track.getUri());
				} else if (track.isAsset()) {
					this.trackInfoItem = track;
					TrackMetadataCallback14591 callback = new TrackMetadataCallback14591(this, track);
					MetadataTask task = new MetadataTask(callback);
					this.trackInfoTask = task;
					try {
						String trackFilename = track.getUri();

						String folderName = playlist.getFolder();
						if (folderName != null && !"".equals(folderName)) {
							// An asset inside a folder is opened as folder/file. For example,
							// folder "audio" and URI "a.mp3" open "audio/a.mp3", while an empty
							// folder name opens "a.mp3".
							trackFilename =  folderName + "/" + trackFilename;
						}
						AssetFileDescriptor afd = getAssets().openFd(trackFilename);
						task.execute(afd);
					} catch (IOException ex) {
						ex.printStackTrace();

						// When the asset cannot be opened, the task and item are cleared and the
						// missing-file handling is posted to the main handler.
						this.trackInfoTask = null;
						this.trackInfoItem = null;
						if (this.mainHandler != null) {
							this.mainHandler.post(new MissingFileRunnable(this, track));
						}
					}
				} else {
					this.trackInfoItem = track;
					TrackMetadataCallback14591 callback = new TrackMetadataCallback14591(this, track);
					AudioFileLoadTask task = new AudioFileLoadTask(callback);
					this.trackInfoTask = task;
					task.execute(track.getUri());
				}
			} else if (this.mainHandler != null) {
				// With no track recorded, for example after a recreation that saved none,
				// NoTrackRunnable is posted instead of starting a task.
				this.mainHandler.post(new NoTrackRunnable(this));
			}
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * The track info fields are restored in onCreate and saved in onSaveInstanceState, so an open
	 * dialog or an unfinished fetch survives recreation.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	Cancellable trackInfoTask;
	private View trackInfoView;
	private boolean retainingInstance;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Each key is written in onSaveInstanceState and read back in onCreate; changing a key on one
	 * side alone loses that value.
	 */
	private static final String SAVE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SAVE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String SAVE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String SAVE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String SAVE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String SAVE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String SAVE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String SAVE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String SAVE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String SAVE_START_PROGRESS_ACTION_WHEN_READY = "StartProgressWhenActionReady";
	private static final String SAVE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SAVE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String SAVE_STATUS_TEXT = "StatusText";

	
	private int displayRotation = -1;
	/**
	 * Read and cleared by restoreListState; onCreate resets it to false.
	 */
	boolean pendingResume;
	
	/**
	 * Both views are cached lazily by the audio receiver and set to null in onStop.
	 */
	TextView currentTimeView;
	SeekBar progressSeekBar;

	private TextView trackTitleView;
	
	/**
	 * The text is stored in statusText before the view is touched, so it is saved even when the
	 * view cannot be found yet.
	 */
	void setTrackTitle(String trackTitle) {
	    this.statusText = trackTitle;
	    
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(trackTitle);
		}
	}

	private String statusText;

	private Parcelable listState;


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onStart and before onResume; the list state stored here is applied and
		// cleared in onResume.
		super.onRestoreInstanceState(savedInstanceState);
		
		// Keep the list scroll state for use in onResume
		this.listState = savedInstanceState.getParcelable("listState");
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, although onResume uses it only after a
		// restore.
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		if (this.trackInfoItem != null) {
			outState.putParcelable(SAVE_GETTING_TRACK_INFO, this.trackInfoItem);
		}

		outState.putBoolean(SAVE_SHOWING_TRACK_INFO, this.showingTrackInfo);
		// The scroll offset is read only while the dialog view exists and is showing; otherwise
		// the last stored trackInfoScrollY is not saved again.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View v = this.trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				this.trackInfoScrollY = v.getScrollY();
				outState.putInt(SAVE_TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
			}
		}
		outState.putString(SAVE_TRACK_INFO_TITLE, this.trackInfoTitle);
		outState.putString(SAVE_TRACK_INFO_ALBUM, this.trackInfoAlbum);
		outState.putString(SAVE_TRACK_INFO_ARTIST, this.trackInfoArtist);
		outState.putString(SAVE_TRACK_INFO_YEAR, this.trackInfoYear);
		outState.putString(SAVE_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
		outState.putString(SAVE_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
		
		outState.putBoolean(SAVE_START_PROGRESS_ACTION_WHEN_READY, this.refreshInProgress);
		outState.putBoolean(SAVE_NEED_REFRESH_ACTION, this.needRefreshAction);
		outState.putBoolean(SAVE_PLAYLIST_EXPANDABLE, this.playlistExpandable);
		outState.putString(SAVE_STATUS_TEXT, this.statusText);
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set here and cleared in the next onPause.
		this.retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
		        if (this.audioService != null) {
			        this.audioService.setPlaylist(playlist);
			        this.audioService.syncPlaylist();
			        Intent intent = new Intent(this.audioService.getPlayAction(), null, Podcast14591.this, this.audioService.getClass());
					// Play resumes at the playlist's current index, or at 0 when there is no
					// playlist.
					intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					startService(intent);
		        }
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(), null, Podcast14591.this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, Podcast14591.this, this.audioService.getClass()));
				}

			} else if (id == R.id.prev) {
				// When the service holds this playlist, previous and next go to the service.
				// Otherwise only the local playlist cursor moves and the list is redrawn; nothing
				// starts playing.
				if (isCurrentPlaylistPlaying()) {
					// Trigger previous
					startService(new Intent(this.audioService.getPreviousAction(), null, Podcast14591.this, this.audioService.getClass()));
				} else if (playlist != null) {
					// Trigger previous
					playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					// Trigger next
					startService(new Intent(this.audioService.getNextAction(), null, Podcast14591.this, this.audioService.getClass()));
				} else if (playlist != null) {
					// Trigger next
					playlist.moveToNext(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode mode = getShuffleMode();

				if (mode == ShuffleMode.SEQUENTIAL) {
					mode = ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					mode = ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}

			} else if (id == R.id.indicator_repeat_box) {
	        	// The repeat mode is read from preferences, defaulting to OFF, and cycles OFF to
	        	// ONE_TRACK to ALL_TRACKS and back to OFF. An unknown stored name makes valueOf
	        	// throw IllegalArgumentException.
	        	RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
	        			.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	        	switch (repeatMode) {
	        	// Start repeating
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
		        	setRepeatMode(repeatMode,
		        			getString(R.string.repeating_current_song));
					break;
	        	// Switch to repeating all
	        	case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
		        	setRepeatMode(repeatMode,
		        			getString(R.string.repeating_all_songs));
	        		break;
	        	// Switch to off
	        	case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
		        	setRepeatMode(repeatMode,
		        			getString(R.string.repeat_is_off));
	        		break;
	        	// Don't change anything for any other
	        	default:
	        		break;
	        	}
			}
		}
	}

	/**
	 * Added to every list position to get a playlist index, in the context menu and in
	 * onListItemClick.
	 */
	private int itemOffset;
	/**
	 * The one toast that setRepeatMode creates on first use and reuses afterwards.
	 */
	Toast toast;
	
}
