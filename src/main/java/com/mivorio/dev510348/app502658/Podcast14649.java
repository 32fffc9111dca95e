/*
 * A podcast track-list screen that keeps a Playlist in step with three services: AudioService
 * plays tracks, AudioCacheService downloads and tracks cached files, and the playlist manager
 * loads, expands and saves the playlist as JSON. onCreate either asks the manager to load an
 * expandable playlist or builds a fixed one from resource arrays. onStart binds the audio and
 * cache services and registers four receivers, which write results back into playlist,
 * cacheLoadTask and the list adapter. onStop saves, cancels the cache task, unbinds and
 * unregisters. Context-menu entries are built per row from cache and playback state. Track info is
 * read by background tasks behind a progress dialog and shown in a second dialog.
 */
package com.mivorio.dev510348.app502658;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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

public class Podcast14649 extends SherlockListActivity implements View.OnClickListener {
    /**
     * These constants are used as the group id of each context-menu entry while the item id
     * carries the list position; onContextItemSelected switches on the group.
     */
    private static final int MENU_ID_CONTEXT_RINGTONE = 1;
    private static final int MENU_ID_CONTEXT_NOTIFICATION = 2;
    private static final int MENU_ID_CONTEXT_ALARM = 3;
    private static final int MENU_ID_CONTEXT_SHARE = 4;
    private static final int MENU_ID_CONTEXT_SHOW_INFO = 6;
    private static final int MENU_ID_CONTEXT_DOWNLOAD_AND_STREAM = 11;
    private static final int MENU_ID_CONTEXT_DOWNLOAD = 12;
    private static final int MENU_ID_CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ID_CONTEXT_STREAM = 14;
    private static final int MENU_ID_CONTEXT_PLAY = 15;
    private static final int MENU_ID_CONTEXT_PAUSE = 16;
    private static final int MENU_ID_CONTEXT_STOP = 17;
    private static final int MENU_ID_CONTEXT_REWIND = 18;
    private static final int MENU_ID_CONTEXT_DELETE = 19;

    /**
     * Ids for showDialog; onCreateDialog also handles id 0, the about dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * True when the track arrays can be expanded by the manager; it chooses load or build in
	 * onCreate, gates the save in onStop and the reload in onRestart, and is kept in the instance
	 * Bundle.
	 */
	private boolean playlistIsExpandable;
    /**
     * Static, so it is shared by every instance of the activity; when false, the Download entries
     * are left out of the context menu.
     */
    static boolean showDownloadOptions = true;
    private TextView trackTitleView;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * shows it once the item is found, and it is saved across recreation.
	 */
	private boolean progressPending;
    private View trackInfoView;

	/**
	 * Replaced by the cache receiver on a LOADED broadcast and cancelled and nulled in onStop.
	 */
	CacheLoadTask3 cacheLoadTask;
    Playlist playlist;
    CacheStore cacheStore;
    private Toast statusToast = null;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayMode playerType = PlayMode.STREAM;
    AudioService audioService;
    AudioCacheService audioCacheService;
    private static ResourceHelper styleHelper = new ResourceHelper();
	private String statusText;
	private ImageView backgroundImage;
	
	/**
	 * One connection object is used for both bind paths (playTrack and bindAudioService) and for
	 * unbindService in onStop, so the same instance must be kept.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
    /**
     * audioBound records a live binding; bindRequested covers the gap between bindService and the
     * connection, so neither bind path binds a second time.
     */
    boolean audioBound = false;
	private boolean bindRequested = false;
	/**
	 * Cleared in onCreate; when true, refreshList starts playback once both playlist and service
	 * are present.
	 */
	boolean pendingPlaybackSync;
    private Podcast14649$AudioServiceReceiver audioServiceReceiver;
    private Podcast14649$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Each flag gates its handler in onContextItemSelected; shareMenuEnabled also decides whether
     * Share is added to the context menu, and shareActionEnabled chooses the share action provider
     * in the options menu.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    private Podcast14649$PlaylistManagerReceiver playlistReceiver;
    private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection7(this);
    private Podcast14649$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private boolean audioCacheBindRequested;
	boolean audioCacheBound;
	private boolean retainingInstance;
	boolean showingTrackInfo;
	/**
	 * Scroll state handed from onRestoreInstanceState to onResume, where it is applied once and
	 * cleared.
	 */
	private Parcelable listState;
	boolean blinkVisible = false;
    /**
     * The track being queried and the text read for it; all of these are written to the instance
     * Bundle so both track-info dialogs survive recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's scroll view, captured in onSaveInstanceState only while
     * the dialog is showing.
     */
    int trackInfoScrollY;
    AudioItem trackInfoItem;
    Cancellable trackInfoTask;

