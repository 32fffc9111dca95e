/*
 * Lists one podcast's episodes and controls their playback and caching by coordinating three
 * services. The audio service plays tracks through the intents it defines (play, pause, stop,
 * previous, next). The cache service downloads, pins and remembers resume positions. The playlist
 * manager loads, expands and saves the playlist, and exchanges it through its static current
 * playlist. onStart binds the audio and cache services and registers four broadcast receivers
 * whose handlers write back into this activity's package-visible fields, and onStop saves an
 * expandable playlist, unbinds and unregisters. onCreate either loads or expands the playlist
 * asynchronously or builds it at once from resource arrays.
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
import java.util.Date;

public class Podcast14650 extends SherlockListActivity implements View.OnClickListener
{
	// The themeId variable will be non-negative after it is set one time, and it
	// carries the theme id that should be used across orientation changes.
	int themeId = -1;
	CacheStore adapterCallback;
	// We use the audioService object to control track playback.
	AudioService audioService;
	// We use the playlist object to keep track of the list of tracks and which
	// track in the list is playing.
	Playlist playlist;
	// We use the audioCacheService object to control downloading to the cache.
	AudioCacheService audioCacheService;
	// Loads the cache contents in the background.
	CacheSyncTask2 loadCacheTask;
	// We use a seek bar to show playback progress.
	SeekBar progressBar;
	// The TextView that shows the track title. We keep a local reference so we
	// can change the title text if we get notified about an error.
	private TextView trackTitleView;
	/**
	 * Elapsed-time label, looked up lazily by setPositionText and by the audio service receiver,
	 * which share this cached reference.
	 */
	TextView timeCurrentView;
	// The status text shown in the track title view; kept across restarts.
	private String statusText;
	// PlaylistServiceConnection is the ServiceConnection interface that
	// controls the binding of the activity to the service.
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection4(this);
	// CacheServiceConnection is the ServiceConnection interface that controls
	// the binding of the activity to the cache service.
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
	// AudioServiceReceiver is the BroadcastReceiver that listens for changes to
	// the audio service's state.
	private Podcast14650$AudioServiceReceiver audioServiceReceiver;
	// AudioCacheServiceReceiver is the BroadcastReceiver that listens for
	// messages from the audio cache service.
	private Podcast14650$AudioCacheServiceReceiver audioCacheReceiver;
	// The SetRingtoneReceiver is the BroadcastReceiver that listens for
	// messages that a "set ringtone" request has completed.
	private Podcast14650$SetRingtoneReceiver setRingtoneReceiver;
	// The PlaylistManagerReceiver is the BroadcastReceiver that listens for
	// messages from the playlist manager.
	private Podcast14650$PlaylistManagerReceiver playlistManagerReceiver;
	// These booleans keep track of whether we are bound to the services.
	boolean serviceBound = false;
	/**
	 * True while the cache service is bound; onStart binds only when neither this flag nor
	 * cacheServiceBinding is set.
	 */
	boolean cacheServiceBound;
	// When we bind to the services we need to remember that the binding is in
	// progress.
	private boolean serviceBinding = false;
	/**
	 * Set in onStart just before bindService is called; onStop unbinds when either cache flag is
	 * set and then clears both.
	 */
	private boolean cacheServiceBinding;
	// The playbackMode enum keeps track of whether we are playing
	// from the cache or streaming.
	private PlayMode playbackMode = PlayMode.STREAM;
	boolean reloadDownloads = false;
	private boolean canSetRingtone = false; // Can we set the ringtone?
	private boolean canSetNotification = false; // Can we set the notification
												// sound?
	private boolean canSetAlarm = false; // Can we set the alarm sound?
	/**
	 * When false, onCreateOptionsMenu removes the refresh item; it is set in onCreate for
	 * expandable playlists and restored from instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resource arrays describe a playlist that the playlist manager must
	 * expand; it gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Holds a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can show the spinner once the item is created; it is also saved in instance state so a
	 * recreated activity shows it again.
	 */
	private boolean refreshInProgress;
	// Handler used to post work to the UI thread.
	private final Handler uiHandler = new Handler();
	// The display rotation at the time the activity was created.
	private int displayRotation = -1;
	/**
	 * Reused by setRepeatMode so each new repeat message replaces the one on screen instead of
	 * queueing another toast.
	 */
	private Toast statusToast = null;
	// Whether the context menu offers "Share".
	private boolean shareEnabled = true;
	// Whether the options menu offers "Share".
	private boolean shareMenuEnabled = false;
	// Use the track info task to get detailed metadata.
	Cancellable trackInfoTask;
	// The track info view displays detailed metadata about the currently
	// selected track.
	private View trackInfoView;
	/**
	 * Track-info dialog contents, filled by the metadata callbacks and saved across recreation;
	 * onPrepareDialog hides the heading, divider and text of each field that is null or empty.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState and read back in
	 * onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	// If we are getting track info, remember which track we are getting track
	// info for.
	AudioItem pendingTrackItem;
	// Remember if we're showing track info on orientation change.
	boolean showingTrackInfo;
	// A static ResourceHelper object.
	private static ResourceHelper gridHelper = new ResourceHelper();
	// Menu to contain the refresh progress indicator or the refresh button.
	private MenuItem refreshMenuItem;
	/**
	 * Released in onDestroy by clearing its drawables and dropping the reference.
	 */
	private ImageView backgroundImageView;
	// When set, the next list update starts track 0 if the service is idle.
	boolean listRestorePending;
	// Set while the instance is being retained across a configuration change.
	private boolean retainingInstance;
	/**
	 * Added to list positions to turn them into playlist indexes in the context menu and click
	 * handlers.
	 */
	private int listOffset;
	/**
	 * Carries the list view's scroll state from onRestoreInstanceState to onResume, where it is
	 * applied once and then cleared.
	 */
	private Parcelable savedListState;
	// Whether download items are offered in the context menu.
	private static boolean cacheEnabled = true;
	// Runnable that updates the playback progress.
	Runnable deferredAction = new ProgressUpdateTask(this);
	// Whether the next run of the blink task shows the time view; each run flips it.
	boolean blinkVisible;
	// A repeating task that toggles a view's visibility.
	private RepeatingTask blinkTask = new RepeatingTask(new BlinkVisibilityTask(this));
	/**
	 * File name given to the playlist manager for load, expand-and-save and save requests, so all
	 * three work on the same stored playlist.
	 */
	private static final String SAVED_PLAYLIST_FILENAME = "Podcast14650_playlist.json";
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate; LIST_STATE_KEY is read
	 * in onRestoreInstanceState instead.
	 */
	private static final String STATUS_TITLE = "StatusText";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String GETTING_TRACK_INFO_FOR = "GettingTrackInfo";
	private static final String START_PROGRESS = "StartProgressWhenActionReady";
	private static final String LIST_STATE_KEY = "listState";
	/**
	 * Dialog ids passed to showDialog; onCreateDialog also handles id 0 as the about dialog.
	 */
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
	// Context menu groups.
	private static final int MENU_GROUP_SET_AS_RINGTONE = 1;
	/**
	 * Each context item's id is the list position, so onContextItemSelected can recover the row
	 * whatever the group.
	 */
	private static final int MENU_GROUP_SET_AS_NOTIFICATION = 2;
	private static final int MENU_GROUP_SET_AS_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_REWIND = 18;
	private static final int MENU_GROUP_DELETE = 19;

	/**
	 * Checks that external storage is mounted, that the index names an item that is not a live
	 * stream, and, for the ringtone type only, that the device reports a phone type. It then hands
	 * the item, the playlist folder and the ringtone type to SetRingtoneService. Each failed check
	 * ends with a long toast; the service reports its outcome later through its broadcasts.
	 */
	private void setAsRingtone(int index, int ringtoneType)
	{
		// Check to see if we can write to the SD card.
		boolean canWriteExternal = "mounted".equals(Environment
				.getExternalStorageState());
		// The state must equal the mounted value; read-only, removed or missing storage is
		// rejected.
		if (!canWriteExternal)
		{
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = null;
		// An out-of-range index leaves item null and falls through to the could-not-get-item
		// toast.
		if (playlist.isValidIndex(index))
		{
			item = playlist.getItem(index);
		}
		if (item != null)
		{
			if (item.getSource().isLiveStream())
			{
				// Tell the user that we can't set this as a ringtone because
				// it is only a stream.
				Toast.makeText(
						this,
						getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
						Toast.LENGTH_LONG).show();
			} else
			{
				// A device that reports no phone type can't use a ringtone.
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				boolean shouldSetRingtone = true;
				// A missing TelephonyManager leaves shouldSetRingtone true, so the request goes
				// ahead.
				if (telephonyManager != null
						&& telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				{
					shouldSetRingtone = false;
				}
				// Only the ringtone type is blocked without a phone type; notification and alarm
				// sounds still go through.
				if (!shouldSetRingtone && ringtoneType == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
			}
		} else
		{
			Toast.makeText(this,
					R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a RingtoneManager type to the display string used in error toasts. Any value other than
	 * the ringtone, notification or alarm constant throws IllegalArgumentException, so callers
	 * pass only those three.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String result;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing acceptMaxMillis as the
	 * maximum-age extra. The result returns to the playlist manager receiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and the latter triggers expandPlaylist.
	 */
	private void loadPlaylist(long acceptMaxMillis)
	{
		Intent intent = new Intent(
				"com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.action.LOAD",
				null,
				this,
				Podcast14650_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS",
				acceptMaxMillis);
		startService(intent);
	}

	/**
	 * Builds a playlist with no tracks and publishes it as the manager's current playlist. It then
	 * asks the manager to expand it from the track resource arrays and save it afterwards. The
	 * spinner runs until PLAYLIST_EXPANDED or an expansion ERROR clears it. If the builder returns
	 * null, the user is told, and the adapter is refreshed with whatever playlist the activity
	 * already has.
	 */
	void expandPlaylist()
	{
		Intent startPlaylistIntent = new Intent(
				"com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Podcast14650_PlaylistManager.class);
		// Save the current playlist in the playlist manager.
		Playlist builtPlaylist = new PlaylistBuilder(this)
				.setName("Podcast14650/podcast_playlist_502658_510348_14650")
				.setTrigger(PlaylistTrigger.MANUAL)
				.setShuffleMode(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev510348.app502658.Podcast14650_Episode")
				.build();
		if (builtPlaylist != null)
		{
			Podcast14650_PlaylistManager
					.setCurrentPlaylist(builtPlaylist);
			startPlaylistIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast14650_track_files);
			startPlaylistIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast14650_track_titles);
			startPlaylistIntent.putExtra(
					"com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast14650_track_descriptions);
			startPlaylistIntent.putExtra(
					"com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast14650_track_types);
			startPlaylistIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
					SAVED_PLAYLIST_FILENAME);
			startPlaylistIntent.putExtra(
					"com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(startPlaylistIntent);
			// Show the progress animation in the refresh menu item.
			showRefreshIndicator();
		} else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// We were never able to load the playlist. Make sure the
			// list adapter isn't confused.
			updateListAdapter(getListView());
		}
	}

	/**
	 * Creates the PlaylistAdapter on first use; otherwise it swaps in the current playlist and,
	 * when the cache service is bound, the cache store. It then restores the scroll position saved
	 * by saveListState. If listRestorePending is set, it starts track 0 when the service is
	 * stopped, or paused on another playlist. A null listView makes it do nothing.
	 */
	void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{
			// If we don't already have a list adapter, create it.
			// Otherwise, set the playlist and cache service in the existing
			// list adapter.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist,
						audioCacheService, R.layout.podcast_list_row_podcast14650));
			} else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
					{
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
			// Restore list position
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// The index and top offset come from saveListState; with nothing saved yet, the
				// list goes to row 0 at offset 0.
				getListView().setSelectionFromTop(index, top);
			}
			// If we were waiting for the list to restore, update state
			// of audio controls.
			if (listRestorePending && playlist != null && audioService != null)
			{
				boolean playingThisPlaylist = playlist
						.isSamePlaylist(audioService
								.getPlaylist());
				// For example, with the service paused on another playlist, track 0 of this list
				// starts; paused on this playlist, it is left paused so the user can resume.
				if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist))
				{
					playTrack(0);
				}
				// The flag is cleared only inside this branch, so a call made before the service
				// or playlist exists keeps it pending for the next update.
				listRestorePending = false;
			}
		}
	}

	/**
	 * Applies the mode to the audio service and the playlist when they exist. It stores the mode's
	 * name under REPEAT_MODE in a private preferences file, which is where the repeat button reads
	 * the current mode back. A non-empty initialTitle is shown in the shared status toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String initialTitle)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPrefs = getSharedPreferences(
				"com.mivorio.dev510348.app502658.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, so the next tap on the repeat box reads the mode
				// just stored.
				editor.commit();
			}
		}
		if (initialTitle != null && initialTitle.length() > 0)
		{
			if (initialTitle != null && initialTitle.length() > 0)
			{
				if (statusToast == null)
				{
					// Created once with empty text and then reused, so rapid taps update a single
					// toast.
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null)
				{
					statusToast.setText(initialTitle);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * Stores the text for onSaveInstanceState and shows it in the track title view. The view is
	 * looked up again whenever the cached reference has been cleared, which playTrack and onStop
	 * both do.
	 */
	void setStatusText(String text)
	{
		// Remember the status text so it can be saved with the instance state.
		statusText = text;
		// Get a reference to the trackTitle text view if we
		// don't have it already.
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	// Returns true if the cache holds a file for the given uri.
	final boolean cachedFileExists(String uri)
	{
		// True only when the cache service is bound, the uri is non-empty, and a file exists at
		// the cache's download path for that uri.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getDownloadPath(uri)).exists();
	}

	/**
	 * Makes index current in the playlist, points the audio service at this playlist, and sends a
	 * PLAY intent for that index. SEEK_TO is added when the cache holds a position of 0 or more.
	 * If the service isn't bound yet, it binds using the same intent. Nothing is sent while the
	 * service is disconnected or the adapter has no item at index.
	 */
	final void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null)
		{
			// Set the service's playlist property that will be used
			// when the PLAY intent is processed.
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setActive(true);
			// Now start playing the newly-selected track.
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", index);
			// Resume from the position saved in the cache, if any.
			if (audioCacheService != null)
			{
				int seekPosition = audioCacheService
						.getPosition(item.getUri());
				// A negative position adds no SEEK_TO extra; 0 is still sent, so a rewound track
				// starts from the beginning.
				if (seekPosition >= 0)
				{
					intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO",
							seekPosition);
				}
			}
			startService(intent);
			// Dropping the cached title view makes the next setStatusText look it up again.
			trackTitleView = null;
			if (!serviceBound)
			{
				// Marks binding as in progress so startAudioService, called later, does not bind a
				// second time.
				serviceBinding = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Hands a newly loaded playlist to the audio service, keeping the
	// service's current track selected when both playlists match.
	final void updateServicePlaylist(Playlist newPlaylist)
	{
		// Nothing happens without a connected service or a new playlist. The service's playback
		// state is copied into newPlaylist before newPlaylist is set on the service and synced.
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// When the service already holds this activity's playlist object, only the state
				// is copied; otherwise the service's list is replaced only if isSamePlaylist
				// matches it with newPlaylist, and any other playlist is left in place.
				if (!servicePlaylist.equals(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is kept unless it is -1 or no longer points at the
					// item the service is playing; then the playing item's uri is searched in
					// newPlaylist. For example, index 3 while the playing item sits at 5 in
					// newPlaylist gives 5.
					if (index == -1
							|| !AudioItem.isSameTrack(
									servicePlaylist.getItem(index),
									audioService.getCurrentItem()))
					{
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null)
						{
							index = newPlaylist.indexOfUri(currentTrack.getUri());
							if (index == -1)
							{
								// If track not found, try by uri.
								index = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else
						{
							index = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's current index as the
					// manager built it.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Binds the audio service with auto-create unless it is already bound or a binding is in
	 * progress, so repeated calls from onStart and from the autoplay path start only one binding.
	 * onStop clears both flags when it unbinds.
	 */
	final void startAudioService()
	{
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev510348.app502658.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Builds the text wrapped in the listening_to string. It is the title, then a parenthesised
	 * list of album, artist and abbreviated date (each only if present, comma-separated), then the
	 * uri. For example, title T with only an artist A gives "T (A) uri". Without a title, only the
	 * uri is used, or an empty string when the uri is empty too.
	 */
	private String describeItem(AudioItem item)
	{
		// If item contains album, artist, and date info, show that along with
		// title.
		String status = "";
		if (item != null)
		{
			status = item.getTitle();
			if (status != null && status.length() > 0)
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getDate();

				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				if (haveAlbum || haveArtist || haveYear)
				{
					status += " (";
					if (haveAlbum)
					{
						status += album;
						if (haveArtist)
						{
							status += ", " + artist;
						}
						if (haveYear)
						{
							Date date = DateParser.parse(year);
							long dateTime = date.getTime();
							status += ", "
									+ DateUtils.formatDateTime(this, dateTime,
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveArtist)
					{
						status += artist;
						if (haveYear)
						{
							Date date = DateParser.parse(year);
							long dateTime = date.getTime();
							status += ", "
									+ DateUtils.formatDateTime(this, dateTime,
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveYear)
					{
						Date date = DateParser.parse(year);
						long dateTime = date.getTime();
						status += DateUtils.formatDateTime(this, dateTime,
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
					}
					status += ")";
				}
				if (status.length() > 0)
				{
					status += " ";
				}
				status += item.getUri();
			} else
			{
				// With no title, the uri stands alone; a null or empty uri becomes the empty
				// string before it is wrapped.
				status = item.getUri();
				if (status == null || status.length() <= 0)
				{
					status = "";
				} else
				{
					status = item.getUri();
				}
			}
		}
		status = getString(R.string.listening_to, status);
		return status;
	}

	/**
	 * When the service is prepared, it shares the now-playing text followed by the current item's
	 * uri. Otherwise it describes the playlist's current item. If neither gives text, it shares
	 * the activity title for this theme. The result is a plain-text ACTION_SEND intent used by the
	 * share menu item and the share action provider.
	 */
	private Intent buildShareIntent()
	{
		String shareText = "";
		if (audioService != null && audioService.isPrepared())
		{
			String result = audioService.getNowPlayingText();
			if (result != null && result.length() > 0
					&& !result.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, result);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (shareText.length() > 0)
				{
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem item = playlist.getCurrentItem();
			shareText = describeItem(item);
		}
		if (shareText.length() == 0)
		{
			// Fall back to the name shown for this theme.
			String tabName = ActionBarHelper.getActivityTitle(this, themeId);
			shareText = getString(R.string.listening_to, tabName);
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, shareText);
		return i;
	}

	/**
	 * Supplies the shuffle order for newly built and loaded playlists and for the shuffle button's
	 * test; it returns SEQUENTIAL.
	 */
	final ShuffleMode getPlaybackOrder()
	{
		ShuffleMode order = ShuffleMode.SEQUENTIAL;
		if (order == null)
		{
			if (playlist != null)
			{
				order = playlist.getShuffleMode();
			} else if (audioService != null)
			{
				order = audioService.getShuffleMode();
			} else
			{
				order = ShuffleMode.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Swaps the refresh item's view for an indeterminate progress layout. If the menu hasn't been
	 * created yet, it records the request in refreshInProgress so onCreateOptionsMenu can replay
	 * it. The flag is cleared once the spinner is actually shown.
	 */
	private void showRefreshIndicator()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
		{
			refreshInProgress = true;
		}
	}

	/**
	 * Restores the plain refresh button and drops any pending spinner request; called when
	 * expansion finishes or fails, and from onStop.
	 */
	final void hideRefreshIndicator()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Publishes this activity's playlist as the manager's static current playlist and starts a
	 * SAVE request for the saved playlist file. The manager reports completion as PLAYLIST_SAVED,
	 * which the playlist manager receiver ignores.
	 */
	final void savePlaylist()
	{
		// Post an intent that tells the Playlist Manager
		// to save the current playlist.
		Intent startPlaylistIntent = new Intent(
				"com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.action.SAVE",
				null,
				this,
				Podcast14650_PlaylistManager.class);
		startPlaylistIntent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILENAME);
		// The Playlist Manager saves a static playlist,
		// so set that playlist property before sending the intent.
		Podcast14650_PlaylistManager.setCurrentPlaylist(playlist);
		startService(startPlaylistIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The helper runs before the default handling, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the media control buttons. Play, pause and stop reach the audio service only when it
	 * is connected. Previous and next go to the service when it is playing this playlist;
	 * otherwise they just move the playlist's current index and redraw the list. The repeat box
	 * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int viewId = view.getId();
			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					// Play resumes at the playlist's current index, or at index 0 when there is no
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (viewId == R.id.prev)
			{
				// isPlayingThisPlaylist has already checked that audioService is non-null before
				// it is dereferenced here.
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}
				} else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}
				} else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box)
			{
				if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL)
				{
					ShuffleMode newShuffleOrder = ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else
				{
					ShuffleMode newShuffleOrder = ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			} else if (viewId == R.id.indicator_repeat_box)
			{
				// The current mode is the one setRepeatMode last stored.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev510348.app502658.SoundBoardActivity",
						Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// With nothing stored, OFF is assumed, so the first tap selects ONE_TRACK and
				// shows its toast.
				switch (repeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles this screen's menu items, then falls back to the shared ActionBarHelper handler and
	 * finally the superclass. The repeat items count as handled only when a playlist exists, and
	 * the two shuffle items are not marked handled, so they also reach the fallbacks.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.refresh:
			// Save the list position, then reload the playlist.
			saveListState();
			// The position is saved first so that updateListAdapter restores the same scroll
			// position once the expanded playlist arrives.
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			ShuffleMode newShuffleOrder = ShuffleMode.SHUFFLE;
			break;
		case R.id.shuffle_mode_off:
			newShuffleOrder = ShuffleMode.SEQUENTIAL;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// Handle "Go to current track"
		case R.id.goto_current_track:
			// Opens the episode screen only when the service holds this playlist and the playlist
			// has a current index; the playlist is published as the manager's current playlist
			// alongside the index extra.
			if (playlist != null && audioService != null)
			{
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (playingThisPlaylist && currentTrack != -1)
				{
					Intent intent = new Intent(
							this,
							Podcast14650_Episode.class);
					// CLEAR_TOP brings an episode screen already on the back stack to the front,
					// closing anything above it, instead of stacking another.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					Podcast14650_PlaylistManager
							.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else
				{
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else
			{
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}
		if (handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item))
		{
			handled = true;
		}
		return handled;
	}

	/**
	 * Shows "go to current track" under the same condition its handler checks: the service holds
	 * this playlist and the playlist has a current index. The item is hidden when the service or
	 * playlist is missing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		boolean hasCurrentTrack = false;
		if (gotoCurrentTrackItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				hasCurrentTrack =
						playingThisPlaylist && currentTrack != -1;
			}
			gotoCurrentTrackItem.setVisible(hasCurrentTrack);
		}
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * Sets up the layout, theme and action bar, and restores the saved track-info, status and
	 * refresh state. It then obtains a playlist. An expandable one is loaded through the playlist
	 * manager unless the manager is already loading. A non-expandable one is built at once from
	 * the track resource arrays and attached to the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			int mediaControlResId = gridHelper.getResourceId(this, "button_grid");
			ActionBarHelper.setupActionBar(actionBar, false, mediaControlResId);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listview = getListView();
		registerForContextMenu(listview);
		// Set the background image resource on the background image view.
		backgroundImageView = (ImageView) findViewById(R.id.background_image);
		if (backgroundImageView != null)
		{
			ImageHelper.loadImage(backgroundImageView, getResources(),
					R.drawable.podcast14650_background_image);
		}
		// Restore the state saved in onSaveInstanceState().
		boolean getTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState
					.getBoolean(SHOWING_TRACK_INFO);
			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable(GETTING_TRACK_INFO_FOR);
			// True when a metadata fetch was pending or the track-info dialog was open; it also
			// makes loadPlaylist accept a saved playlist of maximum age 0.
			getTrackInfo = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
			// If savedInstanceState contains status text, set it.
			statusText = savedInstanceState.getString(STATUS_TITLE);
			if (statusText != null)
			{
				setStatusText(statusText);
			}
			refreshInProgress = savedInstanceState
					.getBoolean(START_PROGRESS);
			needRefreshAction = savedInstanceState
					.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		listRestorePending = false;
		// If the manager is already loading, its broadcast will deliver the playlist, so no new
		// request is made here.
		if (!Podcast14650_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist
					.isExpandable(
							this,
							R.array.Podcast14650_track_types,
							R.array.Podcast14650_track_files);
			if (playlistExpandable)
			{
				// For example, a fresh start passes 24 × 60 × 60 × 1000 = 86,400,000 ms as the
				// maximum age, while recreation with track info up passes 0.
				needRefreshAction = true;
				// Accept a saved playlist up to a day old, unless track info
				// is being shown or fetched.
				loadPlaylist(!showingTrackInfo && !getTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
			} else
			{
				// Built synchronously, so the adapter can be attached immediately without waiting
				// for a manager broadcast.
				playlist = new PlaylistBuilder(this)
						.setName("Podcast14650/podcast_playlist_502658_510348_14650")
						.setTracks(this,
								R.array.Podcast14650_track_files,
								R.array.Podcast14650_track_titles,
								R.array.Podcast14650_track_descriptions,
								R.array.Podcast14650_track_types)
						.setTrigger(PlaylistTrigger.MANUAL)
						.setShuffleMode(getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev510348.app502658.Podcast14650_Episode")
						.build();
				updateListAdapter(listview);
			}
		} else
		{
			// The playlist manager is already loading the playlist.
			if (savedInstanceState == null)
			{
				// Only a fresh start recomputes both flags; after recreation, the values restored
				// from the bundle are kept.
				needRefreshAction = playlistExpandable = Playlist
						.isExpandable(
								this,
								R.array.Podcast14650_track_types,
								R.array.Podcast14650_track_files);
			}
			if (Podcast14650_PlaylistManager.isExpanding(this))
			{
				// A running expansion gets its spinner back; since the menu usually doesn't exist
				// yet, showRefreshIndicator defers it to onCreateOptionsMenu.
				showRefreshIndicator();
			}
		}
		// Set the system's volume control to control
		// the "music" stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.setupLayout(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onCreate(this);
		// Remember the current display rotation.
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (d != null)
		{
			displayRotation = d.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for a row; rows outside the playlist get nothing. Without the
	 * cache service, only Share is offered. Downloadable, non-asset, unpinned items get cache
	 * actions chosen from their CacheState, plus pause, stop and rewind from the service. Other
	 * items get play, pause, stop and rewind from the playlist's playback state, and Delete when
	 * pinned.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position;
		index += listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				String menuTitle = item.getTitle();
				menu.setHeaderTitle(menuTitle);
			} else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The playback and cache items need the cache service.
			if (audioCacheService != null)
			{
				// An asset track, a non-downloadable track or a pinned download goes to the
				// playlist-state branch instead.
				boolean isStreamable = item != null
						&& item.isDownloadable()
						&& !item.isAsset()
						&& !audioCacheService.isPinned(item.getUri());
				if (isStreamable)
				{
					boolean canDownloadThisFile = false;
					if (cacheEnabled)
					{
						String fromUri = item.getUri();
						if (audioCacheService != null)
						{
							CacheState cacheState = audioCacheService.getItemState(fromUri);
							// Download is offered unless the item is queued, downloading,
							// downloaded or playing; a STREAMING item can still be downloaded, but
							// without "download and play".
							canDownloadThisFile = cacheState != CacheState.QUEUED
									&& cacheState != CacheState.DOWNLOADING
									&& cacheState != CacheState.DOWNLOADED
									&& cacheState != CacheState.PLAYING;
						}
					}
					if (canDownloadThisFile)
					{
						// If file is not currently streaming, present
						// "Download and play".
						if (audioCacheService.getItemState(item.getUri()) != CacheState.STREAMING)
						{
							menu.add(
									MENU_GROUP_DOWNLOAD_AND_PLAY,
									info.position,
									0,
									R.string.audio_context_menu_download_and_play);
						}
						menu.add(
								MENU_GROUP_DOWNLOAD,
								info.position,
								0,
								R.string.audio_context_menu_download);
					}
					// If file is currently downloading, present
					// "Cancel download".
					String url = item.getUri();
					boolean isDownloading = audioCacheService != null
							&& audioCacheService.getItemState(url) == CacheState.DOWNLOADING;
					if (isDownloading)
					{
						menu.add(
								MENU_GROUP_CANCEL_DOWNLOAD,
								info.position,
								0,
								R.string.audio_context_menu_cancel_download);
					}
					// If track is idle, present "Stream".
					boolean canPlayIfIdle = false;
					String streamUrl = item.getUri();
					if (audioCacheService != null)
					{
						CacheState cacheState = audioCacheService.getItemState(streamUrl);
						// Stream is offered only when the item is in none of streaming,
						// downloading, downloaded or playing, so a queued item can still be
						// streamed.
						canPlayIfIdle = cacheState != CacheState.STREAMING
								&& cacheState != CacheState.DOWNLOADING
								&& cacheState != CacheState.DOWNLOADED
								&& cacheState != CacheState.PLAYING;
					}
					if (canPlayIfIdle)
					{
						menu.add(MENU_GROUP_STREAM, info.position, 0,
								R.string.audio_context_menu_stream);
					}
					boolean isPlayingThisPlaylist = audioService != null
							&& playlist.isSamePlaylist(
									audioService.getPlaylist());
					boolean isCurrentTrack = isPlayingThisPlaylist
							&& playlist.isCurrentIndex(index);
					// Present "Pause" only if the track is currently playing.
					if (isCurrentTrack && audioService.isPlaying())
					{
						menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
					}
					// Present "Stop" if the track is playing or paused.
					if (isCurrentTrack
							&& (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
						// For the current track, Rewind appears only after playback has moved past
						// position 0.
						if (audioService != null && audioService.getPosition() > 0)
						{
							menu.add(MENU_GROUP_REWIND, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else
					{
						// If the local cache knows a pause position for the file,
						// then add a Rewind item.
						if (audioCacheService.getPosition(item.getUri()) > 0)
						{
							menu.add(MENU_GROUP_REWIND, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
				} else
				{
					boolean isPlayingThisPlaylist = audioService != null
							&& playlist.isSamePlaylist(
									audioService.getPlaylist());
					boolean isCurrentTrack = isPlayingThisPlaylist
							&& playlist.isCurrentIndex(index);
					// This branch reads the playback state stored on the playlist, which
					// updateServicePlaylist copies from the service.
					PlaybackState playbackState = playlist.getState();
					// Show "Play" if track is not the current track or is not
					// playing.
					if (!isCurrentTrack
							|| playbackState != PlaybackState.Playing)
					{
						// For example, a paused current track gets Play, Stop and, if its position
						// is above 0, Rewind; a playing one gets Pause, Stop and maybe Rewind, but
						// no Play.
						menu.add(MENU_GROUP_PLAY, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (isCurrentTrack)
					{
						// Only present "Pause" if the track is currently playing.
						if (playbackState == PlaybackState.Playing
								|| playbackState == PlaybackState.Preparing)
						{
							menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
						}
						// Present "Stop" if the track is not stopped.
						if (playbackState != PlaybackState.Stopped)
						{
							menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0)
						{
							menu.add(MENU_GROUP_REWIND, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else
					{
						// If the local cache knows a pause position for the file,
						// then add a Rewind item.
						if (audioCacheService.getPosition(item.getUri()) > 0)
						{
							menu.add(MENU_GROUP_REWIND, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					}
					// Only show "Delete" if the file is in the cache.
					if (item != null && audioCacheService.isPinned(item.getUri()))
					{
						menu.add(MENU_GROUP_DELETE, info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled)
			{
				menu.add(MENU_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Recovers the playlist index from the item id, which is the list position, and dispatches on
	 * the group. Every recognised group reports handled even when its checks skip the action,
	 * while unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int index = item.getItemId();
		boolean handled;
		if (index != -1)
		{
			index += listOffset;
			switch (item.getGroupId())
			{
			case MENU_GROUP_SET_AS_RINGTONE:
				if (canSetRingtone)
				{
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_SET_AS_NOTIFICATION:
				if (canSetNotification)
				{
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_SET_AS_ALARM:
				if (canSetAlarm)
				{
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled)
				{
					Intent shareIntent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							// Offer to share the track title
							String shareText = describeItem(audioItem);
							if (shareText.length() == 0)
							{
								String tabName = ActionBarHelper.getActivityTitle(this, themeId);
								shareText = getString(R.string.listening_to,
										tabName);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else
						{
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else
					{
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioItem.getSource().isLiveStream();
						pendingTrackItem = audioItem;
						// onPrepareDialog starts the metadata task for pendingTrackItem, so the
						// item has to be set before showDialog.
						showDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getSource().isLiveStream())
					{
						if (audioCacheService != null)
						{
							// A bound cache service takes the request directly. The intent below
							// is used only when it isn't bound, and it carries AUTOPLAY so the
							// cache receiver starts playback once the file arrives.
							audioCacheService.startDownload(audioItem.getUri(), false, true);
							break;
						}
						Intent downloadIntent = new Intent(
								"com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI",
								audioItem.getUri());
						downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
						startService(downloadIntent);
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getSource().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.startDownload(audioItem.getUri(), false, false);
							break;
						}
						Intent downloadIntent = new Intent(
								"com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI",
								audioItem.getUri());
						downloadIntent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case MENU_GROUP_STREAM:
				// Stream and Play both start the track through playTrack.
				playTrack(index);
				break;
			case MENU_GROUP_PLAY:
				playTrack(index);
				break;
			case MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index))
				{
					// The action applies only when the service holds this playlist and this row is
					// its current track; otherwise nothing is sent.
					audioService.syncPlaylist();
					audioService.setActive(true);
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index))
				{
					audioService.syncPlaylist();
					audioService.setActive(true);
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;
			case MENU_GROUP_REWIND:
				if (audioService != null && playlist != null)
				{
					boolean rewound;
					// Rewinding the track the service is on seeks it to 0 and resets the cached
					// position. For any other track, only the cached position is reset, so its
					// next playTrack sends SEEK_TO 0.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index))
					{
						audioService.syncPlaylist();
						audioService.setActive(true);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setPosition(playlist.getUri(index), 0);
						}
						rewound = true;
					} else if (audioCacheService != null)
					{
						// Reset the position saved in the cache.
						audioCacheService.setPosition(playlist.getUri(index), 0);
						rewound = true;
					} else
					{
						rewound = false;
					}
					if (rewound)
					{
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_GROUP_DELETE:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							// The cache service then broadcasts DELETED, which the cache receiver
							// turns into a toast if the track is in this playlist.
							audioCacheService.deleteFromCache(audioItem.getUri());
							break;
						}
						Intent deleteIntent = new Intent(
								"com.mivorio.dev510348.app502658.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI",
								audioItem.getUri());
						startService(deleteIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Cancels any metadata task, clears the pending item and the service reference, and detaches
	 * the background drawables.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImageView != null)
		{
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped row through LifecycleHelper.launch, publishing this
	 * playlist as the manager's current playlist with the index extra; negative indexes open
	 * nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = position;
		index += listOffset;
		if (index >= 0)
		{
			Intent intent = new Intent(this, Podcast14650_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast14650_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleHelper.launch(this,
					new StartActivityTask(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Records the first visible row and its top offset, which updateListAdapter reads back with
	 * setSelectionFromTop, plus the playlist's state name and current index. For example, row 12
	 * scrolled 30 px up stores listIndex 12 and listTop -30.
	 */
	private void saveListState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		// An empty list has no child 0, so the offset is stored as 0.
		int listTop = listItem == null ? 0 : listItem.getTop();
		// Use default prefs
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when both the service and playlist exist and isSamePlaylist matches this playlist with
	 * the service's; the audio receiver and the previous and next buttons use it to leave other
	 * playlists alone.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		// The position is written on every pause, so a later refresh, recreation or list update
		// can restore it.
		saveListState();
		// Always set the "retainingInstance" property to false in onPause.
		retainingInstance = false;
	}

	/**
	 * For the track-info dialog, it fills the view from the trackInfo* fields. For the progress
	 * dialog, it starts the metadata task for pendingTrackItem: StreamInfoTask for live streams,
	 * MetadataTask on an asset file descriptor, or AudioFileLoadTask on the uri. A missing pending
	 * item posts an error toast instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// If we got track info, then display the info in a dialog box.
		if (id == TRACK_INFO_DIALOG_ID)
		{
			// trackInfoView is inflated in onCreateDialog; until then, or while showingTrackInfo
			// is false, nothing is filled.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView trackTitle = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (trackTitle != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						trackTitle.setText(trackInfoTitle);
					} else
					{
						String defaultTitle = getString(R.string.track_has_no_title);
						trackTitle.setText(defaultTitle);
					}
				}
				View artist_head = trackInfoView
						.findViewById(R.id.artist_heading);
				View artist_line = trackInfoView.findViewById(R.id.artist_line);
				TextView artist_text = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artist_head != null)
					{
						artist_head.setVisibility(View.VISIBLE);
					}
					if (artist_line != null)
					{
						artist_line.setVisibility(View.VISIBLE);
					}
					if (artist_text != null)
					{
						artist_text.setText(trackInfoArtist);
						artist_text.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (artist_head != null)
					{
						artist_head.setVisibility(View.GONE);
					}
					if (artist_line != null)
					{
						artist_line.setVisibility(View.GONE);
					}
					if (artist_text != null)
					{
						artist_text.setVisibility(View.GONE);
					}
				}
				View album_head = trackInfoView.findViewById(R.id.album_heading);
				View album_line = trackInfoView.findViewById(R.id.album_line);
				TextView album_text = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (album_head != null)
					{
						album_head.setVisibility(View.VISIBLE);
					}
					if (album_line != null)
					{
						album_line.setVisibility(View.VISIBLE);
					}
					if (album_text != null)
					{
						album_text.setText(trackInfoAlbum);
						album_text.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (album_head != null)
					{
						album_head.setVisibility(View.GONE);
					}
					if (album_line != null)
					{
						album_line.setVisibility(View.GONE);
					}
					if (album_text != null)
					{
						album_text.setVisibility(View.GONE);
					}
				}
				View year_head = trackInfoView.findViewById(R.id.year_heading);
				View year_line = trackInfoView.findViewById(R.id.year_line);
				TextView year_text = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (year_head != null)
					{
						year_head.setVisibility(View.VISIBLE);
					}
					if (year_line != null)
					{
						year_line.setVisibility(View.VISIBLE);
					}
					if (year_text != null)
					{
						year_text.setText(trackInfoYear);
						year_text.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (year_head != null)
					{
						year_head.setVisibility(View.GONE);
					}
					if (year_line != null)
					{
						year_line.setVisibility(View.GONE);
					}
					if (year_text != null)
					{
						year_text.setVisibility(View.GONE);
					}
				}
				View shoutcast_head = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast_text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcast_head != null)
					{
						shoutcast_head.setVisibility(View.VISIBLE);
					}
					if (shoutcast_line != null)
					{
						shoutcast_line.setVisibility(View.VISIBLE);
					}
					if (shoutcast_text != null)
					{
						shoutcast_text.setText(trackInfoShoutcast);
						shoutcast_text.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (shoutcast_head != null)
					{
						shoutcast_head.setVisibility(View.GONE);
					}
					if (shoutcast_line != null)
					{
						shoutcast_line.setVisibility(View.GONE);
					}
					if (shoutcast_text != null)
					{
						shoutcast_text.setVisibility(View.GONE);
					}
				}
				View desc_head = trackInfoView.findViewById(R.id.description_heading);
				View desc_line = trackInfoView.findViewById(R.id.description_line);
				TextView desc_text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0)
				{
					if (desc_head != null)
					{
						desc_head.setVisibility(View.VISIBLE);
					}
					if (desc_line != null)
					{
						desc_line.setVisibility(View.VISIBLE);
					}
					if (desc_text != null)
					{
						desc_text.setText(trackInfoDescription);
						desc_text.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted to the scroll view, so it runs after this method returns and
							// the new description text has been applied.
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
						}
					}
				} else
				{
					if (desc_head != null)
					{
						desc_head.setVisibility(View.GONE);
					}
					if (desc_line != null)
					{
						desc_line.setVisibility(View.GONE);
					}
					if (desc_text != null)
					{
						desc_text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG_ID)
		{
			// Start a task that reads the metadata of the pending track.
			AudioItem mediaFile = pendingTrackItem;
			if (mediaFile != null)
			{
				// Live streams have their metadata fetched over the network by StreamInfoTask. Other
				// tracks are read from the asset or the file.
				boolean canStream = mediaFile.getSource().isLiveStream();
				if (canStream)
				{
					pendingTrackItem = mediaFile;
					StreamInfoTask downloadTask = new StreamInfoTask(
							new MetadataLoadCallback2(this, mediaFile)
					);
					this.trackInfoTask = downloadTask;
					downloadTask.execute(mediaFile.getUri());
				} else
				{
					AudioFileLoadTask loadTask = null;
					pendingTrackItem = mediaFile;
					TrackInfoCallback3 trackInfoCallback = new TrackInfoCallback3(this, mediaFile);
					if (mediaFile.isAsset())
					{
						MetadataTask metadataTask = new MetadataTask(trackInfoCallback);
						trackInfoTask = metadataTask;
						try
						{
							String mediaFilePath = mediaFile.getUri();
							// Prepend playlist folder if any.
							String folder = playlist.getFolder();
							// Asset paths are relative to the playlist folder; for example, folder
							// "a" and uri "b.mp3" open "a/b.mp3".
							if (folder != null && !"".equals(folder))
							{
								mediaFilePath = folder + "/" + mediaFilePath;
							}
							AssetFileDescriptor fd = getAssets().openFd(mediaFilePath);
							metadataTask.execute(fd);
						} catch (IOException e)
						{
							// On failure the task and pending item are cleared, and the dialog
							// reset is posted to the UI handler so it runs after onPrepareDialog
							// returns.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null)
							{
								uiHandler.post(new DialogResetTask(this, mediaFile));
							}
						}
					} else
					{
						loadTask = new AudioFileLoadTask(trackInfoCallback);
						trackInfoTask = loadTask;
						loadTask.execute(mediaFile.getUri());
					}
				}
			} else
			{
				if (uiHandler != null)
				{
					// With no pending item there is nothing to load, so the error toast is posted
					// to run after this callback.
					uiHandler.post(new ToastErrorTask(this));
				}
			}
		}
	}

	/**
	 * Inflates the menu, wires or removes Share depending on shareMenuEnabled, and adds the shared
	 * items. Refresh is kept or removed depending on needRefreshAction, and a spinner requested
	 * before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else
		{
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addCommonMenuItems(inflater, menu, true);
		if (needRefreshAction)
		{
			// Get a reference to the menu item for the refresh indicator. If
			// "refreshInProgress" is true, show the refresh action in refresh
			// mode.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshIndicator();
			}
		} else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Creates each dialog the first time its id is shown. Id 0 is the about dialog. The track-info
	 * dialog inflates the trackInfoView that onPrepareDialog fills. The progress dialog is
	 * indeterminate and has its own cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG_ID:
			LayoutInflater inflater2 = LayoutInflater.from(this);
			trackInfoView = inflater2.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DismissClickListener3(this))
					.setOnCancelListener(new DismissCancelListener3(this))
					.create();
			break;
		case GETTING_TRACK_INFO_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener4(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * For expandable playlists, it reads the manager's last status. An expanded playlist is
	 * expanded again, and a saved one is reloaded if it is at most 86,400,000 ms (one day) old.
	 * Other statuses, and non-expandable playlists, trigger nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Podcast14650_PlaylistManager
					.getStatus(this);
			// An expanded playlist is expanded again; a saved one is
			// reloaded if it is no more than a day old.
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// Save the list state so we can restore the list position in
		// onResume().
		savedListState = bundle.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (savedListState != null)
		{
			// Applied once and then cleared, so later resumes keep the user's current scroll
			// position.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the instance is being kept across a configuration change; onPause resets the
		// flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate and onRestoreInstanceState read back: list state, pending
	 * track-info item, dialog contents and scroll, refresh flags and status text.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Save the list view's onSaveInstanceState() contents
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, savedListState);
		if (pendingTrackItem != null)
		{
			outState.putParcelable(GETTING_TRACK_INFO_FOR, pendingTrackItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				// The offset is saved only while the dialog view exists; otherwise no value is
				// written and onCreate restores 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		// Save the refreshInProgress state so we can show the busy state
		// after we recreate this activity.
		outState.putBoolean(START_PROGRESS, refreshInProgress);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TITLE, statusText);
	}

	/**
	 * Reads the play mode preference, binds the audio and cache services unless already bound or
	 * binding, and registers the four receivers, each only if not yet registered. onStop undoes
	 * each of these steps, so a stop/start cycle leaves one binding and one registration of each.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		// Set the current playback mode from user preferences.
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();
		if (!cacheServiceBound && !cacheServiceBinding)
		{
			cacheServiceBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev510348.app502658.AudioCache.action.START", null,
					this, AudioCacheService.class);
			bindService(intent, cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null)
		{
			IntentFilter audioCacheFilter = new IntentFilter(
					"com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter
					.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter
					.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter
					.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			audioCacheFilter
					.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
			audioCacheFilter
					.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			audioCacheFilter
					.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			// Broadcasts with no categories still match these filters, but one carrying a category
			// other than DEFAULT does not.
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast14650$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, audioCacheFilter);
			}
		}
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(
					"com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			filter.addAction(
					"com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			filter.addAction(
					"com.mivorio.dev510348.app502658.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast14650$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter setRingtoneFilter = new IntentFilter(
					"com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter
					.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast14650$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter simpleStationListFilter = new IntentFilter(
					"com.mivorio.dev510348.app502658.Podcast14650."
							+ "PlaylistManager.broadcast.PLAYLIST_LOADED");
			simpleStationListFilter.addAction("com.mivorio.dev510348.app502658."
					+ "Podcast14650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			simpleStationListFilter.addAction("com.mivorio.dev510348.app502658."
					+ "Podcast14650.PlaylistManager.broadcast.PLAYLIST_SAVED");
			simpleStationListFilter.addAction("com.mivorio.dev510348.app502658."
					+ "Podcast14650.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			simpleStationListFilter.addAction("com.mivorio.dev510348.app502658."
					+ "Podcast14650.PlaylistManager.broadcast.ERROR");
			simpleStationListFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast14650$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, simpleStationListFilter);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, and cancels the cache
	 * sync task. It unbinds the audio service, clears the adapter's cache store before unbinding
	 * the cache service, and unregisters every receiver. It then drops cached views and the
	 * spinner.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (playlistExpandable && !Podcast14650_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}
		if (loadCacheTask != null)
		{
			loadCacheTask.cancel(true);
			loadCacheTask = null;
		}
		if (serviceBound || serviceBinding)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null)
		{
			adapter.setCacheStore(null);
		}
		if (cacheServiceBound || cacheServiceBinding)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// setStatusText looks trackTitleView up again; a null progressBar makes the audio receiver
		// ignore position updates until it is set.
		trackTitleView = null;
		progressBar = null;
		hideRefreshIndicator();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Sets the elapsed-time label, sharing the lazily looked-up view with the audio service
	 * receiver.
	 */
	final void setPositionText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}
}
