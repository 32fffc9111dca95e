/*
 * Runs the podcast episode list screen: it builds or loads a playlist, shows it through a list
 * adapter, and drives playback, downloads and ringtone setting through the audio, audio cache,
 * playlist manager and set-ringtone services. The services are bound and four broadcast receivers
 * registered in onStart, and all are released in onStop; the receivers call back into this
 * activity's package-private fields and methods to update the list, seek bar and title. An
 * expandable playlist is either loaded from a saved JSON file or expanded from bundled arrays,
 * with results arriving later through the playlist manager receiver. Context menu choices,
 * on-screen buttons and options menu items turn list positions into playlist indexes and send
 * action intents to the services. Track info dialog state, the list scroll position and the status
 * text are kept in the instance state bundle and in preferences so they survive recreation.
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

public class Podcast14623 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Context menu group ids: each entry's item id carries the row position, and the group id
	 * picks the action in onContextItemSelected.
	 */
	private static final int MENU_SET_RINGTONE = 1;
	private static final int MENU_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_SET_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_DETAILS = 6;
	private static final int MENU_PLAY = 15;
	private static final int MENU_STREAM = 14;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DELETE = 19;
	private static final int MENU_CANCEL = 13;

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each one and onPrepareDialog fills it.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * When false, the download entries are left out of the context menu.
	 */
	static boolean cacheEnabled = true;
	private static ResourceHelper resourceHelper = new ResourceHelper();

	/**
	 * The running cache sync, owned by startCacheLoadTask and stopCacheLoadTask; null when none
	 * runs.
	 */
	CacheLoadTask14623 cacheLoadTask = null;
	/**
	 * True while the track info dialog is up; it is saved in the bundle so a recreated dialog is
	 * refilled.
	 */
	boolean showingTrackInfo = false;
	private View trackInfoView = null;
	/**
	 * Item whose info is being looked up; while it is non-null the lookup has not finished, and it
	 * is saved in the bundle across recreation.
	 */
	AudioItem trackInfoItem = null;
	String trackInfoTitle = null;
	String trackInfoAlbum = null;
	String trackInfoArtist = null;
	String trackInfoYear = null;
	String trackInfoShoutcast = null;
	int trackInfoScrollY = 0;
	String trackInfoDescription = null;
	/**
	 * The running info lookup, cancelled in onDestroy.
	 */
	Cancellable trackLoadTask = null;

	CacheStore listAdapterListener = null;

	/**
	 * Added to each list position to get the playlist index.
	 */
	private int listOffset = 0;
	/**
	 * -1 until onCreate reads the theme id.
	 */
	int themeIndex = -1;

	/**
	 * The list being shown; it can be a different object from the audio service's playlist, so the
	 * two are compared with isSamePlaylist.
	 */
	Playlist playlist = null;
	private PlayMode streamType = PlayMode.STREAM;
	private Toast toast = null;
	SeekBar seekBar = null;
	TextView currentTimeView = null;
	boolean timeVisible = false;

	/**
	 * audioServiceBound and bindRequested together decide whether onStop must unbind;
	 * bindRequested also keeps a second bind from starting before the connection arrives.
	 */
	boolean audioServiceBound = false;
	AudioService audioService = null;
	private boolean bindRequested = false;
	private Podcast14623$AudioServiceReceiver audioReceiver = null;

	/**
	 * The same pairing for the cache service: audioCacheBinding marks a bind in progress,
	 * audioCacheConnected a live connection.
	 */
	boolean audioCacheConnected = false;
	private boolean audioCacheBinding = false;
	AudioCacheService audioCacheService = null;
	private Podcast14623$AudioCacheServiceReceiver audioCacheReceiver = null;
	private Podcast14623$SetRingtoneReceiver ringtoneReceiver = null;

	/**
	 * Per-action switches checked in onContextItemSelected before the ringtone, notification,
	 * alarm or share action runs.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Decides whether the action bar share button keeps its ShareActionProvider or is removed.
	 */
	private boolean shareMenuEnabled = false;

	private Podcast14623$PlaylistManagerReceiver playlistManagerReceiver = null;
	/**
	 * True when the bundled track list must be expanded by the playlist manager instead of built
	 * directly.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, refreshList tries to start track 0 once a playlist and service exist, then clears
	 * it.
	 */
	boolean pendingAutoPlay;
	boolean pendingRefresh = false;

	/**
	 * Created on the UI thread, so runnables posted from dialog preparation run there.
	 */
	private final Handler handler = new Handler();

	// Background image
	private ImageView backgroundImage = null;

	/**
	 * Set when the instance is retained across a configuration change and cleared in onPause.
	 */
	private boolean retainingInstance;
	private int displayRotation = -1;
	/**
	 * needRefreshAction keeps the refresh menu item; refreshInProgress records that the spinner
	 * should be shown once that item exists.
	 */
	private boolean needRefreshAction = false;
	private boolean refreshInProgress = false;
	private MenuItem refreshMenuItem = null;
	/**
	 * List scroll state saved in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private TextView trackTitleView = null;
	/**
	 * Last title or error text shown, saved across recreation.
	 */
	private String statusText = null;

	/**
	 * Each connection object is fixed for the activity's life, so onStop unbinds the same instance
	 * that was bound.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection14623(this);

	private ServiceConnection audioCacheServiceConnection = new AudioCacheServiceConnection2(this);

	private RepeatingTask blinkTask = new RepeatingTask(new BlinkRunnable14623(this));

	Runnable pendingRunnable = new PendingRunnable(this);

	/**
	 * Builds share text in the form title (album, artist, date) uri inside the listening_to
	 * string. With no title, the URI alone is used. For example, title T with no album, artist A
	 * and a date gives T (A, short date) uri; with none of album, artist or date it gives T uri. A
	 * null item yields listening_to with an empty string.
	 */
	private String getItemDescription(AudioItem item)
	{
		String temp = "";
		if (item != null)
		{
			temp = item.getTitle();
			if (temp == null || temp.length() < 1)
			{
				temp = item.getUri();
				if (temp != null && temp.length() > 0) temp = item.getUri();
				else temp = "";
			}
			else
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getDate();
				
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasDate = (date != null && date.length() > 0);
				
				if (hasAlbum || hasArtist || hasDate)
				{
					temp += " (";
					
					if (hasAlbum)
					{
						temp += album;
						if (hasArtist) temp += ", " + artist;
						if (hasDate)
						{
							// The date string is parsed and shown as a short date with an
							// abbreviated month in the device's locale.
							long releaseTime = DateParser.parse(date).getTime();
							String shortDate = DateUtils.formatDateTime(this, releaseTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
							temp += ", " + shortDate;
						}
					}
					else if (hasArtist)
					{
						temp += artist;
						if (hasDate)
						{
							long releaseTime = DateParser.parse(date).getTime();
							String shortDate = DateUtils.formatDateTime(this, releaseTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
							temp += ", " + shortDate;
						}
					}
					else if (hasDate)
					{
						long releaseTime = DateParser.parse(date).getTime();
						String shortDate = DateUtils.formatDateTime(this, releaseTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						temp += shortDate;
					}
					
					temp += ")";
				}

				if (temp.length() > 0) temp += " ";
				temp += item.getUri();
			}
		}

		return getString(R.string.listening_to, temp);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position holds an
	 * item and the item is not a live stream, and shows a toast for the first check that fails. A
	 * phone ringtone also needs a device that can make voice calls. If every check passes,
	 * SetRingtoneService gets the item, the playlist folder and the type, and its outcome comes
	 * back as a broadcast.
	 */
	private void setRingtone(int position, int ringtoneType)
	{
		boolean okToSetRing = false;
        String state = Environment.getExternalStorageState();           
 
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
    		if (playlist != null)
    		{
    			AudioItem item = null;
    			if (playlist.isValidIndex(position)) item = playlist.getItem(position);
    			if (item != null)
    			{
    				if (item.getSource().isLiveStream())
    				{
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    				}
    				else
    				{
    					okToSetRing = true;
    					
    					if (ringtoneType == RingtoneManager.TYPE_RINGTONE)
    					{
    						okToSetRing = false;
    				    	TelephonyManager teleMan = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    				    	// A null TelephonyManager counts as able to ring, so only a reported
    				    	// PHONE_TYPE_NONE blocks a ringtone.
    				    	boolean hasVoiceCallSupport = teleMan == null || teleMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    				    	if (hasVoiceCallSupport)
    				    	{
    				        	ringtoneType = RingtoneManager.TYPE_RINGTONE;
    				        	okToSetRing = true;
    				    	}
    				    	else
    				    	{
    				        	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				    	}
    					}

    					if (okToSetRing)
    					{
    						Intent setRingIntent = new Intent(this, SetRingtoneService.class);
    						setRingIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", item);
    						setRingIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    						setRingIntent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    						startService(setRingIntent);
    					}
    				}
    			}
    			else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    		}
    		else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
        {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Names the type for the toasts; any type other than ringtone, notification or alarm throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
    	switch (ringtoneType)
    	{
    	case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
    	case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
    	case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
    	default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, with maxAge in milliseconds;
	 * onCreate passes one day (86400000) or 0. The result comes back as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.action.LOAD", null, this, Podcast14623_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14623_playlist.json");
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Builds an empty template playlist with this podcast's name and settings and makes it the
	 * manager's current playlist. It then asks the manager to fill the playlist from the four
	 * bundled arrays and save it. The spinner shows until PLAYLIST_EXPANDED or an expand error
	 * arrives. If the builder returns null, a toast is shown and the list is refreshed with the
	 * existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast14623_PlaylistManager.class);
		Playlist templatePlaylist = new PlaylistBuilder(this)
			.setName("Podcast14623/podcast_playlist_502658_510348_14623")
			.setTrigger(PlaylistTrigger.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev510348.app502658.Podcast14623_Episode")
			.build();

		if (templatePlaylist != null)
		{
			// The template becomes the manager's shared current playlist before the expand request
			// is sent.
			Podcast14623_PlaylistManager.setCurrentPlaylist(templatePlaylist);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14623_track_files);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14623_track_titles);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14623_track_descriptions);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14623_track_types);
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14623_playlist.json");
			intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Takes the shuffle mode from the screen's playlist, else from the audio service, else
	 * SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			if (playlist != null) shuffleMode = playlist.getShuffleMode();
			else if (audioService != null) shuffleMode = audioService.getShuffleMode();
			else shuffleMode = ShuffleMode.SEQUENTIAL;
		}

		return shuffleMode;
	}

	/**
	 * Creates the adapter on the first call; after that it points the adapter at the current
	 * playlist and cache service. It then restores the scroll position saved by
	 * savePlaybackPosition. A pending autoplay starts track 0 when the service is stopped, or when
	 * it is paused on another playlist, and the flag is cleared whether or not it played. listView
	 * only gates the call, and scrolling uses getListView().
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast14623));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
					if (adapter != null && audioCacheService != null) adapter.setCacheStore(audioCacheService);
				}
			}
	
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listOffset = prefs.getInt("listTop", 0);
				// listIndex and listTop default to 0, so with nothing saved the list opens at the
				// top.
				getListView().setSelectionFromTop(listIndex, listOffset);
			}
			
			if (pendingAutoPlay && playlist != null && audioService != null)
			{
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) playTrack(0);
				pendingAutoPlay = false;
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE, in
	 * the preferences that onClick reads to cycle the mode. A non-empty message is shown in one
	 * reused toast, so quick taps replace the text instead of stacking toasts.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.setRepeatMode(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null)
		{
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null)
    		{
    			editor.putString("REPEAT_MODE", repeatMode.name());
    			editor.commit();
    		}
		}

		if (message != null && message.length() > 0 && message != null && message.length() > 0)
		{
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The title view is looked up once and cached; playTrack and onStop clear the cache, so the
	 * view is found again after them.
	 */
	void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	// Syncs the rows' cache states with the files and the service's playback, as the services
	// connect and the cache file loads; a running sync is replaced.
	final void startCacheLoadTask()
	{
		// Cancelling first keeps at most one sync task running.
		stopCacheLoadTask();
		cacheLoadTask = new CacheLoadTask14623(this);
		cacheLoadTask.execute();
	}

	final void stopCacheLoadTask()
	{
		if (cacheLoadTask != null)
		{
			// cancel(true) may interrupt the task's thread if it is running.
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
	}

	final void setCurrentTime(String time)
	{
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(time);
	}

	// The track info lookup has ended: its task is no longer pending.
	final void releaseInfoTask()
	{
		trackLoadTask = null;
	}

	// No item is waiting for its info any more, so a recreated screen shows the dialog instead of
	// looking the item up again.
	final void clearTrackInfoItem()
	{
		trackInfoItem = null;
	}

	// Newly found info opens at the top of the dialog.
	final void resetTrackInfoScroll()
	{
		trackInfoScrollY = 0;
	}

	// True if the item's file exists in the audio cache
	static boolean isDownloaded(Podcast14623 podcast, String uri)
	{
		// False when the cache service is not connected or the URI is null or empty; otherwise it
		// checks whether the file exists at the service's download path for that URI.
		return podcast.audioCacheService != null && uri != null && uri.length() > 0 && new File(podcast.audioCacheService.getDownloadPath(uri)).exists();
	}
	
	/**
	 * Marks position as current, hands the playlist to the audio service and sends its play action
	 * with that index, plus the cache service's saved resume position. Nothing is sent when the
	 * service is not connected or the adapter has no item at that position. If the service is not
	 * bound yet, it binds with the same intent.
	 */
	final void playTrack(int position)
	{
		if (playlist != null) playlist.setCurrentIndex(position);
		AudioItem itemToPlay = (AudioItem)getListAdapter().getItem(position);
		if (itemToPlay != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setActive(true);

			Intent intent = new Intent(audioService.getPlayAction(),
				null,
				this,
				audioService.getClass());

			intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", position);
			if (audioCacheService != null)
			{
				int seekTo = audioCacheService.getPosition(itemToPlay.getUri());
				// Only non-negative positions are passed, so with a negative value playback starts
				// without SEEK_TO.
				if (seekTo >= 0) intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
			}

			startService(intent);

			// Cleared so setTrackTitle looks the title view up again.
			trackTitleView = null;
			if (!audioServiceBound)
			{
    			bindRequested = true;
    			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Hands a newly loaded playlist to the audio service, keeping its current track
	static void applyPlaylistToService(Podcast14623 podcast, Playlist playlist)
	{
		// Does nothing without a connected service or a playlist.
		if (podcast.audioService != null && playlist != null)
		{
			Playlist servicePlaylist = podcast.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// When the service already holds this exact object, only the playback state is
				// copied. A playlist that isSamePlaylist says is another list leaves the service
				// untouched.
				if (!servicePlaylist.equals(podcast.playlist))
				{
					if (!servicePlaylist.isSamePlaylist(playlist)) return;

					int index = servicePlaylist.getCurrentIndex();
					// The service's current index is trusted only while its item is the track
					// being played; otherwise the playing item's URI is looked up in the new list.
					// For example, the service says index 3 but the playing track sits at index 5
					// in the new list, so index becomes 5.
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), podcast.audioService.getCurrentItem()))
					{
						AudioItem currentItem = podcast.audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = playlist.indexOfUri(currentItem.getUri());
							if (index == -1) index = playlist.indexOfUri(currentItem.getUri());
						}
						else index = -1;
					}

					// An index not valid in the new list, such as -1, leaves its current index
					// unchanged.
					if (playlist.isValidIndex(index)) playlist.setCurrentIndex(index);
				}
				playlist.setPlaybackState(podcast.audioService.getState());
			}
			podcast.audioService.setPlaylist(playlist);
			podcast.audioService.syncPlaylist();
		}
	}

	/**
	 * True when the service is connected and holds a playlist matching this screen's; the
	 * receivers and the prev and next buttons use it to tell this list's playback from another's.
	 */
	final boolean isCurrentPlaylistPlaying()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Makes this screen's playlist the manager's current one and asks the manager to write it to
	 * the JSON file; completion is broadcast as PLAYLIST_SAVED.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.action.SAVE", null, this, Podcast14623_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14623_playlist.json");
		
		Podcast14623_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds to the audio service with a START action unless it is already bound or a bind is
	 * pending; bindRequested stays set until onStop unbinds.
	 */
	final void startAudioService()
	{
		if (!audioServiceBound)
		{
			if (!bindRequested)
			{
				bindRequested = true;
				Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Stores the first visible row and its pixel offset, which refreshList reads back, plus the
	 * playlist state and current track. A row scrolled half out of view gives a negative top, such
	 * as -40, which setSelectionFromTop reproduces.
	 */
	private void savePlaybackPosition()
	{
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int top = itemView == null ? 0 : itemView.getTop();
		
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null)
    		{
    			editor.putInt("listIndex", firstVisiblePosition);
    			editor.putInt("listTop", top);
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
	 * Uses the now playing text and URI of an active audio service first; otherwise it describes
	 * the playlist's current item; as a last resort it uses listening_to with the activity title.
	 * Now playing text equal to the no_track string is skipped.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";
        if (audioService != null && audioService.isActive())
        {
        	String out = audioService.getNowPlayingText();
        	if (out != null && out.length() > 0 && !out.equals(getString(R.string.no_track))) shareText = getString(R.string.listening_to, out);

        	AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
            	if (shareText.length() > 0) shareText += " ";
            	shareText += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
        	shareText = getItemDescription(playlist.getCurrentItem());
        }
		
        if (shareText.length() == 0) shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * If the refresh menu item exists, the spinner shows there at once; otherwise
	 * refreshInProgress is set so onCreateOptionsMenu shows it when the menu is built.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	/**
	 * The flag is cleared too, so a later menu rebuild does not bring the spinner back.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}

	/**
	 * Handles the on-screen controls. Play sends the service's play action for the playlist's
	 * current index, or 0 without a playlist. Prev and next go through the service only when it
	 * plays this playlist; otherwise they move the playlist's current index and redraw. The repeat
	 * box cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, starting from the mode stored in preferences
	 * rather than the playlist's.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(),
						null,
						this,
						audioService.getClass());

					intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(),
						null,
						this,
						audioService.getClass());
	
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
	
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
	        	if (isCurrentPlaylistPlaying())
	        	{
					Intent intent = new Intent(audioService.getPreviousAction(),
						null,
						this,
						audioService.getClass());
	
					startService(intent);
	        	}
	        	else if (playlist != null)
	        	{
	        		playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
	        	}
	        	else
	        	{
		        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
			}
			else if (id == R.id.next)
			{
	        	if (isCurrentPlaylistPlaying())
	        	{
					Intent intent = new Intent(audioService.getNextAction(),
						null,
						this,
						audioService.getClass());
	
					startService(intent);
	        	}
	        	else if (playlist != null)
	        	{
	        		playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
	        	}
	        	else
	        	{
		        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
				{
					ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
    				String shuffleMessage = getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    				String shuffleMessage = getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// A missing key gives OFF; valueOf throws if the stored name matches no
				// RepeatMode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * Item ids carry the row position set in onCreateContextMenu, and the group id picks the
	 * action. Each known group returns true even when its checks fail; unknown groups and an id of
	 * -1 go to the superclass. Downloads and deletes call the cache service directly when it is
	 * connected, and otherwise send it an intent with the URI, so they still work before the bind
	 * completes.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		boolean handled = false;

		int itemId = item.getItemId();
		if (itemId != -1)
		{
			// Turns the row position into a playlist index.
			itemId += listOffset;

	        switch (item.getGroupId())
	        {
				case MENU_SET_RINGTONE:
					if (ringtoneEnabled) setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
					handled = true;
					break;
		        case MENU_SET_NOTIFICATION_SOUND:
		        	if (notificationEnabled) setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
		        	handled = true;
		        	break;
		        case MENU_SET_ALARM_SOUND:
		        	if (alarmEnabled) setRingtone(itemId, RingtoneManager.TYPE_ALARM);
		        	handled = true;
		        	break;
		        case MENU_SHARE:
			        if (shareEnabled)
			        {
			        	AudioItem selectedItem = null;
			        	if (playlist != null)
			        	{
			        		selectedItem = playlist.getItem(itemId);
			        		if (selectedItem != null)
			        		{
			        			String shareText = getItemDescription(selectedItem);
			        	        if (shareText.length() == 0) shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));

			        	        Intent intent = new Intent(Intent.ACTION_SEND);
			        	        intent.setType("text/plain");
			        	        intent.putExtra(Intent.EXTRA_TEXT, shareText);
			        	        startActivity(intent);
			        		}
			        		else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			        	}
			        	else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			        }
		        	handled = true;
			        break;
		        case MENU_TRACK_DETAILS:
		        	if (playlist != null)
		        	{
		        		AudioItem selectedItem = playlist.getItem(itemId);
		        		if (selectedItem != null)
		        		{
		        			selectedItem.getSource().isLiveStream();
		        			
		        			trackInfoItem = selectedItem;
		        			// Preparing the progress dialog starts the lookup for trackInfoItem,
		        			// so the item is set before showDialog.
		        			showDialog(DIALOG_GETTING_TRACK_INFO);
		        		}
		        	}
		        	handled = true;
		        	break;
		        case MENU_STREAM:
		        	// Stream and play run the same code path.
		        	playTrack(itemId);
		        	handled = true;
		        	break;
		        case MENU_PLAY:
		        	playTrack(itemId);
		        	handled = true;
		        	break;
		        case MENU_PAUSE:
		        	// Pause and stop act only on the row that is the current track of the
		        	// service's playlist.
		        	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
		        	{
			        	audioService.syncPlaylist();
			        	audioService.setActive(true);
			        	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			        	startService(intent);
		        	}
		        	handled = true;
		        	break;
		        case MENU_STOP:
		        	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
		        	{
			        	audioService.syncPlaylist();
			        	audioService.setActive(true);
			        	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        	startService(intent);
		        	}
		        	handled = true;
		        	break;
		        // For the playing track, rewind seeks to 0 and also clears the saved position; for
		        // any other row it only clears the saved position, which needs the cache service.
		        case MENU_REWIND:
		        	if (audioService != null && playlist != null)
		        	{
		        		boolean ok = false;
		        		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
		        		{
				        	audioService.syncPlaylist();
				        	audioService.setActive(true);
				        	audioService.seekTo(0);
				        	if (audioCacheService != null) audioCacheService.setPosition(playlist.getUri(itemId), 0);
		        			ok = true;
		        		}
		        		else if (audioCacheService != null)
		        		{
		        			audioCacheService.setPosition(playlist.getUri(itemId), 0);
		        			ok = true;
		        		}

		        		if (ok)
		        		{
		        			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        			if (adapter != null) adapter.notifyDataSetChanged();
		        		}
		        	}
		        	handled = true;
		        	break;
		        case MENU_DOWNLOAD_AND_PLAY:
		        	if (playlist != null)
		        	{
		        		AudioItem selectedItem = playlist.getItem(itemId);
		        		if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream())
		        		{
			        		if (audioCacheService != null)
			        		{
			        			audioCacheService.startDownload(selectedItem.getUri(), false, true);
			        		}
			        		else
			        		{
		        				// Without a connection the request goes out as an intent; with
		        				// AUTOPLAY true, the cache receiver starts playback on the
		        				// DOWNLOADED broadcast.
		        				Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD",
		        					null,
		        					getApplicationContext(),
		        					AudioCacheService.class);
				        		
				        		intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", selectedItem.getUri());
				        		intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
	
		        				startService(intent);
			        		}
		        		}
		        	}
		        	handled = true;
		        	break;
		        case MENU_DOWNLOAD:
		        	if (playlist != null)
		        	{
		        		AudioItem selectedItem = playlist.getItem(itemId);
		        		if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream())
		        		{
			        		if (audioCacheService != null)
			        		{
			        			audioCacheService.startDownload(selectedItem.getUri(), false, false);
			        		}
			        		else
			        		{
		        				Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD",
		        					null,
		        					getApplicationContext(),
		        					AudioCacheService.class);
				        		
				        		intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", selectedItem.getUri());
				        		intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
	
		        				startService(intent);
			        		}
		        		}
		        	}
		        	handled = true;
		        	break;
		        case MENU_CANCEL:
		        	if (playlist != null && audioCacheService != null)
		        	{
		        		AudioItem selectedItem = playlist.getItem(itemId);
		        		if (selectedItem != null)
		        		{
	        				audioCacheService.cancelDownload(selectedItem.getUri());
		        		}
		        	}
		        	handled = true;
		        	break;
		        case MENU_DELETE:
		        	if (playlist != null)
		        	{
		        		AudioItem selectedItem = playlist.getItem(itemId);
		        		if (selectedItem != null)
		        		{
			        		if (audioCacheService != null)
			        		{
			        			audioCacheService.deleteFromCache(selectedItem.getUri());
			        		}
			        		else
			        		{
		        				Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE",
		        					null,
		        					getApplicationContext(),
		        					AudioCacheService.class);
				        		
				        		intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", selectedItem.getUri());
	
		        				startService(intent);
			        		}
		        		}
		        	}
		        	handled = true;
		        	break;
		        default:
		        	return super.onContextItemSelected(item);
	        }
		}
		else
		{
			return super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Restores dialog and refresh state from the bundle. It then either starts loading the
	 * expandable playlist or builds a fixed one from the bundled arrays and shows it at once. If
	 * the manager is already loading, it waits for the manager's broadcast and shows the spinner
	 * only while an expand is running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        if (themeIndex == -1) themeIndex = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
        	ActionBarHelper.setupActionBar(actionBar, false, resourceHelper.getResourceId(this, "button_grid"));
        	ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        // Set background
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14623_background_image);
		
		// Restore track info dialog if available
		boolean gettingInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// gettingInfo records that an info lookup was still pending when the screen was saved.
			if ((trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo")) != null) gettingInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingAutoPlay = false;
		if (!Podcast14623_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14623_track_types, R.array.Podcast14623_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// The saved playlist may be up to one day (86400000 ms) old normally; 0 is passed
				// when a track info dialog is being restored.
				loadPlaylist(!showingTrackInfo && !gettingInfo ? 86400000L : 0L);
			}
			else
			{
				// A playlist that needs no expanding is built in full on the spot, so no manager
				// broadcast is awaited.
				playlist = new PlaylistBuilder(this)
					.setName("Podcast14623/podcast_playlist_502658_510348_14623")
					.setTracks(this, R.array.Podcast14623_track_files, R.array.Podcast14623_track_titles, R.array.Podcast14623_track_descriptions, R.array.Podcast14623_track_types)
					.setTrigger(PlaylistTrigger.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev510348.app502658.Podcast14623_Episode")
					.build();
				
				refreshList(listView);
			}
		}
		else
		{
			// After recreation, the bundle already supplied playlistExpandable and
			// needRefreshAction, so they are computed only on a fresh start.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast14623_track_types, R.array.Podcast14623_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Podcast14623_PlaylistManager.isExpanding(this)) showRefreshProgress();
		}

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.setupLayout(this, contentLayout);
        
        LifecycleHelper.onCreate(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) displayRotation = display.getRotation();
	}

	/**
	 * Builds the row's menu from its cache and playback state. Downloadable, non-live items not
	 * pinned in the cache get download, cancel, stream, pause, stop and rewind entries as their
	 * state allows. Pinned or other items get play, pause, stop, rewind and, if pinned, delete.
	 * Each entry's item id is the row position, and without a cache service connection only share
	 * is offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

        // Find which menu item has been selected
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int itemId = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(itemId))
	    {
	        AudioItem item = playlist.getItem(itemId);
	        if (item != null) menu.setHeaderTitle(item.getTitle());
	        else menu.setHeaderTitle(R.string.audio_context_menu_title);

	        if (audioCacheService != null)
	        {
	        	if (item != null && item.isDownloadable() && !item.getSource().isLiveStream() && !audioCacheService.isPinned(item.getUri()))
	        	{
	        		// Show download options
	        		if (cacheEnabled)
	        		{
	        			boolean showDownload = false;
	        			String url = item.getUri();
	        			if (audioCacheService != null)
	        			{
	        				CacheState state = audioCacheService.getItemState(url);
	        				// Download is offered unless the item is queued, downloading,
	        				// downloaded or playing; a STREAMING item gets download but not
	        				// download-and-play.
	        				showDownload = state != CacheState.QUEUED &&
	        					state != CacheState.DOWNLOADING &&
	        					state != CacheState.DOWNLOADED &&
	        					state != CacheState.PLAYING;
	        			}
		        		
	        			if (showDownload)
	        			{
			        		if (audioCacheService.getItemState(item.getUri()) != CacheState.STREAMING)
			        		{
	        					menu.add(MENU_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
			        		}
		        			menu.add(MENU_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
	        			}
	        		}
	        		
	        		// Show cancel option
        			String url = item.getUri();
        			boolean showCancel = false;
        			if (audioCacheService != null) showCancel = audioCacheService.getItemState(url) == CacheState.DOWNLOADING;
	        		if (showCancel)
	        		{
	        			menu.add(MENU_CANCEL, info.position, 0, R.string.audio_context_menu_cancel_download);
	        		}

	        		// Show stream option
		        	boolean showStream = false;
		        	String streamUrl = item.getUri();
		        	if (audioCacheService != null)
		        	{
		        		CacheState state = audioCacheService.getItemState(streamUrl);
		        		// Stream is hidden while the item is streaming, downloading, downloaded or
		        		// playing.
		        		showStream = state != CacheState.STREAMING &&
		        			state != CacheState.DOWNLOADING &&
		        			state != CacheState.DOWNLOADED &&
		        			state != CacheState.PLAYING;
		        	}
	        		if (showStream)
	        		{
	        			menu.add(MENU_STREAM, info.position, 0, R.string.audio_context_menu_stream);
	        		}

		        	boolean isCurrentPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId));
		        	if (isCurrentPlaylist && audioService.isPlaying())
		        	{
		        		menu.add(MENU_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
		        	}
	        		if (isCurrentPlaylist && (audioService.isPlaying() || audioService.isPaused()))
	        		{
	        			menu.add(MENU_STOP, info.position, 0, R.string.audio_context_menu_stop);
	        			// Rewind appears only when there is a position past 0: the service's
	        			// position for the playing track, or the cache's saved position otherwise.
	        			if (audioService != null && audioService.getPosition() > 0)
	        			{
	        				menu.add(MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
	        			}
	        		}
	        		else
	        		{
	        			if (audioCacheService.getPosition(item.getUri()) > 0)
	        			{
	        				menu.add(MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
	        			}
	        		}
	        	}
	        	else
	        	{
		        	boolean isCurrentPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId));
		        	PlaybackState playbackState = playlist.getState();
		        	// Play is shown unless this row is the current track and the playlist is
		        	// Playing.
		        	if (!isCurrentPlaylist || playbackState != PlaybackState.Playing) menu.add(MENU_PLAY, info.position, 0, R.string.audio_context_menu_play);
		        	if (isCurrentPlaylist)
		        	{
		        		if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing)
		        		{
		        			menu.add(MENU_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
		        		}
		        		if (playbackState != PlaybackState.Stopped)
		        		{
		        			menu.add(MENU_STOP, info.position, 0, R.string.audio_context_menu_stop);
		        		}
	        			if (audioService != null && audioService.getPosition() > 0)
	        			{
	        				menu.add(MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
	        			}
		        	}
	        		else
	        		{
	        			if (audioCacheService.getPosition(item.getUri()) > 0)
	        			{
	        				menu.add(MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
	        			}
	        		}
	
	        		if (item != null && audioCacheService.isPinned(item.getUri()))
	        			menu.add(MENU_DELETE, info.position, 0, R.string.audio_context_menu_delete);
	        	}
	        }

	        if (shareEnabled)
	        {
	        	menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
	        }
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch(id)
		{
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
	    	break;
		case DIALOG_TRACK_INFO:
	    	LayoutInflater factory = LayoutInflater.from(this);
	    	// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
	    	// fields and scroll view.
	    	trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	    	dialog = new AlertDialog.Builder(this)
	    		.setTitle(R.string.track_info_dialog_title)
	    		.setView(trackInfoView)
	    		.setPositiveButton(android.R.string.ok, new TrackInfoOkListener14623(this))
		        .setOnCancelListener(new TrackInfoCancelListener14623(this))
	    		.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener14623(this));

			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Removes the share and refresh items when they are not enabled. refreshMenuItem is kept so
	 * showRefreshProgress can put the spinner on it, and a refresh that started before the menu
	 * existed shows its spinner now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // Get the ShareActionProvider set up for this menu item
        if (shareMenuEnabled)
        {
        	com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null)
        	{
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
        	}
        }
        else
        {
        	// Not enabled so remove the actionbar button
        	menu.removeItem(R.id.share);
        }
		
		ActionBarHelper.addCommonMenuItems(inflater, menu, true);

		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

    	return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info lookup, drops the service reference and releases the background
	 * image's drawables.
	 */
	@Override
	protected void onDestroy() 
	{
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService localService = audioService;
		if (trackLoadTask != null)
		{
			trackLoadTask.cancel(true);
			trackLoadTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);		
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped index after making this playlist the manager's
	 * current one; CLEAR_TOP removes any activities above an existing episode screen in the task.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) 
	{
		int targetIdx = position + listOffset;
		if (targetIdx >= 0)
		{
			Intent intent = new Intent(this, Podcast14623_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", targetIdx);
			Podcast14623_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleHelper.launch(this, new StartActivityTask(this, intent));
		}
		
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * Items not marked processed fall through to ActionBarHelper and then to the superclass.
	 * Repeat items need a playlist. Go to current track needs the service to hold this playlist
	 * with a current index. Refresh saves the scroll position first, because refreshList restores
	 * it after the expand.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean processed = false;

		switch(item.getItemId())
		{
		case R.id.stop:
        	if (audioService != null)
        	{
				Intent intent = new Intent(audioService.getStopAction(),
					null,
					this,
					audioService.getClass());

				startService(intent);
        	}
        	processed = true;
        	break;
		case R.id.share:
	        startActivity(createShareIntent());
        	processed = true;
        	break;
		case R.id.preferences:
			// Launch Preference activity
	        Intent i = new Intent(this, PodcastPreferences.class);
	        startActivity(i);
        	processed = true;
        	break;
		case R.id.shuffle_mode_on:
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			break;
		case R.id.shuffle_mode_off:
			shuffleMode = ShuffleMode.SEQUENTIAL;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
	        	processed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	processed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	processed = true;
			}
			break;
		case R.id.goto_current_track:
        	if (playlist == null || audioService == null)
        	{
        	   	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	}
        	else
        	{
	        	boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	        	int index = playlist.getCurrentIndex();
	        	if (!isCurrentPlaylist || index == -1)
	        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	else
	        	{
					Intent intent = new Intent(this, Podcast14623_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", index);
					Podcast14623_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
	        	}
        	}
        	processed = true;
        	break;
		case R.id.refresh:
	    	savePlaybackPosition();
	    	expandPlaylist();
	    	processed = true;
	    	break;
		default:
			break;
		}
		
		return processed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll position is saved on every pause so refreshList can put the list back.
	 */
	@Override 
	protected void onPause()
	{
		LifecycleHelper.onPause(this);

		super.onPause();
		savePlaybackPosition();
    	retainingInstance = false;
	}

	/**
	 * For the info dialog, fills each field and hides the heading, divider and text of any empty
	 * value. For the progress dialog, starts a lookup for trackInfoItem: stream info for live
	 * streams, metadata from the asset file for assets, or the audio file loader for other URIs.
	 * With no item, it posts a no-track runnable.
	 */
	@Override 
	protected void onPrepareDialog (int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (header != null) header.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the saved offset is applied after the text is laid out,
							// when the scroll view has content to scroll.
							scrollView.post(new ScrollRestoreRunnable14623(this, scrollView));
						}
					}
				}
				else
				{
					if (header != null) header.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			if (trackInfoItem != null)
			{
				AudioItem item = trackInfoItem;
				if (item.getSource().isLiveStream())
				{
					trackInfoItem = item;
					DownloadCallback14623 downloadCallback = new DownloadCallback14623(this, item);
					
					StreamInfoTask task = new StreamInfoTask(downloadCallback);
					trackLoadTask = task;
					task.execute(item.getUri());
				}
				else
				{
					trackInfoItem = item;
					TrackInfoCallback14623 infoCallback = new TrackInfoCallback14623(this, item);

					if (item.isAsset())
					{
						MetadataTask task = new MetadataTask(infoCallback);
						trackLoadTask = task;
						try
						{
							String filename = item.getUri();
							String path = playlist.getFolder();
							// A null or empty folder means the asset path is the file name alone;
							// otherwise it is folder/filename, so audio and ep1.mp3 give
							// audio/ep1.mp3.
							String requiredFile = path == null || "".equals(path) ? filename : path + "/" + filename;
							task.execute(getAssets().openFd(requiredFile));
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
							// On an I/O error the pending state is cleared before the runnable for
							// the item is posted to the UI thread.
							trackLoadTask = null;
							trackInfoItem = null;
							// Run on the GUI thread
							if (handler != null) handler.post(new ShowTrackInfoRunnable(this, item));
						}
					}
					else
					{
						AudioFileLoadTask task = new AudioFileLoadTask(infoCallback);
						trackLoadTask = task;
						task.execute(item.getUri());
					}					
				}
			}
			else
			{
				if (handler != null) handler.post(new ShowNoTrackRunnable(this));
			}
		}
	}

	/**
	 * Shows go to current track only when the service holds this playlist and it has a current
	 * index, the same test onOptionsItemSelected makes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
        	if (playlist == null || audioService == null)
        	{
        		item.setVisible(false);
        	}
        	else
        	{
	        	boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	        	int index = playlist.getCurrentIndex();
	        	if (!isCurrentPlaylist || index == -1) item.setVisible(false);
	        	else item.setVisible(true);
        	}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On returning to an expandable playlist, an EXPANDED status starts a fresh expand and a SAVED
	 * one reloads the file with the one-day limit.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Podcast14623_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");		
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true; 
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The list state is also kept in listState. The info dialog's scroll offset is read from its
	 * scroll view only while the dialog shows; otherwise the last stored value is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (trackInfoItem != null) savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem); 
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo); 
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}  

	/**
	 * Binds both services and registers the four receivers. Each step is guarded, so an onStart
	 * without a matching onStop does not bind or register twice. The receivers live only until
	 * onStop.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

		streamType = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();
		
		if (!audioCacheConnected)
		{
			if (!audioCacheBinding)
			{
				audioCacheBinding = true;
				Intent audioCacheIntent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, this, AudioCacheService.class);
				bindService(audioCacheIntent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (audioCacheReceiver == null)
		{
			IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
			audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
			audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
			audioCacheFilter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
			// Broadcasts that carry CATEGORY_DEFAULT still match because every filter lists it.
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioCacheReceiver = new Podcast14623$AudioCacheServiceReceiver(this);
	        if (audioCacheReceiver != null) registerReceiver(audioCacheReceiver, audioCacheFilter);
		}

		if (audioReceiver == null)
		{
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioReceiver = new Podcast14623$AudioServiceReceiver(this);
	        if (audioReceiver != null) registerReceiver(audioReceiver, audioFilter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast14623$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, ringtoneFilter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev510348.app502658.Podcast14623.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast14623$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, playlistFilter);
		}
	};
	
	/**
	 * Saves an expandable playlist unless a save is already running, stops the cache sync, and
	 * unbinds both services if they are bound or binding. It also detaches the adapter from the
	 * cache service and unregisters every receiver. Cached views are dropped and the spinner
	 * cleared, so onStart starts from a clean state.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Podcast14623_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

		stopCacheLoadTask();

		if (audioServiceBound || bindRequested)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindRequested = false;
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		// The adapter stops reading cache states from a service that is being unbound.
		if (adapter != null) adapter.setCacheStore(null);

		if (audioCacheConnected || audioCacheBinding)
		{
			unbindService(audioCacheServiceConnection);
			audioCacheConnected = false;
			audioCacheBinding = false;
		}

		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	};

	@Override
	protected void onUserLeaveHint()
	{
		AudioService localService = audioService;
	};
}