    /**
     * -1 means the theme is not yet resolved; onCreate then asks ActionBarHelper for it.
     */
    int themeId = -1;
    /**
     * Created with the Looper of the thread that constructs the activity; used to post track-info
     * fallbacks out of onPrepareDialog.
     */
    private final Handler handler = new Handler();
	private RepeatingTask blinkTask;
	private int lastRotation = -1;
    /**
     * Added to each adapter position to form the playlist index in onCreateContextMenu,
     * onContextItemSelected and onListItemClick.
     */
    private int listOffset;
    /**
     * Both views are looked up lazily; seekBar is nulled in onStop so it is found again after a
     * restart.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    Runnable updateRunnable = new PlaylistProgressRunnable(this);
	
	public Podcast14649() {
        blinkTask = new RepeatingTask(new TrackTimeBlinkRunnable(this));
	}
	
	/**
	 * With a title, the text is "title (album, artist, date) uri", each part included only if
	 * non-empty and the date parsed by DateParser and reformatted as an abbreviated-month date;
	 * without a title it is just the URI. For example title "Ep 1", no album, artist "Ann", no
	 * date gives "Ep 1 (Ann) uri". The result is always wrapped in the listening_to string, so
	 * even a null item yields non-empty text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text == null || text.length() <= 0) {
				// If we don't have a title for the file, show the URL...
				text = item.getUri();
				if (text == null || text.length() <= 0) {
					text = "";
				}
                else {
                    text = item.getUri();
                }
			}
			else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getDate();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveAlbum || haveArtist || haveYear) {
					text += " (";
					if (haveAlbum) {
						text += album;
						if (haveArtist) {
							text += ", " + artist;
						}
						if (haveYear) {
							year = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
							text += ", " + year;
						}
					}
					else if (haveArtist) {
						text += artist;
						if (haveYear) {
							year = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
							text += ", " + year;
						}
					}
					else if (haveYear) {
						year = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						text += year;
					}
					text += ")";
				}
				// The title is non-empty in this branch, so a space always separates it, or its
				// closing bracket, from the URI.
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		text = getString(R.string.listening_to, text);
		return text;
	}
	
	/**
	 * Needs mounted external storage, a playlist and a valid index. Live streams are refused with
	 * a toast naming the type, and TYPE_RINGTONE is also refused when the phone type is
	 * PHONE_TYPE_NONE. Otherwise SetRingtoneService receives the item, the playlist folder and the
	 * type, and its result broadcasts go to SetRingtoneReceiver.
	 */
	private void setRingtone(int index, int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	if (playlist != null) {
		    	// Figure out which track the currently selected one is...
	            AudioItem item = null;
	            if (playlist.isValidIndex(index)) { 
	                item = playlist.getItem(index);
	            }
	            if (item != null) {
	                if (item.getSource().isLiveStream()) {
	                    String text = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type));
	                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	                }
	                else {
		            	boolean set = true;
		            	if (type == RingtoneManager.TYPE_RINGTONE) {
		            		// Defaults to true, so a missing TelephonyManager does not block
		            		// setting a ringtone.
		            		boolean mobileConnection = true;
		                    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		                    if (manager != null) {
		                        int phoneType = manager.getPhoneType();
		                        if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
		                            mobileConnection = false;
		                        }
		                    }
		            		if (mobileConnection != true) {
		                        set = false;
		            			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		            		}
		            	}
		        		if (set) {
			            	// Hand the ringtone over to SetRingtoneService...
			            	Intent intent = new Intent(this, SetRingtoneService.class);
			            	intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", item);
			            	intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			            	intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", type);
			            	
			            	startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * expiryTime travels as MAX_AGE_MILLISECS; onCreate passes 0 while track info is involved and
	 * one day otherwise, and onRestart passes one day. The reply comes back as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED in the playlist receiver.
	 */
	private void loadPlaylist(long expiryTime) {
		// Ask the playlist manager service to load the playlist...
		Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.action.LOAD", null, this, Podcast14649_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14649_playlist.json");
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", expiryTime);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps in the current playlist and cache
	 * store. It then restores the scroll position that savePosition stored in getPreferences(0). A
	 * null listView makes the whole call a no-op.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast14649);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// The store is replaced only while the cache service is bound, so an adapter
					// whose store onStop set to null keeps null until a later call finds the
					// service.
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
			// Restore list position from saved preferences...
			SharedPreferences preferences = getPreferences(0);
			// Defaults of 0 and 0 put a first-time list at its top.
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				ListView listView2 = getListView();
				listView2.setSelectionFromTop(index, top);
			}
			
