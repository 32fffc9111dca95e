/*
 * Activity that lists a podcast's episodes and drives their playback, offline caching and sharing.
 * Its playlist is either built directly from resource arrays or, when expandable, loaded from a
 * saved JSON copy or expanded by the playlist manager service, whose results arrive as broadcasts
 * handled by the receiver classes that write back into this activity's package-visible fields. It
 * binds to the audio service and the audio cache service in onStart and unbinds in onStop,
 * registering and unregistering its four receivers in the same pair, so the service fields can be
 * null at almost any time and most paths check them. Playback commands go to the audio service as
 * intents, while the list rows, context menu and options menu read playlist and cache state to
 * decide what to offer.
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

public class Podcast14630 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once from ActionBarHelper.
	 */
	int themeId = -1;
	
	private static ResourceHelper styleHelper = new ResourceHelper();
	
	/**
	 * Static, so shared by every instance; it gates the download entries of the context menu.
	 */
	static boolean downloadEnabled = true;
	
	// The playlist shown by this activity.
	Playlist playlist;
	
	// streaming or local playback?
	private PlayMode playerType = PlayMode.STREAM;
	
	/**
	 * One toast reused by setRepeatMode so repeated taps replace its text instead of queueing new
	 * toasts.
	 */
	private Toast toast = null;
	
	/**
	 * Bound audio service; null before the connection supplies it and after onDestroy, and the
	 * receivers read it directly.
	 */
	AudioService audioService;
	/**
	 * serviceBound and serviceBinding together keep startAudioService and playTrackAt from binding
	 * twice and tell onStop whether to unbind.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * Bound cache service, also given to the list adapter as its cache store; audioCacheBound and
	 * audioCacheBinding follow the same rules as the audio service flags.
	 */
	AudioCacheService audioCacheService;
	boolean audioCacheBound = false;
	private boolean audioCacheBinding = false;
		
	/**
	 * The ringtone, notification and alarm context actions only run when their flag is true;
	 * shareEnabled also decides whether the share entry is added.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item from the action bar.
	 */
	private boolean shareMenuEnabled = false;
	
	private boolean retainingConfig;
	private boolean playlistIsExpandable;
	/**
	 * needRefreshAction keeps or removes the refresh item; progressVisible remembers a spinner
	 * requested before that item existed so onCreateOptionsMenu can show it.
	 */
	private boolean needRefreshAction;
	private boolean progressVisible;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * List scroll state saved by onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to each list position to get a playlist index; it is private and never assigned here,
	 * so it stays 0 and positions equal indexes.
	 */
	private int listOffset; // offset into the original playlist
	
	SeekBar seekBar;
	
	boolean blinkVisible = false;
	
	private final Handler handler = new Handler();
	
	/**
	 * Looked up on first use by the service receiver and by setCurrentTime.
	 */
	TextView timeCurrentView;

	/**
	 * State of the track-info dialog (id 2): all of these values go into the saved-state bundle
	 * and come back in onCreate so the dialog can be rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView; 
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	int trackInfoScrollY;
	AudioItem trackInfoItem; // the audio item we are getting metadata for
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Running metadata task for dialog 3; onDestroy cancels it.
	 */
	Cancellable trackInfoTask;
	
	private TextView trackTitleView;
	/**
	 * Kept so the title text can be written to the saved state and shown again after recreation.
	 */
	private String statusText;
	
	private int rotation = -1;
	private ImageView backgroundImage;
	
	private Podcast14630$AudioServiceReceiver audioServiceReceiver;
	private Podcast14630$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast14630$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast14630$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * At most one cache sync task is kept: startCacheSync cancels the previous one and onStop
	 * cancels the last.
	 */
	EpisodeCacheSyncTask cacheLoadTask;
	private RepeatingTask blinkTask = new RepeatingTask(new ListBlinkRunnable(this));
	/**
	 * Cleared in onCreate and consumed once by refreshListAdapter.
	 */
	boolean pendingPlaybackSync;
	Runnable pendingRunnable = new ListProgressRunnable(this);	

	CacheStore adapterListener;
	
	/**
	 * Builds the share text for an item: the title, then in parentheses whichever of album, artist
	 * and formatted publication date are non-empty, then the URI, all wrapped in the listening_to
	 * string. For example title "Ep 1" with album "Show" and no artist or date gives "Ep 1 (Show)
	 * " followed by the URI. Without a title only the URI is used, and with no item or no URI the
	 * string gets an empty label.
	 */
	private String buildTrackLabel(AudioItem audioItem) {		
		String trackLabel = "";
				
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {				
				// Despite their names, date holds the album and time holds the artist.
				String date = audioItem.getAlbum();
				String time = audioItem.getArtist();
				String pubDate = audioItem.getDate();					
				boolean hasDate = (date != null) && (date.length() > 0);
				boolean hasTime = (time != null) && (time.length() > 0);
				boolean hasPubDate = (pubDate != null) && (pubDate.length() > 0);
				if (hasDate || hasTime || hasPubDate) {
					String timeAndDate = title + " (";
					if (hasDate) {
						timeAndDate += date;
						if (hasTime) {
							timeAndDate += ", " + time;
						}
						if (hasPubDate) {
							// The publication date is parsed and shown as an abbreviated date
							// only, without the time of day.
							timeAndDate += ", " + DateUtils.formatDateTime(this, 
									                                       DateParser.parse(pubDate).getTime(), 
									                                       DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasTime) {
						timeAndDate += time;
						if (hasPubDate) {
							timeAndDate += ", " + DateUtils.formatDateTime(this, 
									                                       DateParser.parse(pubDate).getTime(), 
									                                       DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasPubDate) {
						timeAndDate += DateUtils.formatDateTime(this, 
                                                                DateParser.parse(pubDate).getTime(), 
                                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title = timeAndDate + ")";
				}
				// title is non-empty here, so a single space separates it from the URI.
				if (title.length() > 0) {
					title += " ";
				}
				trackLabel = title + audioItem.getUri();
			}
			else {
				String track = audioItem.getUri();
				if ((track != null) && (track.length() > 0)) {
					trackLabel = audioItem.getUri();
				}
			}
		}
		
		String result = getString (R.string.listening_to, trackLabel);
		return result;
	}
	
	/**
	 * Asks the ringtone service to set the playlist item at position as a ringtone, notification
	 * or alarm sound. Checks run in this order: external storage mounted, playlist present, item
	 * found, not a live stream, and for the ringtone type a phone radio; each refusal is a long
	 * toast, most of them naming the sound type. The service's outcome is broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem audioItem = null;
			if (playlist != null) {				
				// An out-of-range position leaves audioItem null, which is reported as a selection
				// error instead of throwing.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						// Ringtone to live streams not supported.
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();				
					}
					else {
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// Taken as true when no telephony manager is available, so only a device
						// reporting PHONE_TYPE_NONE is refused.
						boolean onCellularNetwork = true;
						if (telephonyManager != null) {
							onCellularNetwork = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}

						// Notification and alarm sounds are allowed without a phone radio; only
						// the ringtone type is refused.
						if (!onCellularNetwork && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							// Cannot set ringtone from wifi.
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent svc = new Intent(this, SetRingtoneService.class);
							svc.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", audioItem);
							svc.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							svc.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(svc);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// Cannot set ringtone, no external storage.
			String message = getString (R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
	 * its MAX_AGE_MILLISECS extra. onCreate passes one day or 0, and onRestart one day. The reply
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the playlist manager receiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent svc = new Intent("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.action.LOAD",
        	                    null, 
        	                    this, 
        	                    Podcast14630_PlaylistManager.class);	
		svc.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14630_playlist.json");
		svc.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(svc);		
	}
	
	/**
	 * Shows the current playlist in the list: the first call creates the adapter with the playlist
	 * and cache service, later calls point the existing adapter at the new playlist and cache
	 * service. It then restores the scroll position saved by savePlaybackState. A null listView
	 * makes it do nothing.
	 */
	void refreshListAdapter(ListView listView) {
		PlaylistAdapter adapter;
		
		if (listView != null) {
			adapter = (PlaylistAdapter)getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, 
						                      playlist, 
						                      audioCacheService, 
						                      R.layout.podcast_list_row_podcast14630);
				if (adapter != null) {
					setListAdapter(adapter);
				}
			}
			else {
				adapter = ((PlaylistAdapter)getListAdapter());
				if (adapter != null) {					
					adapter.setPlaylist(playlist);
					// A null cache service leaves the adapter's previous store in place; onStop
					// clears the store itself.
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}

			final SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// The defaults of 0 put the first row at the top when nothing was saved yet.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
			
				getListView().setSelectionFromTop(index, top);
			}
			
			// pendingPlaybackSync is used once: it is cleared whether or not a track is started.
			if (pendingPlaybackSync && (playlist != null) && (audioService != null)) {
				boolean matchesPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				
				boolean foundTrack;
				
				// foundTrack is true while the service is preparing, or while it is paused on a
				// different playlist; in those cases playback of this playlist starts at its first
				// track. Paused on this playlist, playing or stopped leaves playback alone.
				if (audioService.isPreparing()) {
					foundTrack = true;
				}
				else if (audioService.isPaused()) {
					if (matchesPlaylist) {
						foundTrack = false;
					}
					else {
						foundTrack = true;
					}
				}
				else {
					foundTrack = false;
				}
					
				if (foundTrack) {
					playTrackAt(0);
				}		
				pendingPlaybackSync = false;
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist, whichever exist, stores its name
	 * under REPEAT_MODE in a shared preferences file, and shows message as a short toast when it
	 * is non-empty. The options menu passes null to skip the toast; the repeat button passes a
	 * text.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor prefsEditor = settings.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				// commit writes the preferences synchronously before returning.
				prefsEditor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			if ((message != null) && (message.length() > 0)) {
				// Created once with empty text and reused, so each call replaces the previous
				// message.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Stores the text so onSaveInstanceState can keep it, and shows it in the track title view,
	 * looking that view up only when the cached reference is null. playTrackAt and onStop clear
	 * the reference; a missing view still keeps the text.
	 */
	void setStatusText(String text) {
		statusText = text;				
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Starts playback of the item at index: marks it current in the playlist, gives the service
	 * this playlist, and sends the service's play action with the track index and, when the cache
	 * service has one, the saved position to resume from. Without a bound service nothing is sent,
	 * though the playlist's current index still changes.
	 */
	final void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// Needs an installed list adapter and an index inside it, since the item is read from the
		// adapter rather than the playlist.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if ((audioItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setActive(true);
						
			Intent svc = new Intent(audioService.getPlayAction(),
			                        null, 
                                    this, 
                                    audioService.getClass());
			svc.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", index);

			if (audioCacheService != null) {
				int offset = audioCacheService.getPosition(audioItem.getUri());
				// A negative position means none is saved, so no SEEK_TO extra is added.
				if (offset >= 0) {
					svc.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", offset);
				}
			}			
                                                                    
			startService(svc);
			// Forces setStatusText to look the title view up again.
			trackTitleView = null;
			
    		// Binds with the play intent and marks the bind as pending so startAudioService will
    		// not bind a second time.
    		if (!serviceBound) {
    			serviceBinding = true;
    			bindService(svc, audioServiceConnection, BIND_AUTO_CREATE);
    		}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for the toasts in setRingtone; any other
	 * value throws IllegalArgumentException, so callers must pass one of the three types.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String result;
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return result;
	}
	
	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays of files, titles,
	 * descriptions and types and to save it to the JSON file afterwards, then shows the refresh
	 * spinner until PLAYLIST_EXPANDED or an expansion error arrives. An empty playlist with this
	 * activity's name, shuffle mode and detail activity is stored first as the manager's current
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent svc = new Intent("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.action.EXPAND",
                                null, 
                                getApplicationContext(), 
                                Podcast14630_PlaylistManager.class);
		
        Playlist tmpPlaylist = new PlaylistBuilder(this)
	                                .setName("Podcast14630/podcast_playlist_502658_510348_14630")
             .setTrigger(PlaylistTrigger.MANUAL)
	         .setShuffleMode(getShuffleMode())
             .setRepeatMode(RepeatMode.OFF)
	         .setDetailActivity(Podcast14630_Episode.class.getName())
             .build();
        
        if (tmpPlaylist != null) {
			// Stored before the request is sent; the receiver later reads the manager's current
			// playlist with getCurrentPlaylist.
			Podcast14630_PlaylistManager.setCurrentPlaylist(tmpPlaylist);
			
			svc.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14630_track_files);
			svc.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14630_track_titles);
			svc.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14630_track_descriptions);
			svc.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14630_track_types);
			svc.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14630_playlist.json");
			svc.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(svc);
			showRefreshProgress();
        }	
        else {
        	// When no playlist could be built, the list falls back to the playlist the activity
        	// already has.
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshListAdapter(getListView());
        }
	}

	/**
	 * Supplies the shuffle mode given to playlists built in onCreate and expandPlaylist and to
	 * playlists the receiver loads, and read by the shuffle toggle in onClick.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode result = ShuffleMode.SEQUENTIAL;
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				result = audioService.getShuffleMode();
			}
			else {
				result = ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}
	
	/**
	 * Saves the list's scroll position, as the first visible row and the pixel offset of its top,
	 * to the activity's private preferences for refreshListAdapter to restore, plus the playlist's
	 * playback state name and current index when there is a playlist. Runs from onPause and before
	 * a refresh.
	 */
	private void savePlaybackState() {
		int topItemIndex = getListView().getFirstVisiblePosition();
		View topItemView = getListView().getChildAt(0);
		// With no rows laid out the offset is taken as 0.
		int topItemPadding = (topItemView == null) ? 0 : topItemView.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", topItemIndex);
				prefsEditor.putInt("listTop", topItemPadding);
				
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				prefsEditor.commit();
			}
		}
	}
	
 	/**
 	 * True only when the service and the playlist both exist and the service holds the same
 	 * playlist according to isSamePlaylist; it does not check whether audio is actually playing.
 	 */
 	final boolean isCurrentPlaylistPlaying() {
		boolean result;
		
		result = (audioService != null)
				 && (playlist != null)
				 && playlist.isSamePlaylist(audioService.getPlaylist());

		return result;				
	}
	
	/**
	 * Builds the plain-text share intent. With an active service it uses the now-playing text in
	 * the listening_to string, unless that text is the no_track placeholder, followed by the
	 * current item's URI. Otherwise it uses buildTrackLabel for the playlist's current item. If
	 * both give nothing, the text says the user is listening to the activity's title.
	 */
	private Intent createShareIntent() {
		String message = "";
		if ((audioService != null) && 
		    (audioService.isActive())) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0) && 
				!trackTitle.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (message.length() > 0) {
					message += " ";
				}
				message += audioItem.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			message = buildTrackLabel(playlist.getCurrentItem());			
		}				
		
		if (message.length() == 0) {
			String appName = ActionBarHelper.getActivityTitle(this, themeId);
			message = getString(R.string.listening_to, appName);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}
	
	/**
	 * Puts an indeterminate progress view in the refresh item when the menu exists; otherwise sets
	 * progressVisible so onCreateOptionsMenu can show the spinner once the item is created. The
	 * flag is cleared after showing so the spinner is not replayed.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		}
		else {
			progressVisible = true;
		}
	}

	/**
	 * Removes the spinner and also drops any pending request, so a spinner asked for before the
	 * menu existed never appears.
	 */
	final void hideRefreshProgress() {		
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}
	
	/**
	 * Replaces any running cache sync task with a new one, cancelling the old one with
	 * cancel(true). The cache receiver calls it when the cache service reports that this
	 * activity's cache file was loaded.
	 */
	void startCacheSync() {
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
		}
		cacheLoadTask = new EpisodeCacheSyncTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	// True when the cached copy of the given track exists on disk.
	boolean isFileCached(String uri) {
		// getDownloadPath is only reached after the null and empty checks, so an unbound service
		// or empty URI gives false without touching the file system.
		return (audioCacheService != null)
				&& (uri != null)
				&& (uri.length() > 0)
				&& new File(audioCacheService.getDownloadPath(uri)).exists();
	}

	// Hands the new playlist to the audio service, keeping the track it is playing selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			// A service with no playlist just takes the new one unchanged.
			if (currentPlaylist != null) {
				// Called before the equals and isSamePlaylist comparisons below.
				
				if (!currentPlaylist.equals(playlist)) {
					// A service working on an unrelated playlist is left untouched: the method
					// returns before setPlaylist.
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					int trackIndex = currentPlaylist.getCurrentIndex();
					// The service's own index is trusted only if it points at the item the service
					// is playing; otherwise the playing item is looked up in the new playlist by
					// URI, giving -1 when it is absent or nothing is playing.
					if ((trackIndex == -1) || 
					    !AudioItem.isSameTrack(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							if (trackIndex == -1) {
								// Not able to match by attributes, try by URI.
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					
					// An index of -1 or one out of range keeps the new playlist's own current
					// index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				
				// The service's repeat mode replaces whatever the caller set on the new playlist.
				newPlaylist.setRepeatMode(audioService.getRepeatMode());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	/**
	 * Asks the playlist manager to save the activity's playlist to the JSON file. The intent
	 * carries only the file name; the playlist itself is handed over through the manager's static
	 * current-playlist slot, set just before the service is started.
	 */
	final void savePlaylist() {
        Intent svc = new Intent("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.action.SAVE",
        	                    null, 
        	                    this,
        	                    Podcast14630_PlaylistManager.class);
        
        svc.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14630_playlist.json");

		Podcast14630_PlaylistManager.setCurrentPlaylist(playlist);

        startService(svc);
	}
	
	/**
	 * Binds to the audio service with the START action unless it is bound or a bind is already
	 * pending. onStart calls it, and the cache receiver calls it after an autoplay download.
	 */
	final void startAudioService() {
    	if (!serviceBound && !serviceBinding) {
    		serviceBinding = true;
    		
            Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START",
                    null, 
                    this, 
                    AudioService.class);

            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);    		
    	}		
	}
	
	/**
	 * The connection callbacks live in separate classes that are given this activity.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection2(this);

	private ServiceConnection audioCacheConnection = new PodcastAudioCacheConnection(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LifecycleHelper sees the back press before the default handling finishes the activity.
	 */
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons. Play gives the service this playlist and plays its current
	 * index, or 0 without a playlist; pause and stop send the service's own actions. Previous and
	 * next go through the service only while it holds this playlist, otherwise they just move the
	 * playlist's current item and redraw the list. The repeat button cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF.
	 */
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent svc = new Intent(audioService.getPlayAction(),
                                            null, 
                                            this, 
                                            audioService.getClass());
					int trackIndex;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					else {
						trackIndex = 0;
					}
					svc.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
					svc.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                                                                                
					startService(svc);
				}
				break;					
			case R.id.pause:
				if (audioService != null) {
					Intent svc = new Intent(audioService.getPauseAction(), 
                                            null, 
                                            this, 
                                            audioService.getClass());
					startService(svc);
				}
				break;
				
			case R.id.stop:
				if (audioService != null) {
					Intent svc = new Intent(audioService.getStopAction(), 
                                            null, 
                                            this, 
                                            audioService.getClass());
					startService(svc);
				}
				break;
				
			case R.id.prev:
				// isCurrentPlaylistPlaying being true guarantees audioService is non-null for the
				// intent.
				if (isCurrentPlaylistPlaying()) {
					Intent svc = new Intent(audioService.getPreviousAction(), 
                                            null, 
                                            this, 
                                            audioService.getClass());
					startService(svc);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
				
			case R.id.next:
				if (isCurrentPlaylistPlaying()) {
					Intent svc = new Intent(audioService.getNextAction(), 
                                            null, 
                                            this, 
                                            audioService.getClass());
					startService(svc);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
				
			case R.id.indicator_shuffle_box:	
				String message;
				
				ShuffleMode mode = getShuffleMode();
				if (mode == ShuffleMode.SEQUENTIAL) {
					mode = ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				}
				else {
					mode = ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
				break;
				
			case R.id.indicator_repeat_box:
				// Without a service the cycle starts from OFF, so a tap then always selects
				// ONE_TRACK.
				RepeatMode nextMode = (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;
				
				switch (nextMode) {
				case OFF:
					message = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, message);
					break;
					
				case ONE_TRACK:
					message = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, message);
					break;
					
				case ALL_TRACKS:
					message = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, message);
					break;
					
				default:
					break;
				}
				break;
			}
		}		
	}

	/**
	 * The menu item id carries the list position and the group id the action, as added in
	 * onCreateContextMenu. Groups 1 to 3 set the sound types, 4 shares, 6 opens track info, 11 and
	 * 12 download with and without autoplay, 13 cancels a download, 14 and 15 play, 16 pauses, 17
	 * stops, 18 rewinds and 19 deletes from the cache; other groups and an id of -1 go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean result;
	    int position = item.getItemId();
	    if (position != -1) {
	    	result = true;
	    	
	    	// The position becomes a playlist index the same way onCreateContextMenu derives it.
	    	int itemIndex = position + listOffset; 
	    	
	    	switch (item.getGroupId()) {
	    	case 1:
	    		if (ringtoneEnabled) {
	    			setRingtone (itemIndex, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	    		
	    	case 2:
	    		if (notificationEnabled) {
	    			setRingtone (itemIndex, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		break;
	    		
	    	case 3:
	    		if (alarmEnabled) {
	    			setRingtone (itemIndex, RingtoneManager.TYPE_ALARM);
	    		}
	    		break;
	    		
	    	case 4:
	    		// Sharing selected sound clip
	    		if (shareEnabled) {
	    			Intent sendIntent = null;
	    			
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(itemIndex);
	    				if (audioItem != null) {
	    					String message = buildTrackLabel(audioItem);
	    					if (message.length() == 0) {
	    						String appName = ActionBarHelper.getActivityTitle(this, themeId);
	    						message = getString(R.string.listening_to, appName);
	    					}

	    					sendIntent = new Intent(Intent.ACTION_SEND);
	    					sendIntent.setType("text/plain");
	    					sendIntent.putExtra(Intent.EXTRA_TEXT, message);
	    				}
	    				else {
	    					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
	    					     .show();
	    				}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
	    				     .show();	    				
	    			}
	    			
	    			if (sendIntent != null) {
	    				startActivity(sendIntent);
	    			}
	    		}
	    		break;
	        
	    	// Stores the item and opens progress dialog 3, whose onPrepareDialog starts the
	    	// metadata load for trackInfoItem.
	    	case 6:
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(itemIndex);
	    			if (audioItem != null) {
	    				audioItem.getSource().isLiveStream();
	    				trackInfoItem = audioItem;
	    				showDialog(3); 	
	    			}
	    		}
	    		break;
	    		
	    	case 11:
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(itemIndex);
	    			if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
	    				if (audioCacheService != null) {
	    	            	// The third argument is true for download-and-play and false for
	    	            	// download only.
	    	            	audioCacheService.startDownload(audioItem.getUri(), false, true);
	    				}
	    				else {
	    	            	// Save offline then play when ready
	    	            	Intent svc = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD",
                                                    null, 
                                                    getApplicationContext(), 
                                                    AudioCacheService.class);
							// With the cache service unbound, the request goes as an intent with
							// AUTOPLAY true; its DOWNLOADED or ALREADY_IN_CACHE broadcast then
							// lets the cache receiver start the track.
							svc.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
							svc.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);

							startService(svc);
	    				}						
	    			}
	    		}	    		
	    		break;
	    		
	    	case 12:
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(itemIndex);
	    			if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
	    				if (audioCacheService != null) {
	    	            	audioCacheService.startDownload(audioItem.getUri(), false, false);
	    				}
	    				else {
	    	            	// Save offline
	    	            	Intent svc = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD",
                                                    null, 
                                                    getApplicationContext(), 
                                                    AudioCacheService.class);
							svc.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
							svc.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);

							startService(svc);
	    				}
	            	}
	    		}
	    		break;

	    	case 13:
	    		if ((playlist != null) && (audioCacheService != null)) {
	    			AudioItem audioItem = playlist.getItem(itemIndex);
	    			if (audioItem != null) {
	    				audioCacheService.cancelDownload(audioItem.getUri());
	    			}
	    		}
	    		break;

	        case 14:
	        	// The stream and play entries both simply call playTrackAt.
	        	playTrackAt(itemIndex);
	        	break;

	        case 15:
	        	playTrackAt(itemIndex);
	        	break;
	        	
	        case 16:
	        	if ((audioService != null) && 
	        	    (playlist != null)) {
	        		
	        		boolean isCurrent;
	        		// Pause acts only when this row is the current index of the playlist the
	        		// service holds; stop below uses the same rule.
	        		if ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(itemIndex)) {
	        			isCurrent = true;
	        		}
	        		else {
	        			isCurrent = false;
	        		}
	        		
	        		if (isCurrent) {
	        			audioService.syncPlaylist();
	        			audioService.setActive(true);
						Intent svc = new Intent(audioService.getPauseAction(), 
                                                null, 
                                                this, 
                                                audioService.getClass());
						startService(svc);

	        		}
	        	}
	        	break;
	        	
	        case 17:
	        	if ((audioService != null) && (playlist != null)) {
	        		boolean isCurrent;
	        		if ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(itemIndex)) {
	        			isCurrent = true;
	        		}
	        		else {
	        			isCurrent = false;
	        		}
	        		
	        		if (isCurrent) {
	        			audioService.syncPlaylist();
	        			audioService.setActive(true);
						Intent svc = new Intent(audioService.getStopAction(), 
                                                null, 
                                                this, 
                                                audioService.getClass());
						startService(svc);
	        		}
	        	}
	        	break;
	        	
            case 18:
            	if (audioService != null && playlist != null) {
            		boolean rewound = false;
            		boolean isCurrent = false;
	        		if ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(itemIndex)) {
	        			isCurrent = true;
	        		}
	        		else {
	        			isCurrent = false;
	        		}
	        		
	        		if (isCurrent) {
	        			audioService.syncPlaylist();
	        			audioService.setActive(true);	        			
	        			// For the current track the service seeks to 0 and the cached position is
	        			// reset; for any other row only the cached position is reset, which needs
	        			// the cache service. The list is redrawn only when something was rewound.
	        			audioService.seekTo(0);
						if (audioCacheService != null) {
							// Update seek state.
							audioCacheService.setPosition(playlist.getUri(itemIndex), 0);
						}
						rewound = true;
	        		}
	        		else if (audioCacheService != null) {
	        			// Clear seek state.
						audioCacheService.setPosition(playlist.getUri(itemIndex), 0);
						rewound = true;
	        		}	        		
	        		if (rewound) {
	        			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	        		}
            	}
            	break;
            	
            case 19:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(itemIndex);
            		if (audioItem != null) {
    	            	if (audioCacheService != null) {
    	            		// Goes through the bound service when available, otherwise through a
    	            		// DELETE intent; either way the DELETED broadcast becomes a toast in
    	            		// the cache receiver.
    	            		audioCacheService.deleteFromCache(audioItem.getUri());
    	            	}
    	            	else {
	    	            	Intent svc = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE",
	    	            	                        null,
	    	            	                        getApplicationContext(),
	    	            	                        AudioCacheService.class);
	    					svc.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", audioItem.getUri());
	    					startService(svc);
    	            	}
            		}
            	}
            	break;
	        	
	    	default:
	    	    result = super.onContextItemSelected(item);
	    	    break;
	    	}
	    }
	    else {
	        result = super.onContextItemSelected(item);
	    }
	    return result;
	}	

	/**
	 * Sets up layout, theme, action bar, context menu and background, restores the track-info and
	 * menu state, then obtains a playlist. If the playlist manager is already loading or
	 * expanding, the activity waits for its broadcast; otherwise an expandable playlist is loaded
	 * from its saved copy and a fixed one is built straight from the resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Resolved only once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar(); 
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, 
			                     false, 
			                     styleHelper.getResourceId(this, "button_grid"));

			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageHelper.loadImage(backgroundImage,
			              getResources(),
			              R.drawable.podcast14630_background_image);
		}

		boolean restoringTrackInfo;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when the track-info dialog was open or its metadata load was still pending.
			restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}

			// Brings back a spinner that was requested but not yet shown, for onCreateOptionsMenu
			// to replay.
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}

		pendingPlaybackSync = false;
		// Starting a second load while the manager is busy is avoided; the running request's
		// broadcast arrives instead.
		if (!Podcast14630_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, 
			                                  R.array.Podcast14630_track_types, 
			                                  R.array.Podcast14630_track_files);
			
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int; 0 is passed
				// while track info is being restored.
				loadPlaylist ((!showingTrackInfo && !restoringTrackInfo) ? 1000 * 60 * 60 * 24 : 0);
			}
			else {
				// Build the play list
				playlist = new PlaylistBuilder(this)
								 .setName("Podcast14630/podcast_playlist_502658_510348_14630")
						         .setTracks(this, 
						        	R.array.Podcast14630_track_files,
										R.array.Podcast14630_track_titles,
										R.array.Podcast14630_track_descriptions,
										R.array.Podcast14630_track_types)            			         
						 .setTrigger(PlaylistTrigger.MANUAL)
						 .setShuffleMode(getShuffleMode())
						 .setRepeatMode(RepeatMode.OFF)
						 .setDetailActivity(Podcast14630_Episode.class.getName())
						 .build();
				
				refreshListAdapter(listView);
			}
		}
		else {
			// With the manager busy, only a fresh start recomputes expandability; after recreation
			// the saved flags are kept.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, 
						                          R.array.Podcast14630_track_types, 
						                          R.array.Podcast14630_track_files);
				needRefreshAction = playlistIsExpandable;					
			}
			
			// Shows the spinner again when an expansion is still running, for example after
			// rotation.
			if (Podcast14630_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.setupLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
		LifecycleHelper.onCreate(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Creates the context menu for the current list item with the track 
	 * name as the heading.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, 
	                                View v, 
	                                ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu items get info.position as their id, not this index, so onContextItemSelected adds
		// listOffset again.
		int itemIndex = info.position + listOffset;

		// Rows without a valid playlist index get no entries.
		if ((playlist != null) && playlist.isValidIndex(itemIndex)) {
			AudioItem audioItem = playlist.getItem(itemIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Download, cache and playback entries are only added while the cache service is
			// bound; the share entry does not depend on it.
			if (audioCacheService != null) {
				boolean allowDiskCache;
				// Null, non-downloadable, bundled or pinned items take the else branch below,
				// which offers play, pause, stop, rewind and delete instead of download entries.
				if ((audioItem == null) || 
					!audioItem.isDownloadable() || 
				    audioItem.isAsset() || 
				    audioCacheService.isPinned(audioItem.getUri())) {
					allowDiskCache = false;
				}
				else {
					allowDiskCache = true;
				}
				
				if (allowDiskCache) {
					String uri = audioItem.getUri();

					if (downloadEnabled) {				
	                    boolean canDownload;
	                    // canDownload ends true only when the item is in none of the QUEUED,
	                    // DOWNLOADING, DOWNLOADED or PLAYING states.
	                    if ((audioCacheService != null) && 
	                    	(audioCacheService.getItemState(uri) != CacheState.QUEUED)) {
	                    	canDownload = true;
		                    if ((audioCacheService != null) && 
		                        (audioCacheService.getItemState(uri)) == CacheState.DOWNLOADING) {
		                    	canDownload = false;
							}
							else if ((audioCacheService != null) && 
							         (audioCacheService.getItemState(uri) == CacheState.DOWNLOADED)) {
								canDownload = false;
							}
	                    	else if ((audioCacheService != null) && 
	                    	    (audioCacheService.getItemState(uri) == CacheState.PLAYING)) {
	                    		canDownload = false;
	                    	}
	                    }
	                    else {
	                    	canDownload = false;
	                    }
	                    
	                    if (canDownload) {
                            // A STREAMING item is offered the plain download but not
                            // download-and-play.
                            if ((audioCacheService != null) && 
                                (audioCacheService.getItemState(uri) != CacheState.STREAMING)) {
	                        	menu.add(11,
	                        			 info.position, 
	                        			 0,
	                        			 R.string.audio_context_menu_download_and_play);
                            }
	                    
	                    	menu.add(12,
	                        		 info.position, 
	                        		 0,
	                        		 R.string.audio_context_menu_download);
	                    }
					}
	                    
                    // Cancel appears only while a download is running.
                    if ((audioCacheService != null) && (audioCacheService.getItemState(uri) == CacheState.DOWNLOADING)) {
                    	menu.add(13,
                        		 info.position, 
                        		 0,
                        		 R.string.audio_context_menu_cancel_download);
                    }
                    
                    boolean supportsStreaming;
                    // Streaming is offered only when the item is in none of the STREAMING,
                    // DOWNLOADING, DOWNLOADED or PLAYING states.
                    if ((audioCacheService != null) && (audioCacheService.getItemState(uri) != CacheState.STREAMING)
                        && (audioCacheService.getItemState(uri) != CacheState.DOWNLOADING) 
                        && (audioCacheService.getItemState(uri) != CacheState.DOWNLOADED)
                        && (audioCacheService.getItemState(uri) != CacheState.PLAYING)) {
                        supportsStreaming = true;
                    }
                    else {
                        supportsStreaming = false;
                    }
                    
                    if (supportsStreaming) {
                        menu.add(14,
                                 info.position,
                                 0,
                                 R.string.audio_context_menu_stream);
                    }

                    boolean isCurrent;
                    // The row is current only when the service holds this playlist and the row is
                    // the playlist's current index.
                    if (((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(itemIndex)) {
                    	isCurrent = true;
                    }
                    else {
                    	isCurrent = false;
                    }

                    if (isCurrent && audioService.isPlaying()) {
                    	menu.add(16, info.position, 0,
                    			R.string.audio_context_menu_pause);
                    }

        			// The current track gets stop while playing or paused and rewind once the
        			// service position is past 0; other rows get rewind only when the cache holds
        			// a saved position above 0.
        			if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0,
								R.string.audio_context_menu_stop);
            			if ((audioService != null) && (audioService.getPosition() > 0)) {
            				menu.add(18, info.position, 0,
            						R.string.audio_context_menu_rewind);
            			}
        			}
        			else {
        				int offset = audioCacheService.getPosition(audioItem.getUri());
        				if (offset > 0) {
        					menu.add(18, info.position, 0,
        							R.string.audio_context_menu_rewind);	            						
        				}
        			}
				}
				else {
					boolean isCurrent;
					if (((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(itemIndex)) {
						isCurrent = true;
					}
					else {
						isCurrent = false;
					}
					
					PlaybackState state = playlist.getState();
					// This branch reads the playlist's own state rather than the service: play is
					// offered unless this row is current and Playing, pause while Playing or
					// Preparing, stop unless Stopped.
					if (!isCurrent || (state != PlaybackState.Playing)) {
						menu.add(15,
								 info.position,
								 0,
								R.string.audio_context_menu_play);
					}

					if (isCurrent) {
						if ((state == PlaybackState.Playing) || (state == PlaybackState.Preparing)) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(17, info.position, 0,
									R.string.audio_context_menu_stop);
						}
            			if ((audioService != null) && (audioService.getPosition() > 0)) {
            				menu.add(18, info.position, 0,
            						R.string.audio_context_menu_rewind);
            			}
		            }
		            else {
		            	int offset = audioCacheService.getPosition(audioItem.getUri());
		            	if (offset > 0) {
		            		menu.add(18, info.position, 0,
		            				R.string.audio_context_menu_rewind);	            						
		            	}
		            }

					if (audioItem != null) {
	            		// Delete is offered only for pinned items.
	            		if (audioCacheService.isPinned(audioItem.getUri())) {
			        		menu.add(19,
		                             info.position,
		                             0,
		                             R.string.audio_context_menu_delete);
		        		}
					}
				}
			}

			// Share uses group 4, handled in onContextItemSelected with buildTrackLabel.
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);        	
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		
		// Dialog 0 is the about box, 2 the track-info dialog and 3 a progress dialog shown while
		// metadata loads, whose cancel goes to CancelTaskListener3.
		switch (id) {
		case 0:
			result = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);	    		
    		// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
    		// read its scroll position.
    		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)				
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, 
				                   new DismissClickListener2(this))
				.setOnCancelListener(new DismissCancelListener2(this));
			result = builder.create();
			break;
			
		case 3:
			ProgressDialog dialog = new ProgressDialog(this);
			if (dialog != null) {
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new CancelTaskListener3(this));
			}
			result = dialog;
			break;
			
		default:
			result = super.onCreateDialog(id);
			break;
		}
		
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();		
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share provider's intent is built once here, so it reflects the playback state when
		// the menu was created.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = 
						(ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addCommonMenuItems(inflater, menu, true);

		// The refresh item stays only when the playlist is expandable; a spinner requested earlier
		// is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService svc2 = audioService;

		// cancel(true) stops any metadata load still running for the dialogs.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		// Clearing both drawables releases the background image from the view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l,
	                               View v,
	                               int position,
	                               long id) {
		
		// Opens the episode screen for the tapped row, passing the playlist through the manager's
		// static slot and the index as TRACK_INDEX.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			Intent view_item = new Intent(this, Podcast14630_Episode.class);
			// CLEAR_TOP closes the activities above an episode screen already in the task instead
			// of stacking another one.
			view_item.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view_item.putExtra("TRACK_INDEX", trackIndex);

			// Save current play list settings so they are available to the 
			// viewer activity.
			Podcast14630_PlaylistManager.setCurrentPlaylist(playlist);
			
			LifecycleHelper.launch(this, 
					             new StartActivityTask(this, view_item));
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first so refreshListAdapter can restore it after the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent svc = new Intent(audioService.getStopAction(), 
                                        null, 
                                        this, 
                                        audioService.getClass());
				startService(svc);
			}
			handled = true;
			break;
			
		case R.id.shuffle_mode_on: {
			ShuffleMode mode = ShuffleMode.SHUFFLE;
			break;
		}
			
		case R.id.shuffle_mode_off: {
			ShuffleMode mode = ShuffleMode.SEQUENTIAL;
			break;
		}
			
		// The repeat items count as handled only when there is a playlist; otherwise they fall
		// through to ActionBarHelper and the superclass.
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
			
		case R.id.goto_current_track:
			// Uses the same check as onPrepareOptionsMenu, and shows a toast if the item is chosen
			// while no current track exists.
			boolean foundCurrent = false;
			if ((playlist != null) && (audioService != null)) {
    			boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
    			int trackIndex = playlist.getCurrentIndex(); 
				if (isCurrent && (trackIndex != -1)) {
					foundCurrent = true;
					
					Intent viewActivity = new Intent(this, Podcast14630_Episode.class);
					viewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					viewActivity.putExtra("TRACK_INDEX", trackIndex);

					// Save current play list settings so they are available to the 
					// viewer activity.
					Podcast14630_PlaylistManager.setCurrentPlaylist(playlist);
					
					startActivity(viewActivity);
				}
			}
			
			if (!foundCurrent) {
				Toast.makeText(this,
				               R.string.no_current_track,
				               Toast.LENGTH_LONG).show();								
			}
			
			handled = true;
			break;			
		}

		// Unhandled items go to ActionBarHelper first, then to the superclass.
		if (handled
				|| (ActionBarHelper.handleMenuItem(this, item))
				|| super.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		// Scroll and playback state are saved every time the activity leaves the foreground, and
		// retainingConfig is cleared.
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	
		// Dialog 2 fills each field from the trackInfo values, hiding heading, divider and text
		// together when a value is empty. Dialog 3 starts the metadata load for trackInfoItem:
		// stream info for live streams, the asset file descriptor for bundled tracks, and the URI
		// for anything else.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							titleText.setText(trackInfoTitle);
						}
						else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					
					// The artist, album, year, shoutcast and description blocks below all follow
					// this same visible-or-gone pattern.
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}					

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}					
					
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll runs after the new description text has
								// been laid out.
								scrollView.post(new ScrollToSavedRunnable(this, scrollView));
							}
						}
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3) {
			if (trackInfoItem != null) {
				AudioItem audioItem = trackInfoItem;
				if (audioItem != null) {
					// The task is kept in trackInfoTask so onDestroy can cancel it.
					if (audioItem.getSource().isLiveStream()) {
						// Load metadata in background thread.
						trackInfoItem = audioItem;
						MetadataLoadCallback callback = new MetadataLoadCallback(this, audioItem);
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
					else {
						// Load metadata in a background thread, from the assets if the 
						// track is bundled, otherwise from its URI.
						trackInfoItem = audioItem;
						PlaylistLoadCallback callback = new PlaylistLoadCallback(this, audioItem);
						if (audioItem.isAsset()) {
							MetadataTask task = new MetadataTask(callback);
							trackInfoTask = task;
							try {
								String fileName = audioItem.getUri();
								String folder = playlist.getFolder();
								if ((folder != null) && !"".equals(folder)) {
									// For example folder "audio" and URI "ep1.mp3" give
									// "audio/ep1.mp3"; a null or empty folder leaves the URI
									// alone.
									fileName = folder + "/" + fileName;
								}
								task.execute(getAssets().openFd(fileName));
							} catch (IOException e) {
								// When the asset cannot be opened, the pending state is cleared
								// and ShowMetadataRunnable is posted with the item.
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
						            handler.post(new ShowMetadataRunnable(this, 
						            		                              audioItem));
								}
							}														
						}
						else {
							AudioFileLoadTask task = new AudioFileLoadTask(callback);
							trackInfoTask = task;
							task.execute(audioItem.getUri());
						}
					}
				}
			}
			else {
				if (handler != null) {
		            // With no item to describe, ShowTrackErrorRunnable is posted instead.
		            handler.post(new ShowTrackErrorRunnable(this));
				}
			}
		}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current-track is visible only when the service holds this playlist and the
		// playlist has a current index.
		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		if (gotoItem != null) {
			boolean foundCurrent = false;
			if ((playlist != null) && (audioService != null)) {
    			boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
    			int trackIndex = playlist.getCurrentIndex(); 
				if (isCurrent && (trackIndex != -1)) {
					foundCurrent = true;					
				}
			}
			
			gotoItem.setVisible(foundCurrent);
		}		
		
		return super.onPrepareOptionsMenu(menu);
	}
 
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// For expandable playlists the manager's saved status decides: EXPANDED expands again,
		// SAVED reloads the saved copy, and any other status does nothing.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Podcast14630_PlaylistManager
					.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (playlistStatus == PlaylistStatus.SAVED) {
					// 86,400,000 ms is one day, the same limit onCreate uses.
					loadPlaylist(86400000);
				}
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, where the list applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	    // Applied once and cleared so a later resume does not jump back to old state.
	    if (listState != null) {
			getListView().onRestoreInstanceState(listState);
	    	listState = null;
	    }
	    
		LifecycleHelper.onResume(this);
	}

	/*
	 * Called when the user leaves the activity on purpose.
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a recreation for a configuration change; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the list scroll state, the track-info dialog values and the menu flags under the
		// keys onCreate reads back.
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Written only when set, so its absence tells onCreate that no metadata load was pending.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The scroll position is saved only while the dialog is showing; otherwise
					// onCreate falls back to 0.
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

		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// Each start binds both services and registers the four receivers, each step guarded so it
		// runs once until onStop undoes it.
		startAudioService();
		
    	// The binding flag is set before the call so a second onStart cannot bind again; onStop
    	// unbinds when either flag is set.
    	if (!audioCacheBound && !audioCacheBinding) {
    		audioCacheBinding = true;
    		Intent svc2 = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START",
	                                 null, 
	                                 this, 
	                                 AudioCacheService.class);
    		bindService(svc2, audioCacheConnection, Context.BIND_AUTO_CREATE);
       	}
    	
    	IntentFilter filter;
    	
    	// Each receiver is created only when its field is null; onStop unregisters it and nulls
    	// the field.
    	if (audioCacheReceiver == null) {
	    	filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
	    	filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
	    	filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
	    	filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
	    	filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
	    	filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
	    	filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
	    	// Every filter also requires the default category.
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioCacheReceiver = new Podcast14630$AudioCacheServiceReceiver(this);
	    	if (audioCacheReceiver != null) {	    	
	    		registerReceiver(audioCacheReceiver, filter);
	    	}
    	}
    	
    	if (audioServiceReceiver == null) {
	    	filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
	    	filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Podcast14630$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, filter);
	    	}
    	}
    	
    	if (setRingtoneReceiver == null) {
    		filter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	setRingtoneReceiver = new Podcast14630$SetRingtoneReceiver(this);
	    	if (setRingtoneReceiver != null) {	    	
	    		registerReceiver(setRingtoneReceiver, filter);
	    	}
    	}
    	
    	if (playlistManagerReceiver == null) {
    		filter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistManagerReceiver = new Podcast14630$PlaylistManagerReceiver(this);
	    	if (playlistManagerReceiver != null) {	    	
	    		registerReceiver(playlistManagerReceiver, filter);
	    	}	    
    	}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved only when the manager is not already saving or expanding it, since
		// expanding saves on its own.
		if (playlistIsExpandable &&
			!Podcast14630_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Unbinds when bound or when a bind is still pending, and clears both flags.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		// Disconnect cache status updates.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		// The adapter drops the cache store before the cache service is unbound.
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
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}		
		
		// Cached views are dropped here and looked up again on next use.
		trackTitleView = null;
		seekBar = null;
		
		// Also drops any spinner request still pending.
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);		
	}

	/**
	 * Shows a playback position in the time_current view, looked up when first needed.
	 */
	static void setCurrentTime(Podcast14630 podcast, String time) {
		// Uses the same lookup-once field as the service receiver's position handler.
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
		}
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(time);
		}
	}
}