			// The flag is cleared only once both playlist and service exist, so otherwise the sync
			// is tried again on a later refresh. Track 0 starts when the service is active, or
			// when it is paused on a different playlist.
			if (pendingPlaybackSync) {
				if (playlist != null && audioService != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isActive() || (audioService.isPaused() && !samePlaylist)) {
						playTrack(0);
					}
					pendingPlaybackSync = false;
				}
			}
		}
	}
	
	/**
	 * Applies the mode to the service and playlist, then persists its name under REPEAT_MODE in
	 * the shared SoundBoardActivity preferences, which the repeat indicator in onClick reads back
	 * to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			if (text != null && text.length() > 0) {
				// A single toast object is created once and reused for every later message.
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(text);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * statusText is written to the instance Bundle; the view is looked up lazily because playTrack
	 * and onStop reset the cached reference to null.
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

	// Whether the cache service holds a downloaded file for this URL.
	final boolean isCached(String url) {
		// An unbound service, or a null or empty url, gives false before any path is built or any
		// file is checked.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getDownloadPath(url)).exists();
	}
	
	/**
	 * index is used both as a playlist index and as an adapter position. The service gets the
	 * playlist and a play request before the start intent. A SEEK_TO taken from the cache position
	 * is added only when it is 0 or more.
	 */
	final void playTrack(int index) {
        // The index is recorded in the playlist even when no service is bound and nothing is
        // started.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

	    // The adapter must already be set, since getItem is called on it directly; refreshList
	    // creates it.
	    AudioItem item = (AudioItem) getListAdapter().getItem(index);
	    if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setActive(true);
                Intent intent = new Intent(audioService.getPlayAction(), null, Podcast14649.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", index);
                if (audioCacheService != null) {
                    int seekTo = audioCacheService.getPosition(item.getUri());
                    if (seekTo >= 0) {
                        intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekTo);
                    }
                }
                startService(intent);
                // Nulling the cached title view makes setTrackTitle look it up again.
                trackTitleView = null;
                // The play intent itself is used to bind; setting bindRequested first stops
                // bindAudioService from binding again before the connection arrives.
                if (!audioBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                }
	    	}
	    }
	}

		
    /**
     * Only the three RingtoneManager types have labels; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
		String text = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			text = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			text = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			text = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return text;
	}

    final void expandPlaylist() {
		// Ask the playlist manager service to expand the playlist...
    	Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast14649_PlaylistManager.class);
    	// A new MANUAL playlist with a fixed name and detail activity is published as the
    	// manager's current playlist, and the manager is asked to fill it from the four track
    	// resource arrays and then save it. The spinner stays up until PLAYLIST_EXPANDED, or an
    	// ERROR with status ERROR_EXPANDING, hides it.
    	Playlist currentPlaylist = new PlaylistBuilder(this)
			.setName("Podcast14649/podcast_playlist_502658_510348_14649")
			.setKind(PlaylistKind.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev510348.app502658.Podcast14649_Episode")
			.build();
    	// If the builder returns null, the user is told and the existing list is redrawn instead
    	// of starting the manager.
    	if (currentPlaylist != null) {
    		Podcast14649_PlaylistManager.setCurrentPlaylist(currentPlaylist);
    		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast14649_track_files);
    		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast14649_track_titles);
    		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast14649_track_descriptions);
    		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast14649_track_types);
    		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14649_playlist.json");
    		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		showRefreshProgress();
    	}
    	else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		ListView listView = getListView();
    		refreshList(listView);
    	}
	}
    
    final ShuffleMode getShuffleMode() {
		ShuffleMode order;
		order = ShuffleMode.SEQUENTIAL;
		if (order == null) {
			if (playlist != null) {
				order = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				order = audioService.getShuffleMode();
			}
			else {
		        order = ShuffleMode.SEQUENTIAL;
			}
		}
        return order;
	}
    
    /**
     * Stores the first visible row and the pixel offset of its top so refreshList can restore the
     * same scroll with setSelectionFromTop. For example, row 5 scrolled up by 20 pixels stores
     * listIndex 5 and listTop -20. The playlist's state name and current index are stored too.
     */
    private void savePosition() {
		// Save the current position in the list...
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		int top = 0;
		View child = listView.getChildAt(0);
		if (child != null) {
			top = child.getTop();
		}
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

    /**
     * True only when a service is bound and isSamePlaylist matches its playlist with this one; it
     * says nothing about whether audio is actually playing.
     */
    final boolean isPlaylistPlaying() {
	    boolean playing = false;
	    if (audioService != null && playlist != null) {
	    	Playlist activePlaylist = audioService.getPlaylist();
	    	playing = playlist.isSamePlaylist(activePlaylist);
	    }
	    return playing;
    }

    // Hands a newly loaded playlist to the audio service, carrying over its current track and state.
    final void syncServicePlaylist(Playlist loadedPlaylist) {
        // With no bound service, or a null loaded playlist, nothing happens.
        if (audioService != null && loadedPlaylist != null) {
            Playlist currentList = audioService.getPlaylist();
            if (currentList != null) {
                // When the service holds a different object, the method returns if isSamePlaylist
                // rejects it; otherwise the service's current track is carried into the loaded
                // list.
                if (!currentList.equals(playlist)) {
                    if (!currentList.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // Preserve the current track index, if the current track is the same...
                    int currentIndex = currentList.getCurrentIndex();
                    // The service list's index is kept while that index still names the item the
                    // service is playing; otherwise the playing item is found by URI in the loaded
                    // list. For example, a service playing b with a stale index 0 in [a, b] finds
                    // b at index 1 of the loaded list.
                    if (currentIndex == -1 || !AudioItem.isSameTrack(currentList.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = loadedPlaylist.indexOfUri(currentItem.getUri());
                            if (currentIndex == -1) {
                                currentIndex = loadedPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or one outside the loaded list leaves that list's own current
                    // index in place.
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Playback state is copied from the service whenever the service already had a
                // list, including when it was this exact object.
                loadedPlaylist.setPlaybackState(audioService.getState());
            }
            // A service that had no list simply receives the loaded one.
            audioService.setPlaylist(loadedPlaylist);
            audioService.syncPlaylist();
        }
    }
    
	/**
	 * Prefers the service's now-playing text, skipping the no_track placeholder, followed by the
	 * current item's URI. It falls back to buildNowPlayingText for the playlist's current item,
	 * and finally to the activity title.
	 */
	private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0) {
				if (!title.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, title);
				}
			}
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
					text += " ";
				}
                text += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	/**
	 * The action view can be set only after onCreateOptionsMenu has found the refresh item; before
	 * that the request is remembered in progressPending.
	 */
	private void showRefreshProgress() {
	    if (refreshMenuItem != null) {
		    refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
		}
		else {
		    progressPending = true;
		}
    }

    /**
     * Clears any pending request too, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
	    if (refreshMenuItem != null) {
		    refreshMenuItem.setActionView(null);
		}
	    progressPending = false;
    }
	
	final void savePlaylist() {
		// Ask the playlist manager service to save the current playlist...
		Intent intent = new Intent("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.action.SAVE", null, this, Podcast14649_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", "Podcast14649_playlist.json");
		// The manager takes the playlist from this static slot, so it is set before the service is
		// started; PLAYLIST_SAVED comes back when the save is done.
		Podcast14649_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * From TIRAMISU onward the export flag is supplied, and RECEIVER_NOT_EXPORTED keeps broadcasts
	 * from other apps away from these receivers; older versions use the two-argument call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Binds with a START action at most once per start-stop cycle. bindRequested is set before
	 * bindService and cleared together with audioBound in onStop. It is called from onStart and by
	 * the cache receiver after an autoplay.
	 */
	final void bindAudioService() {
        if (!audioBound && !bindRequested) {
            bindRequested = true;

    	    Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null, this, AudioService.class);
    	    intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
        	bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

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
	 * Transport buttons send intents to the bound service, and without one play, pause and stop do
	 * nothing. Prev and next go to the service only when it holds this playlist; otherwise they
	 * move the local current index and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
				    Intent intent = new Intent(audioService.getPlayAction(), null, Podcast14649.this, audioService.getClass());
				    // With no playlist the play intent falls back to track index 0.
				    intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				    intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Podcast14649.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Podcast14649.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
			    if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Podcast14649.this, audioService.getClass());
					startService(intent);
			    }
			    else if (playlist != null) {
			    	playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
			    }
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
			    if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Podcast14649.this, audioService.getClass());
					startService(intent);
			    }
			    else if (playlist != null) {
			    	playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
			    }
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode order = getShuffleMode();
                String text = null;
                if (order == ShuffleMode.SEQUENTIAL) {
                    order = ShuffleMode.SHUFFLE;
                    text = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    order = ShuffleMode.SEQUENTIAL;
                    text = getString(R.string.audio_shuffle_is_off);
                }
			}
			else if (id == R.id.indicator_repeat_box) {
			    // The indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting
			    // from the mode setRepeatMode last stored. valueOf throws if the stored name is
			    // not a RepeatMode.
			    SharedPreferences repeatPreferences = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", 0);
			    RepeatMode mode = RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				String text = null;
				switch (mode) {
					case OFF:
						mode = RepeatMode.ONE_TRACK;
						text = getString(R.string.repeating_current_song);
						break;
					case ONE_TRACK:
						mode = RepeatMode.ALL_TRACKS;
						text = getString(R.string.repeating_all_songs);
						break;
					case ALL_TRACKS:
						mode = RepeatMode.OFF;
						text = getString(R.string.repeat_is_off);
						break;
				}
				setRepeatMode(mode, text);
			}
		}
	}

	/**
	 * The item id is the raw adapter position set in onCreateContextMenu, so listOffset is added
	 * here to reach the playlist index; the group id chooses the action. Every listed group
	 * reports handled even when its guards skip the action, and only other groups reach super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean handled = false;
        int groupId = item.getGroupId();
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (groupId) {
                case MENU_ID_CONTEXT_RINGTONE:
                    if (ringtoneMenuEnabled == true) { 
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case MENU_ID_CONTEXT_NOTIFICATION:
                    if (notificationMenuEnabled == true) { 
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case MENU_ID_CONTEXT_ALARM:
                    if (alarmMenuEnabled == true) { 
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case MENU_ID_CONTEXT_DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletion goes to the bound cache service directly, or otherwise
                            // through a DELETE intent; the cache receiver shows a toast when a
                            // DELETED broadcast names a URI in this playlist.
                            if (audioCacheService != null) {
                                audioCacheService.deleteFromCache(audioItem.getUri());
                            }
                            else {
                                String filepath = audioItem.getUri();
                                Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", filepath);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
			    case MENU_ID_CONTEXT_PLAY:
					playTrack(index);
					handled = true;		
    			    break;
			    case MENU_ID_CONTEXT_SHARE:
				    if (shareMenuEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index); 
							if (audioItem != null) {
								String text = buildNowPlayingText(audioItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
								}
	                            intent = new Intent(Intent.ACTION_SEND);
	                            intent.setType("text/plain");
	                            intent.putExtra(Intent.EXTRA_TEXT, text);
						    }
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
					    }
					    else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					    }
						if (intent != null) {
							startActivity(intent);
						}
				    }
				    handled = true;
			    	break;
			    case MENU_ID_CONTEXT_STREAM:
					playTrack(index);
					handled = true;		
			    	break;
			    case MENU_ID_CONTEXT_PAUSE:
	                        // Pause and stop apply only when the service holds this playlist and
	                        // the row index is valid; the intent carries no track index.
	                        boolean pause = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
							if (pause && playlist.isValidIndex(index)) {
						        audioService.syncPlaylist();
						        audioService.setActive(true);
			        			Intent intent = new Intent(audioService.getPauseAction(), null, Podcast14649.this, audioService.getClass());
				    			startService(intent);
							}
					    	handled = true;		
				            break;
			    case MENU_ID_CONTEXT_STOP:
				            pause = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
							if (pause && playlist.isValidIndex(index)) {
						        audioService.syncPlaylist();
						        audioService.setActive(true);
			        			Intent intent = new Intent(audioService.getStopAction(), null, Podcast14649.this, audioService.getClass());
				    			startService(intent);
							}
						    handled = true;		
						    break;
				// With this track list loaded in the service, the player seeks to 0. The cache
				// position is also reset to 0; playTrack sends that value as SEEK_TO, so the next
				// play starts from the beginning.
				case MENU_ID_CONTEXT_REWIND:
				            // Rewinding works without a service match as long as the cache is
				            // bound, because the stored cache position alone decides where the
				            // next playTrack starts.
				            if (audioService != null && playlist != null) {
				                boolean rewound;
				                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index)) {
									audioService.syncPlaylist();
									audioService.setActive(true);
									audioService.seekTo(0);
									if (audioCacheService != null) {
				                    	audioCacheService.setPosition(playlist.getUri(index), 0);
		                            }
		                            rewound = true;
								}
								else if (audioCacheService != null) {
				                    audioCacheService.setPosition(playlist.getUri(index), 0);
		                            rewound = true;
								}
								else {
								    rewound = false;
								}
								if (rewound) {
								    BaseAdapter adapter = (BaseAdapter) getListAdapter();
								    if (adapter != null) {
								        adapter.notifyDataSetChanged();
								    }
								}
				            }
						    handled = true;		
					    break;
                    
                // Live streams and non-downloadable items are skipped. With no bound cache service
                // the intent sets AUTOPLAY true, so the cache receiver starts playback once
                // DOWNLOADED or ALREADY_IN_CACHE arrives for this URI.
                case MENU_ID_CONTEXT_DOWNLOAD_AND_STREAM:
                    if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
                    	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                    		if (audioCacheService != null) {
		            			String filepath = audioItem.getUri();
		            			audioCacheService.startDownload(filepath, false, true);
		            	    }
	                        else {
	                            String filepath = audioItem.getUri();
		            			Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", filepath);
		            			intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
		            			startService(intent);
	                        }
                    	}
                    }
                    handled = true;
                    break;
                    
                case MENU_ID_CONTEXT_DOWNLOAD:
                    if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
                    	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLiveStream()) {
                    		if (audioCacheService != null) {
		            			String filepath = audioItem.getUri();
		            			audioCacheService.startDownload(filepath, false, false);
		            	    }
	                        else {
	                            String filepath = audioItem.getUri();
		            			Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        				intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", filepath);
		            			intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
		            			startService(intent);
	                        }
                    	}
                    }
                    handled = true;
                    break;
                    
                case MENU_ID_CONTEXT_CANCEL_DOWNLOAD:
                    // Cancelling has no intent fallback, so it needs a bound cache service.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                    
                case MENU_ID_CONTEXT_SHOW_INFO:
                	if (playlist != null) {
                		AudioItem audioItem = playlist.getItem(index);
                		if (audioItem != null) {
			            	audioItem.getSource().isLiveStream();
			                // The item is left in trackInfoItem for onPrepareDialog, which starts
			                // the metadata task when the progress dialog is shown; it is also
			                // saved in the Bundle in case of recreation.
			                trackInfoItem = audioItem;
			            	showDialog(DIALOG_GET_TRACK_INFO);
                		}
                    }
                    handled = true;        
                break;
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
	
	/**
	 * Sets up the action bar, list and background image, and restores track-info and menu state
	 * from the Bundle. It then chooses a playlist source. When the manager is idle, an expandable
	 * playlist is requested from it and a fixed one is built from the resource arrays and shown at
	 * once. When the manager is busy, its reply is awaited, with the spinner shown if it is
	 * expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

        // Style the action bar
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
        	ActionBarHelper.setupActionBar(bar, false, styleHelper.getResourceId(this, "button_grid"));
        	ActionBarHelper.applyTheme(this, bar, themeId);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14649_background_image);
        }
        
        boolean haveTrackInfo = false;
        if (savedInstanceState != null) {
        	// Restore any saved state...
        	haveTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = haveTrackInfo;
        	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	if (trackInfoItem != null) {
        		haveTrackInfo = true;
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
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
        pendingPlaybackSync = false;
        if (!Podcast14649_PlaylistManager.isLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
        			R.array.Podcast14649_track_types,
        			R.array.Podcast14649_track_files);
	        if (playlistIsExpandable) { 
	    		needRefreshAction = true;
				// Any track-info session passes 0 as the max age; otherwise one day
				// (DateUtils.DAY_IN_MILLIS) is used.
				long maxAge = showingTrackInfo || haveTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAge);
	        }
			else {
		        playlist = new PlaylistBuilder(this)
					.setName("Podcast14649/podcast_playlist_502658_510348_14649")
					.setTracks(this,
						R.array.Podcast14649_track_files,
						R.array.Podcast14649_track_titles,
						R.array.Podcast14649_track_descriptions,
						R.array.Podcast14649_track_types
					)
					.setKind(PlaylistKind.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev510348.app502658.Podcast14649_Episode")
					.build();
				refreshList(listView);
			}
		}
        else {
			// Without a Bundle these flags were not restored, so they are recomputed from the
			// resource arrays while the manager's reply is pending.
			if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
            			R.array.Podcast14649_track_types,
            			R.array.Podcast14649_track_files);
                needRefreshAction = playlistIsExpandable;
			}
			if (Podcast14649_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        LifecycleHelper.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        LifecycleHelper.onCreate(this);
        
		// The display rotation at creation is kept in lastRotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    AdapterView.AdapterContextMenuInfo adapterContext = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int index = adapterContext.position;
	    // The playlist index is used for lookups, but each menu entry stores the raw position as
	    // its item id, because onContextItemSelected adds listOffset itself.
	    index += listOffset;
	    
	    if (playlist != null && playlist.isValidIndex(index)) {
		    boolean enabled = true;
		    
		    AudioItem audioItem = playlist.getItem(index); 
		    if (audioItem != null) {
		        String title = audioItem.getTitle();
		        menu.setHeaderTitle(title);
		    }
		    else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
            // Without a bound cache service, Share is the only entry that can appear.
            if (audioCacheService != null) {
                // Set the context menu dynamically based on the current state of the playlist...
			    boolean remote = audioItem != null && audioItem.isDownloadable() && !audioItem.isAsset()
			            && !audioCacheService.isPinned(audioItem.getUri());
				// remote covers downloadable, non-asset items that the cache has not pinned; the
				// else branch covers every other item, including assets and pinned files.
				if (remote) {
                    // See if we need download options...
					if (showDownloadOptions) {
                        String filepath = audioItem.getUri();
                        CacheState state;
                        // Download is offered only when the item is not queued, downloading,
                        // downloaded or playing; Download and play is additionally hidden while
                        // the item is streaming.
                        boolean download = audioCacheService != null
	                            && (state = audioCacheService.getItemState(filepath)) != CacheState.QUEUED
	                            && state != CacheState.DOWNLOADING
                		        && state != CacheState.DOWNLOADED
	                            && state != CacheState.PLAYING;
	                    if (download) {
	                        if (audioCacheService.getItemState(audioItem.getUri()) != CacheState.STREAMING) {
	                            menu.add(MENU_ID_CONTEXT_DOWNLOAD_AND_STREAM, adapterContext.position, Menu.NONE, R.string.audio_context_menu_download_and_play);
	                        }
	                        menu.add(MENU_ID_CONTEXT_DOWNLOAD, adapterContext.position, Menu.NONE, R.string.audio_context_menu_download);
	                    }
	                }

	                // audioItem is non-null here because remote requires it.
	                String filepath = audioItem.getUri();
	                boolean downloading = audioCacheService != null &&
	                    (audioCacheService.getItemState(filepath) == CacheState.DOWNLOADING);
	                if (downloading) {
	                    menu.add(MENU_ID_CONTEXT_CANCEL_DOWNLOAD, adapterContext.position, Menu.NONE, R.string.audio_context_menu_cancel_download);
	                }
	                
                    filepath = audioItem.getUri();
                    CacheState streamState;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = audioCacheService != null
	                        && (streamState = audioCacheService.getItemState(filepath)) != CacheState.STREAMING
	                        && streamState != CacheState.DOWNLOADING
	                        && streamState != CacheState.DOWNLOADED
	                        && streamState != CacheState.PLAYING;
	                if (canStream) {
		                menu.add(MENU_ID_CONTEXT_STREAM, adapterContext.position, Menu.NONE, R.string.audio_context_menu_stream);
	                }
                    // enabled means the service holds this playlist. Pause needs the service to be
                    // playing, Stop needs it playing or paused, and Rewind needs a service
                    // position above 0. When Stop is not offered, Rewind falls back to the cache's
                    // stored position for this URI.
                    enabled = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index);
                    if (enabled && audioService.isPlaying()) {
		                menu.add(MENU_ID_CONTEXT_PAUSE, adapterContext.position, Menu.NONE, R.string.audio_context_menu_pause);
                    }
                    if (enabled && (audioService.isPlaying() || audioService.isPaused())) {
		                menu.add(MENU_ID_CONTEXT_STOP, adapterContext.position, Menu.NONE, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_ID_CONTEXT_REWIND, adapterContext.position, Menu.NONE, R.string.audio_context_menu_rewind);
					    }
                    }
                    else if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
                        menu.add(MENU_ID_CONTEXT_REWIND, adapterContext.position, Menu.NONE, R.string.audio_context_menu_rewind);
                    }
				}
				else {
					// For non-remote items, the playlist's own PlaybackState drives the entries.
					// Play appears unless the service holds this playlist in Playing state. Pause
					// appears for Playing or Preparing, and Stop for anything but Stopped.
					enabled = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isValidIndex(index);
					PlaybackState state = playlist.getState();
					if (!enabled || state != PlaybackState.Playing) {
		                menu.add(MENU_ID_CONTEXT_PLAY, adapterContext.position, Menu.NONE, R.string.audio_context_menu_play);
					}
					if (enabled) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
	                        menu.add(MENU_ID_CONTEXT_PAUSE, adapterContext.position, Menu.NONE, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
	                            menu.add(MENU_ID_CONTEXT_STOP, adapterContext.position, Menu.NONE, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(MENU_ID_CONTEXT_REWIND, adapterContext.position, Menu.NONE, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
                            menu.add(MENU_ID_CONTEXT_REWIND, adapterContext.position, Menu.NONE, R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for files the cache service reports as pinned.
					if (audioItem != null && audioCacheService.isPinned(audioItem.getUri())) {
	                    menu.add(MENU_ID_CONTEXT_DELETE, adapterContext.position, Menu.NONE, R.string.audio_context_menu_delete);
                    }
				}
            }
                
			// Add dynamic menu items...
			if (shareMenuEnabled) {
					menu.add(MENU_ID_CONTEXT_SHARE, adapterContext.position, Menu.NONE, R.string.audio_context_menu_share);
			}
	    }
    }

	/**
	 * Managed dialogs are created once per id and reused, and onPrepareDialog fills them each time
	 * they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
            {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this))
                    .create();
            }
			break;
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new TrackInfoTaskCancelListener(this));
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
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// The share intent is fixed when the menu is built, so it reflects the track playing at
		// that moment.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
	                Intent intent = createShareIntent();
					shareActionProvider.setShareIntent(intent);
                }
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		// Apply menu item styles...
		ActionBarHelper.addCommonMenuItems(inflater, menu, true);
		
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// before the item existed is applied now.
		if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if (progressPending) {
		        showRefreshProgress();
		    }
		}
		else {
		    refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info task and drops the references to the service, the queried
	 * item and the background image.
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
		trackInfoItem = null;
		audioService = null;

		// Both the image drawable and the background drawable are detached from the view before
		// the reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Publishes the playlist through the manager's static slot and opens the episode screen at the
	 * playlist index; a negative index opens nothing.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast14649_Episode.class);
			// CLEAR_TOP removes any activities above an existing episode screen instead of
			// stacking another on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast14649_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleHelper.launch(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Items not handled in the switch, including the shuffle entries, which leave handled false,
	 * go to ActionBarHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Podcast14649.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.refresh:
			    // The scroll position is saved first so refreshList can restore it once the
			    // expanded playlist arrives.
			    savePosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
    	        Intent intent = createShareIntent();
	            startActivity(intent);
	            handled = true;
               break;
			case R.id.shuffle_mode_on:
			    {
			        ShuffleMode order = ShuffleMode.SHUFFLE;
				    handled = false;
				    break;
			    }
			case R.id.shuffle_mode_off:
			    {
			        ShuffleMode order = ShuffleMode.SEQUENTIAL;
				    handled = false;
				    break;
			    }
			// Repeat entries count as handled only when a playlist is loaded.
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
			// current index, the same rule onPrepareOptionsMenu uses for visibility.
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean currentTrackList = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (!currentTrackList || currentIndex == -1) { 
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
					else {
						intent = new Intent(this, Podcast14649_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast14649_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// savePosition runs on every pause, so the scroll position is stored before the activity
		// can be stopped or killed.
		savePosition();
		retainingInstance = false;
	}

    /**
     * For DIALOG_TRACK_INFO, each field is filled in, and its heading, divider and text are hidden
     * when the field is empty. For DIALOG_GET_TRACK_INFO, the fitting task is started:
     * StreamInfoTask for live streams, MetadataTask on an asset descriptor, or AudioFileLoadTask
     * on the URI. The running task is kept in trackInfoTask so onDestroy can cancel it.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
        	if (showingTrackInfo && trackInfoView != null) {
	            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	            if (textView != null) {
		            // A missing title shows the track_has_no_title text instead of hiding the row.
		            if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
		            	textView.setText(getString(R.string.track_has_no_title));
		            }
		            else {
		            	textView.setText(trackInfoTitle);
		            }
	            }
	    		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	    		View artistLine = trackInfoView.findViewById(R.id.artist_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	    		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	    			if (artistHeading != null) {
	    				artistHeading.setVisibility(View.VISIBLE);
					}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.VISIBLE);
					}
	    			if (textView != null) {
	    				textView.setText(trackInfoArtist);
	    				textView.setVisibility(View.VISIBLE);
					}
	    		}
	    		else {
	    			if (artistHeading != null) {
	    				artistHeading.setVisibility(View.GONE);
					}
	    			if (artistLine != null) {
	    				artistLine.setVisibility(View.GONE);
					}
	    			if (textView != null) {
						textView.setVisibility(View.GONE);
					}
	    		}
	    		
	    		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	    		View albumLine = trackInfoView.findViewById(R.id.album_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.album_text);
	    		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	    			if (albumHeading != null) {
	    				albumHeading.setVisibility(View.VISIBLE);
					}
	    			if (albumLine != null) {
	    				albumLine.setVisibility(View.VISIBLE);
					}
	    			if (textView != null) {
	    				textView.setText(trackInfoAlbum);
	    				textView.setVisibility(View.VISIBLE);
					}
	    		}
	    		else {
	    			if (albumHeading != null) {
	    				albumHeading.setVisibility(View.GONE);
					}
	    			if (albumLine != null) {
	    				albumLine.setVisibility(View.GONE);
					}
	    			if (textView != null) {
						textView.setVisibility(View.GONE);
					}
	    		}
	    		
	    		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	    		View yearLine = trackInfoView.findViewById(R.id.year_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.year_text);
	    		if (trackInfoYear != null && trackInfoYear.length() > 0) {
	    			if (yearHeading != null) {
	    				yearHeading.setVisibility(View.VISIBLE);
					}
	    			if (yearLine != null) {
	    				yearLine.setVisibility(View.VISIBLE);
					}
	    			if (textView != null) {
	    				textView.setText(trackInfoYear);
	    				textView.setVisibility(View.VISIBLE);
					}
	    		}
	    		else {
	    			if (yearHeading != null) {
	    				yearHeading.setVisibility(View.GONE);
					}
	    			if (yearLine != null) {
	    				yearLine.setVisibility(View.GONE);
					}
	    			if (textView != null) {
						textView.setVisibility(View.GONE);
					}
	    		}
	    		
	    		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	    		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	    		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	    			if (shoutcastHeading != null) {
	    				shoutcastHeading.setVisibility(View.VISIBLE);
					}
	    			if (shoutcastLine != null) {
	    				shoutcastLine.setVisibility(View.VISIBLE);
					}
	    			if (textView != null) {
	    				textView.setText(trackInfoShoutcast);
	    				textView.setVisibility(View.VISIBLE);
					}
	    		}
	    		else {
	    			if (shoutcastHeading != null) {
	    				shoutcastHeading.setVisibility(View.GONE);
					}
	    			if (shoutcastLine != null) {
	    				shoutcastLine.setVisibility(View.GONE);
					}
	    			if (textView != null) {
						textView.setVisibility(View.GONE);
					}
	    		}
	    		
	    		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	    		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.description_text);
	    		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	    			if (descriptionHeading != null) {
	    				descriptionHeading.setVisibility(View.VISIBLE);
					}
	    			if (descriptionLine != null) {
	    				descriptionLine.setVisibility(View.VISIBLE);
					}
	    			if (textView != null) {
	    				textView.setText(trackInfoDescription);
	    				textView.setVisibility(View.VISIBLE);
	                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	                    if (scrollView != null) {
	        			  	// Posting to the scroll view runs ScrollRestoreRunnable14649 after the
	        			  	// current message, once the new description can be laid out.
	        			  	scrollView.post(new ScrollRestoreRunnable14649(this, scrollView));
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
	    			if (textView != null) {
						textView.setVisibility(View.GONE);
					}
	    		}
        	}
        }
		else if (id == DIALOG_GET_TRACK_INFO) {
			// Start a task to read the metadata...
			AudioItem item = trackInfoItem; 
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// Get info from the live stream...
					trackInfoItem = item;
					TrackInfoStreamCallback callback = new TrackInfoStreamCallback(this, item);
					StreamInfoTask task = new StreamInfoTask(callback);
					trackInfoTask = task;
		            String filepath = item.getUri();
					task.execute(new String[]{ filepath });
				}
				else {
					// Get info from local file...
					trackInfoItem = item;  
					TrackInfoMetadataCallback callback = new TrackInfoMetadataCallback(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						try {
							String filepath = item.getUri();
							// Asset paths are resolved against the playlist folder when one is
							// set; for example, folder audio and file ep1.mp3 open audio/ep1.mp3.
							String folder = playlist.getFolder();
							if (folder != null && !"".equals(folder)) {
			                    filepath = folder + "/" + filepath;
			                }
							AssetFileDescriptor descriptor = getAssets().openFd(filepath);
							task.execute(new AssetFileDescriptor[]{descriptor});
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
                                handler.post(new TrackInfoRunnable(this, item));
							}
						}
					}
					else {
						AudioFileLoadTask task = new AudioFileLoadTask(callback);
						trackInfoTask = task;
						String filepath = item.getUri();
						task.execute(new String[]{ filepath });
					}
				}
			}
			else {
				// With no item to query, NoItemRunnable is posted through the handler instead of
				// running inside onPrepareDialog.
				if (handler != null) {
                    handler.post(new NoItemRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem;
		
		// Runs each time the menu is shown, so this item's visibility follows the current service
		// state.
		menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			if (playlist != null && audioService != null) {
				boolean currentTrackList = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				menuItem.setVisible(currentTrackList && currentIndex != -1);
			}
			else {
				menuItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, the manager's last step decides what happens: EXPANDED starts
		// a new expansion, and SAVED reloads the playlist.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Podcast14649_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				// 86400000 ms is one day, the same value as DateUtils.DAY_IN_MILLIS used in
				// onCreate.
				long maxAgeMillis = 86400000;
				loadPlaylist(maxAgeMillis);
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

		// The restore is one-shot; listState is cleared so a later resume does not jump back to
		// the old position.
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

    /**
     * Stores the list scroll state, the track-info session and the menu and title flags under the
     * keys onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		
		// Remember the list scroll position
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

    	if (trackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info dialog's scroll offset is read from its view only while it is showing;
        // otherwise the last value of trackInfoScrollY is not saved at all.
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
    }
	
	@Override
	protected void onStart() {
		super.onStart();

        LifecycleHelper.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

	    // Reads the default play mode, then binds the audio and cache services at most once each.
	    this.playerType = PodcastPreferences.getDefaultPlayMode(this);
	    bindAudioService();
	    if (!audioCacheBound && !audioCacheBindRequested) {
	        audioCacheBindRequested = true;
	        Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, Podcast14649.this, AudioCacheService.class);
	        bindService(intent, audioCacheServiceConnection, BIND_AUTO_CREATE);
	    }
	    
	    // Each receiver is registered only if its field is null, so repeated starts do not
	    // register it twice; onStop unregisters it and nulls the field again.
	    if (audioCacheServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioCacheServiceReceiver = new Podcast14649$AudioCacheServiceReceiver(this);
	        if (audioCacheServiceReceiver != null) {
	           registerAppReceiver(audioCacheServiceReceiver, filter);
	        }
	    }
        
	    if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev510348.app502658.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Podcast14649$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	           registerAppReceiver(audioServiceReceiver, filter);
	        }
	    }

	    if (ringtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Podcast14649$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	           registerAppReceiver(ringtoneReceiver, filter);
	        }
	    }

	    if (playlistReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new Podcast14649$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
	           registerAppReceiver(playlistReceiver, filter);
	        }
	    }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Expandable playlists are saved unless the manager is already in the middle of a save.
		if (playlistIsExpandable && !Podcast14649_PlaylistManager.isSaving(this)) {
            savePlaylist();
		}
		
		// The cache-load task is cancelled with interruption allowed and dropped, so the cache
		// receiver creates a fresh one after the next start.
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Unbinding happens once a binding has been requested or made; both flags are reset so the
		// next onStart binds again.
		if (audioBound || bindRequested) {
            unbindService(audioServiceConnection);
    		audioBound = false;
            bindRequested = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
		    // This drops the adapter's hold
		    // on the cache service before that service is unbound below.
		    adapter.setCacheStore(null);
		}
        if (audioCacheBound || audioCacheBindRequested) {
            unbindService(audioCacheServiceConnection);
		    audioCacheBound = false;
		    audioCacheBindRequested = false;
		}
	    // Unregistering and nulling each receiver lets onStart's null checks register it again
	    // next time.
	    if (audioCacheServiceReceiver != null) {
	        unregisterReceiver(audioCacheServiceReceiver);
	        audioCacheServiceReceiver = null;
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
		// The cached views are cleared so they are looked up again after a restart; hiding the
		// spinner also drops any pending spinner request.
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
	 * Static helper that takes the activity explicitly and does the same lazy lookup of the time
	 * label as the position receiver.
	 */
	static void setElapsedText(Podcast14649 activity, String time) {
		if (activity.currentTimeView == null) {
			activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
		}
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setText(time);
		}
	}
}
