/*
 * Drives the podcast episode list: it builds or loads the playlist, shows it through a
 * PlaylistAdapter, and lets the user play, pause, stop, download, rewind, share or inspect tracks
 * from buttons, the options menu and a per-row context menu. Playback and caching run in
 * AudioService and AudioCacheService, which onStart binds and onStop unbinds together with four
 * broadcast receivers that write service updates back into this activity's package-visible fields.
 * Loading, expanding from resource arrays and saving the playlist run in the playlist manager
 * service, which exchanges playlists through its static getPlaylist and setPlaylist and answers
 * with broadcasts. List position, repeat mode and track info dialog state survive restarts through
 * preferences and the saved instance state bundle.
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

public class Podcast14625 extends SherlockListActivity
        implements View.OnClickListener {

    // OPTIONS:
    //
    // Enable/disable Set Ringtone, Notification, and Alarm menu options:
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    //
    // Enable/disable share:
    private boolean shareEnabled = true;
    //
    // Enable/disable download support:
    static boolean enableDownloads = true;
    //
    // Show share action button
    private boolean showShareAction = false;
    // END OPTIONS

    static final String ALLOWED_FOLDER = "Podcast14625/podcast_playlist_502658_510348_14625";

    /**
     * Managed dialog ids, passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Shared by every instance; looks up the action bar button drawable by its resource name.
     */
    private static ResourceHelper themeHelper = new ResourceHelper();

    /**
     * File name the playlist manager loads and saves under; loadPlaylist, expandPlaylist and
     * savePlaylist all pass it, so they address the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Podcast14625_playlist.json";

    /**
     * History file the share action provider keeps its ranking in when the share action is shown.
     */
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Detail activity class name recorded in every playlist this screen builds.
     */
    private static final String EPISODE_CLASS_NAME = "com.mivorio.dev510348.app502658.Podcast14625_Episode";

    /**
     * Receivers are created and registered in onStart only while null, and unregistered and set to
     * null in onStop, so each is registered at most once at a time.
     */
    private Podcast14625$AudioServiceReceiver audioServiceReceiver;
    private Podcast14625$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast14625$SetRingtoneReceiver ringtoneReceiver;
    private Podcast14625$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Set in onRetainNonConfigurationInstance and set back to false in onPause.
     */
    private boolean retainingConfig;
    /**
     * True when the track resources allow expansion. Then the playlist comes through the manager
     * service, is saved in onStop and is refreshed in onRestart; otherwise it is built directly in
     * onCreate.
     */
    private boolean playlistExpandable;

    /**
     * -1 until onCreate fills it from ActionBarHelper; the action bar, share fallback text and
     * menu helpers read it afterwards.
     */
    int themeId = -1;

    /**
     * Refresh action item; null before the menu is built or when refresh is not offered, in which
     * case showRefreshProgress only records the request.
     */
    private MenuItem refreshMenuItem;

    private PlayMode playerType = PlayMode.STREAM;

    private Toast toast = null;

    /**
     * onStop unbinds when either flag is set and clears both; bindingInProgress keeps
     * startAudioService from issuing a second bind while one is pending.
     */
    boolean serviceBound = false;
    private boolean bindingInProgress = false;

    /**
     * Same pair of flags for the cache service binding, set in onStart and cleared in onStop.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    
    /**
     * Whether the track info dialog is up; saved in the instance state, read by onPrepareDialog,
     * and in onCreate it forces a fresh playlist load with max age 0.
     */
    boolean showingTrackInfo;
    
    /**
     * List view state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;
    
    /**
     * progressActive remembers a requested refresh spinner until the menu item exists;
     * needRefreshAction decides whether the refresh item stays in the menu. Both are saved in the
     * instance state.
     */
    private boolean progressActive;
    private boolean needRefreshAction;
    
    /**
     * View inflated for the track info dialog; null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * Track whose info is being fetched; set before the progress dialog is shown, saved in the
     * instance state, and cleared when the fetch fails or the screen is destroyed.
     */
    AudioItem trackInfoItem;
    
    /**
     * When set, restoreListState may start track 0 once both the playlist and the service exist,
     * then clears it; onCreate sets it to false.
     */
    boolean pendingResume;

    /**
     * Last status text, kept so it can be saved and shown again in a new title view after
     * recreation.
     */
    private String statusText;
    /**
     * Cached title view; playTrack and onStop clear it and setStatusText looks it up again.
     */
    private TextView trackTitleView;

    boolean blinkVisible = false;
    SeekBar seekBar;
    /**
     * Views the position receiver updates; onStop clears the seek bar reference.
     */
    TextView currentTimeView;

    /**
     * Handler of the main thread, used to post the runnables that end the track info progress
     * dialog.
     */
    private final Handler handler = new Handler();
    
    /**
     * Added to every list position before it is used as a playlist index, in the context menu, its
     * handler and list clicks.
     */
    private int playlistOffset;
    /**
     * Track info dialog content, saved and restored across recreation and rendered by
     * onPrepareDialog, where an empty value hides its row.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Shared with the receivers and connection helpers, which read and replace them; every use in
     * this class checks them for null first.
     */
    AudioService audioService;
    Playlist playlist;
    AudioCacheService audioCacheService;

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * The same connection objects are used for every bind and unbind, since unbindService must get
     * the instance that was bound.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection14625(
            this);

    private ServiceConnection cacheServiceConnection = new CacheConnection14625(
            this);
    
    private RepeatingTask blinkTask = new RepeatingTask(new BlinkRunnable14625(this));

    /**
     * Current cache load task; startCacheLoad replaces it and onStop cancels and drops it.
     */
    CacheLoadTask14625 cacheLoadTask;
    CacheStore playlistListener;

    private ImageView backgroundImage;

    /**
     * Running track info fetch; onDestroy cancels it and the clear methods at the end drop it when
     * it ends.
     */
    Cancellable trackInfoTask;
    
    Runnable updateRunnable = new UpdateRunnable14625(this);

    /**
     * Returns a string which describes the specified media item.
     * 
     * @param item the item.
     * @return string description
     */
    private String describeTrack(final AudioItem item) {
        // Stays empty for a null item, so the result is the listening_to text with an empty
        // argument.
        String listeningToText = "";
        
        if (item != null) {
            listeningToText = item.getTitle();
            
            // With a title the text becomes "Title (details) uri"; without one it is just the URI,
            // or empty when the item has no URI either.
            if ((listeningToText != null) && (listeningToText.length() > 0)) {
                String album;
                String artist;
                String year;
                boolean hasAlbum;
                boolean hasArtist;
                boolean hasYear;

                album = item.getAlbum();
                artist = item.getArtist();
                year = item.getDate();
                
                hasAlbum = (album != null && album.length() > 0);
                hasArtist = (artist != null && artist.length() > 0);
                hasYear = (year != null && year.length() > 0);

                // We have a name
                if (hasAlbum || hasArtist || hasYear) {
                    // Add album, year and artist if present:

                    listeningToText += " (";

                    // Example: album "A" with a year gives "Title (A, <date>) uri"; artist "B" and
                    // year alone give "Title (B, <date>) uri"; only a year gives "Title (<date>)
                    // uri".
                    if (hasAlbum) {
                        listeningToText += album;
                        if (hasArtist) {
                            listeningToText += ", " + artist;
                        }
                        
                        if (hasYear) {
                            // The year string is parsed by DateParser and shown as an
                            // abbreviated-month date in the device locale.
                            listeningToText += ", "
                                    + DateUtils.formatDateTime(
                                            Podcast14625.this,
                                            DateParser
                                                    .parse(year)
                                                    .getTime(),
                                            DateUtils.FORMAT_ABBREV_MONTH
                                                    | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasArtist) {
                        listeningToText += artist;
                        
                        if (hasYear) {
                            listeningToText += ", "
                                    + DateUtils.formatDateTime(
                                            Podcast14625.this,
                                            DateParser
                                                    .parse(year)
                                                    .getTime(),
                                            DateUtils.FORMAT_ABBREV_MONTH
                                                    | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasYear) {
                        listeningToText += DateUtils.formatDateTime(Podcast14625.this,
                                DateParser.parse(year)
                                    .getTime(),
                                DateUtils.FORMAT_ABBREV_MONTH
                                    | DateUtils.FORMAT_SHOW_DATE);
                    }
                    listeningToText += ")";
                }

                // Add a trailing space if needed.
                if (listeningToText.length() > 0) {
                    listeningToText += " ";
                }

                // Add URI:
                listeningToText += item.getUri();
            } else {
                String uri;
                
                uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    listeningToText = item.getUri();
                } else {
                    listeningToText = "";
                }
            }
        }
        
        // The composed text is passed into the listening_to format string, so callers get the full
        // sentence.
        return getString(R.string.listening_to, listeningToText);
    }
    
    /**
     * Asks SetRingtoneService to use the track at trackIndex as ringtone, notification or alarm
     * sound; each failed check ends in a toast instead, naming the requested sound type where it
     * applies.
     */
    private void setRingtone(final int trackIndex, final int ringtoneType) {
        String state;
        
        state = Environment.getExternalStorageState();
        
        // External storage has to be mounted before anything is sent; the playlist folder is
        // passed along with the item.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                
                if (item != null) {
                    // Live streams are refused with a message naming the requested sound type.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager tm;
                        boolean noPhone;

                        tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having a phone. Only a device
                        // reporting PHONE_TYPE_NONE is refused, and only for TYPE_RINGTONE, so
                        // notification and alarm sounds still go through.
                        noPhone = tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
                        if (!noPhone || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    
                            intent.putExtra("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }            
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored playlist file, passing maxAgeMillis on
     * unchanged (a day, or 0 when track info state was restored). The answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        Intent intent;

        intent = new Intent(
                "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.action.LOAD",
                null, this, com.mivorio.dev510348.app502658.Podcast14625_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * Sets up the list adapter and restores the saved list position.
     */
    void restoreListState(ListView list) {
        if (list != null) {
            // The first call creates the adapter over the current playlist and cache service;
            // later calls reuse it and swap in the playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast14625));
            } else {
                PlaylistAdapter adapter;

                adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);

                    // A null cache service leaves the adapter's previous store in place; onStop
                    // sets it to null explicitly.
                    if (audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }
            
            // Position saved by saveListState under listIndex and listTop; with nothing saved both
            // default to 0, the top of the list.
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                final int currentIndex = preferences.getInt("listIndex", 0);
                final int currentTop = preferences.getInt("listTop", 0);
        
                // Example: index 4 with top -20 shows row 4 with its upper 20 pixels scrolled off.
                getListView().setSelectionFromTop(currentIndex, currentTop);
            }
            
            // Acted on only once the playlist and the service both exist, then cleared either way.
            if (pendingResume && playlist != null && audioService != null) {
                boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Since && binds tighter than ||, this reads stopped, or paused on another
                // playlist: a stopped service starts track 0 whatever playlist it had.
                if (audioService.isStopped() || (audioService.isPaused()) && !isPlaylist) {
                    playTrack(0);
                }
                
                pendingResume = false;
            }
        }
    }
    
    /**
     * Applies the repeat mode to the service and the playlist, stores it under REPEAT_MODE, and
     * shows a non-empty message in one reused toast; a null message, as from the options menu,
     * shows nothing.
     */
    private void setRepeatMode(RepeatMode repeat, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }
        
        // The repeat indicator click reads this same file and key to pick the next mode, so both
        // must stay in step.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }
        
        if (message != null) {
            if (message.length() > 0) {
                if (message != null && message.length() > 0) {
                    // One toast is created lazily and reused, so quick repeated taps replace its
                    // text instead of queuing several toasts.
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
    }
    
    /**
     * Keeps the text for onSaveInstanceState and shows it in the title view, looked up again when
     * playTrack or onStop dropped the cached reference.
     */
    void setStatusText(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
                
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Returns whether the cached file for the specified URI exists.
     */
    boolean isDownloaded(String uri) {
        // Checks for the file at the cache service's download path; false without a bound cache
        // service or for a null or empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getDownloadPath(uri)).exists();
    }
    
    /**
     * Makes trackIndex current, switches the bound service to this playlist and sends it a play
     * intent, with the cache's saved position as the start point when one is stored.
     */
    final void playTrack(final int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        
        // The item comes from the adapter, so the adapter must already be set. Without a bound
        // service nothing is played, though the playlist's current index has already moved.
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setActive(true);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
            
            if (audioCacheService != null) {
                int seekPosition;
                
                seekPosition = audioCacheService.getPosition(item.getUri());
                // Negative positions are not sent, so the service then gets no SEEK_TO; a stored 0
                // is sent as 0.
                if (seekPosition >= 0) {
                    intent.putExtra("com.mivorio.dev510348.app502658.extra.SEEK_TO", seekPosition);
                }
            }
            
            startService(intent);
            
            // Dropped so setStatusText finds the title view again.
            trackTitleView = null;

            // Binds with the same intent when no binding exists yet, marking the bind as pending
            // so startAudioService does not bind a second time.
            if (!serviceBound) {
                bindingInProgress = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands the specified playlist to the audio service, keeping the current
     * track and playback state when the service already plays the same
     * playlist.
     */
    void applyPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // A service without a playlist simply receives newPlaylist. Otherwise the current
            // track and state are carried over only when the service plays this screen's playlist
            // or an equivalent one.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's playlist equals the screen's current one, the index is left
                // as it is and only the playback state is copied.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // A service playing an unrelated playlist is left alone and does not
                        // receive newPlaylist.
                        return;
                    }
                    // The service's index is kept only while it still points at the playing item;
                    // otherwise that item is found by URI in newPlaylist. Example: playing item at
                    // index 3 of the old list but at index 5 of the new one makes 5 current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOfUri(currentItem.getUri());
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or outside the new playlist leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state, so both report the same
                // state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Returns a String describing the specified ringtone type.
     */
    private String getRingtoneLabel(int ringtoneType) {
        // Maps the three RingtoneManager types to their labels; any other value throws
        // IllegalArgumentException, so callers pass only these types.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * Builds a manual playlist from name, kind, order, repeat and detail activity but no tracks,
     * hands it to the manager and asks it to fill it from the four track resource arrays and save
     * it; the result arrives as PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        Intent intent;

        intent = new Intent(
                "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Podcast14625_PlaylistManager.class);
        
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName(ALLOWED_FOLDER)
                .setKind(PlaylistKind.MANUAL)
                .setShuffleMode(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity(EPISODE_CLASS_NAME)
                .build();
        
        if (newPlaylist != null) {
            // Set before the service is started, so the playlist is already in the manager's
            // static field when the request runs.
            Podcast14625_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev510348.app502658.R.array.Podcast14625_track_files);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev510348.app502658.R.array.Podcast14625_track_titles);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev510348.app502658.R.array.Podcast14625_track_descriptions);
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev510348.app502658.R.array.Podcast14625_track_types);
    
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // Saving is requested here, which is why the PLAYLIST_EXPANDED handler does not call
            // savePlaylist.
            intent.putExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    
            startService(intent);

            // Shows the spinner now, or records the request for onCreateOptionsMenu when the
            // refresh item does not exist yet.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            // With no playlist built, the list is still bound to whatever playlist the screen
            // already holds.
            restoreListState(getListView());
        }
    }

    final ShuffleMode getPlaybackOrder() {
        // Playback order is fixed to sequential.
        ShuffleMode playbackOrder;
        
        playbackOrder = ShuffleMode.SEQUENTIAL;
        if (playbackOrder == null) {
            if (playlist != null) {
                playbackOrder = playlist.getShuffleMode();
            } else if (audioService != null) {
                playbackOrder = audioService.getShuffleMode();
            } else {
                playbackOrder = ShuffleMode.SEQUENTIAL;
            }
        }
        
        return playbackOrder;
    }

    /**
     * Saves the list position and the playlist state to the preferences.
     */
    private void saveListState() {
        // Save the top Y co-ordinate and current position.
        final int currentIndex = getListView().getFirstVisiblePosition();
        // The first visible row's top offset, negative when it is partly scrolled off, lets
        // restoreListState return to the exact pixel position; an empty list saves 0.
        View topView = getListView().getChildAt(0);
        final int topOfFirstVisible = topView == null ? 0 : topView.getTop();
        
        final SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", currentIndex);
                editor.putInt("listTop", topOfFirstVisible);
                // Playback state and current track are stored only with a playlist; the list
                // position is stored either way.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }


    /**
     * True only when the bound service's playlist is this screen's playlist by isSamePlaylist; the
     * receivers and the previous and next buttons use it to decide whether to go through the
     * service.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Builds an intent which shares information about what is being played.
     * @return An intent which will share information about the current playlist.
     */
    private Intent buildShareIntent() {
        String listeningToText = "";
        
        // Prefers the service's now-playing text plus the current item's URI; without a current
        // service track it describes the playlist's current item; if both give nothing, the screen
        // title is shared.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String name;
            
            name = audioService.getNowPlayingText();
            // The no_track placeholder is not worth sharing, so it counts as empty and only the
            // URI is used.
            if ((name != null) && (name.length() > 0) && (!name.equals(getString(R.string.no_track)))) {
                listeningToText = getString(R.string.listening_to, name);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (listeningToText.length() > 0) {
                    listeningToText += " ";
                }
                listeningToText += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            listeningToText = describeTrack(playlist.getCurrentItem());
        }

        // Fallback
        if (listeningToText.length() == 0) {
            listeningToText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(Podcast14625.this, themeId));
        }

        // Share now playing
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningToText);
        return intent;
    }
    

    /**
     * With the refresh item present the spinner is shown and the pending flag cleared; otherwise
     * progressActive is set and onCreateOptionsMenu shows the spinner once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActive = false;
    }
    
    /**
     * Cancels the earlier load task, if any, then starts a new CacheLoadTask14625 for this screen;
     * onStop cancels and drops it.
     */
    void startCacheLoad() {
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
        }
        cacheLoadTask = new CacheLoadTask14625(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }        
    }

    /**
     * Hands the current playlist to the manager through its static field and asks it to write
     * PLAYLIST_FILENAME; completion comes back as PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent;
        
        intent = new Intent(
                "com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.action.SAVE",
                null,
                this,
                com.mivorio.dev510348.app502658.Podcast14625_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev510348.app502658.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast14625_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds to the audio service if needed.
     */
    final void startAudioService() {
        // The pending flag is set before bindService and cleared only in onStop, so repeated calls
        // while a bind is pending or done do nothing.
        if (!serviceBound && !bindingInProgress) {
            Intent intent;

            bindingInProgress = true;

            intent = new Intent("com.mivorio.dev510348.app502658.audio.action.START", null,
                    this, AudioService.class);
            
            intent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
        
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handles the transport buttons and the repeat indicator; every command is sent to the
        // service as a startService intent built from the service's own action names.
        if (v != null) {
            final int clickedId;
    
            clickedId = v.getId();
    
            if (clickedId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (clickedId == R.id.play) {
                if (audioService != null) {
                    // The service is switched to this screen's playlist before playing, so the
                    // play button takes over from any other playlist.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
            
                    final Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int defaultTrack = 0;
                    
                    // Plays the playlist's current index, or index 0 when there is no playlist.
                    if (playlist != null) {
                        defaultTrack = playlist.getCurrentIndex();
                    }
                    
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX",
                            defaultTrack);
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
            
                    startService(playIntent);
                }
            } else if (clickedId == R.id.stop) {
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (clickedId == R.id.prev) {
                // While the service plays this playlist the command goes through it; otherwise
                // only the playlist's current index moves and the rows are redrawn, without
                // starting playback.
                if (isPlaylistPlaying()) {
                    final Intent lastIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(lastIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (clickedId == R.id.next) {
                if (isPlaylistPlaying()) {
                    final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (clickedId == R.id.indicator_shuffle_box) {
                ShuffleMode playOrder;
                
                playOrder = getPlaybackOrder();
                if (playOrder == ShuffleMode.SEQUENTIAL) {
                    playOrder = ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    playOrder = ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (clickedId == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF from the value setRepeatMode
                // stored, so the cycle follows the saved preference; an unknown stored name makes
                // valueOf throw.
                SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", 0);
                RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                
                switch (repeatMode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        Intent shareIntent = null;
        // The item id is the list position given to menu.add in onCreateContextMenu, and the group
        // id selects the action.
        final int trackIndex = item.getItemId();
        
        // The item id holds the list position the context menu was created for.
        if (trackIndex != -1) {
            /*
             * Get the original index since we may be displaying data that does
             * not start at position 0 and the context menu is created with the
             * same positions.
             */
            int originalIndex;

            originalIndex = trackIndex + playlistOffset;
            
            int groupId;
            
            groupId = item.getGroupId();
            // Group ids must match onCreateContextMenu: 1 to 3 are the ringtone types, 4 share, 6
            // track info, and 11 to 19 the cache and playback actions.
            switch (groupId) {
                case 2:
                    // The ringtone groups also check their option flags, so they do nothing while
                    // that menu option is disabled.
                    if (notificationMenuEnabled) {
                        setRingtone(originalIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 1:
                    if (ringtoneMenuEnabled) {
                        setRingtone(originalIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setRingtone(originalIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        if (playlist != null) {
                            final AudioItem shareItem = playlist.getItem(originalIndex);
                            if (shareItem != null) {
                                String listeningToText = describeTrack(shareItem);
                                
                                if (listeningToText.length() == 0) {
                                    listeningToText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(Podcast14625.this, themeId));
                                }
                                
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        
                        // Share data here
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(originalIndex);
                        
                        if (selectedItem != null) {
                            // Only remote, non-live items are downloaded; groups 11 and 12 differ
                            // only in the last startDownload argument and the AUTOPLAY extra.
                            if (selectedItem.isRemote() && !selectedItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selectedItem.getUri(), false, true);
                                } else {
                                    // Without a bound cache service the request goes out as a
                                    // DOWNLOAD intent, which also starts the service; the cache
                                    // receiver then handles the autoplay.
                                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(originalIndex);
                        if (selectedItem != null) {
                            if (selectedItem.isRemote() && !selectedItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selectedItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Needs both a playlist and a bound cache service to cancel a download.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(originalIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                // Stream and play both start the track through playTrack with the playlist index.
                case 14:
                    playTrack(originalIndex);
                    break;
                case 15:
                    playTrack(originalIndex);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = playlist.isCurrentIndex(originalIndex);
                        
                        // Acts only when this row is the current track of the playlist the service
                        // is playing; for any other row the click is ignored.
                        if (isActivePlaylist && isCurrentTrack) {
                            // Active playlist and current track:
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            Intent stopIntent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = playlist.isCurrentIndex(originalIndex);
                        
                        if (isActivePlaylist && isCurrentTrack) {
                            // Active playlist and current track:
                            audioService.syncPlaylist();
                            audioService.setActive(true);

                            Intent stopIntent = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // For the playing track the service seeks to 0 and the saved cache
                        // position is reset; for other rows only the saved position is reset, so
                        // the next playTrack starts at 0. The rows are redrawn when a position
                        // changed.
                        boolean modifiedCache = false; 
                        boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = playlist.isCurrentIndex(originalIndex);
                        
                        if (isActivePlaylist && isCurrentTrack) {
                            // Active playlist and current track:
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(originalIndex), 0);
                            }
                            
                            modifiedCache = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(originalIndex), 0);

                            modifiedCache = true;
                        }
                        
                        if (modifiedCache) {
                            BaseAdapter adapter;
                            
                            adapter = ((BaseAdapter)getListAdapter());
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(originalIndex);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                // Deletes through the bound service or, when unbound, with a
                                // DELETE intent; the DELETED broadcast then shows a toast for
                                // tracks of this playlist.
                                audioCacheService.deleteFromCache(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev510348.app502658.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getItem(originalIndex);
                        if (selectedTrack != null) {
                            selectedTrack.getSource().isLiveStream();
                            // Stored before showDialog because onPrepareDialog reads trackInfoItem
                            // to start the fetch.
                            trackInfoItem = selectedTrack;
        
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            // Ids of -1 do not come from this list menu and go to the superclass.
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // -1 only on the first creation of this instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        // Set up the action bar
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list;

        list = getListView();
        // Long presses on rows then open the menu built in onCreateContextMenu, whose items carry
        // the row position as their id.
        registerForContextMenu(list);

        // Set when track info is shown or still being fetched.
        boolean trackInfoPending = false;

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.podcast14625_background_image);
        }

        // After recreation the track info fields, status text and refresh flags come back from the
        // bundle; trackInfoPending is true when a fetch was running or the dialog was showing.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            
            trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            
            if (statusText != null) {
                // Shown again at once through setStatusText so the new title view shows it.
                setStatusText(statusText);
            }
            
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        pendingResume = false;
        // While the manager is busy no new request is made and the receivers deliver its result;
        // expandability is only worked out on a fresh start, since otherwise it was restored from
        // the bundle.
        if (Podcast14625_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Podcast14625_track_types,
                        R.array.Podcast14625_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            if (Podcast14625_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Podcast14625_track_types,
                    R.array.Podcast14625_track_files);
            
            // Expandable playlists are loaded from the stored file, with DateUtils.DAY_IN_MILLIS
            // as max age or 0 when track info state was restored; the rest are built from the
            // resource arrays and shown at once.
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || trackInfoPending ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName(ALLOWED_FOLDER)
                        .setTracks(
                                this,
                                R.array.Podcast14625_track_files,
                                R.array.Podcast14625_track_titles,
                                R.array.Podcast14625_track_descriptions,
                                R.array.Podcast14625_track_types)
                        .setKind(PlaylistKind.MANUAL)
                        .setShuffleMode(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity(EPISODE_CLASS_NAME)
                        .build();
                
                restoreListState(list);
            }
        }
        
        // The volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.setupLayout(this, (LinearLayout)findViewById(R.id.contentLayout));

        LifecycleHelper.onCreate(this);
        
        /* Get the rotation */
        
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        // The cast holds because the menu is registered on the list view in onCreate.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int originalIndex = adapterMenuInfo.position + playlistOffset;
        
        // No items are added for positions outside the playlist.
        if (playlist != null && playlist.isValidIndex(originalIndex)) {
            final AudioItem item;
            
            item = playlist.getItem(originalIndex);
            
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());                
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // Without a bound cache service only the share item can be added.
            if (audioCacheService != null) {
                // Remote, non-local, unpinned items get the download and stream actions; other
                // items go to the branch below with play, pause, stop, rewind and delete.
                if (item != null && item.isRemote() && !item.getSource().isLocal() && !audioCacheService.isPinned(item.getUri())) {
                    if (enableDownloads) {
                        String uri;
                        boolean allowQuque;
                        
                        uri = item.getUri();
                        allowQuque = audioCacheService != null;
                        if (allowQuque) {
                            CacheState state;
                            
                            state = audioCacheService.getItemState(uri);
                            
                            // Download actions appear only when the item is not queued,
                            // downloading, downloaded or playing; download and play is also hidden
                            // while it is streaming.
                            allowQuque = state != CacheState.QUEUED
                                    && state != CacheState.DOWNLOADING
                                    && state != CacheState.DOWNLOADED
                                    && state != CacheState.PLAYING;
                        }
                        
                        if (allowQuque) {
                            if (audioCacheService.getItemState(item.getUri()) != CacheState.STREAMING) {
                                menu.add(11, adapterMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, adapterMenuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    
                    boolean downloading = false;
                    
                    String uri = item.getUri();
                    if (audioCacheService != null) {
                        CacheState state;
                        
                        state = audioCacheService.getItemState(uri);
                        
                        if (state == CacheState.DOWNLOADING) {
                            downloading = true;
                        }
                    }
                    
                    // Cancel is offered only while the cache service reports the item as
                    // downloading.
                    if (downloading) {
                        menu.add(13, adapterMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean allowCacheClear;

                    String uri2 = item.getUri();
                    allowCacheClear = audioCacheService != null;
                    if (allowCacheClear) {
                        CacheState state;
                        
                        state = audioCacheService.getItemState(uri2);
                        
                        // Stream is hidden while streaming, downloading, downloaded or playing;
                        // unlike the download items it still shows for a queued item and does not
                        // depend on enableDownloads.
                        allowCacheClear = state != CacheState.STREAMING
                                && state != CacheState.DOWNLOADING
                                && state != CacheState.DOWNLOADED
                                && state != CacheState.PLAYING;
                    }                    
                    
                    if (allowCacheClear) {
                        menu.add(14, adapterMenuInfo.position, 0, R.string.audio_context_menu_stream);
                    }
                    
                    boolean hasAudioService = audioService != null;
                    boolean activePlaylist = hasAudioService && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentTrack = activePlaylist && playlist.isCurrentIndex(originalIndex);
                    
                    // For the service's current row, pause needs it playing, stop needs it playing
                    // or paused, and rewind also a position above 0; any other row only gets
                    // rewind, when the cache holds a position above 0.
                    if (activePlaylist && currentTrack && audioService.isPlaying()) {
                        menu.add(16, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    if ((activePlaylist && currentTrack) && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(18, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean hasAudioService = audioService != null;
                    boolean activePlaylist = hasAudioService && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentTrack = activePlaylist && playlist.isCurrentIndex(originalIndex);

                    // Here the playlist's own state decides: play unless this row is current and
                    // playing, pause while playing or preparing, stop unless stopped.
                    PlaybackState state = playlist.getState();
                    if (!(activePlaylist && currentTrack) || state != PlaybackState.Playing) {
                        menu.add(15, adapterMenuInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if (activePlaylist && currentTrack) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(18, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for items the cache service reports as pinned.
                    if (item != null && audioCacheService.isPinned(item.getUri())) {
                        menu.add(19, adapterMenuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            
            // Share is added for every valid row while sharing is enabled, whatever the cache
            // state.
            if (shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        // Each managed dialog is created once per id and filled in onPrepareDialog;
        // requestTrackInfoDialogLayout removes the track info dialog so it is built again.
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog;

                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener14625(this));
                dialog = progressDialog;
                
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater;

                inflater = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // text views and scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(Podcast14625.this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new OkClickListener(this))
                    .setOnCancelListener(new DialogCancelListener14625(this));
                dialog = builder.create();

                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater;
        
        inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The share provider gets a freshly built share intent each time the menu is created.
        if (showShareAction) {
            final MenuItem shareItem = menu.findItem(com.mivorio.dev510348.app502658.R.id.share);
            if (shareItem != null) {
                
                final ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev510348.app502658.R.id.share);
        }
        
        // Add action items for theme selection if needed:
        ActionBarHelper.addCommonMenuItems(inflater, menu, true);

        // The refresh item stays only for expandable playlists; a spinner requested before the
        // menu existed is shown now from the saved progressActive flag.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshProgress();
            }        
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // Cancels the running info fetch and drops the references to the item, the service and the
        // background image.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        AudioService oldAudioService;

        oldAudioService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(final ListView l, final View v,
            final int position, final long id) {

        int adjustedPosition;
        
        // Opens the episode screen for the tapped track with TRACK_INDEX and hands the playlist
        // over through the manager's static field; CLEAR_TOP drops activities above an episode
        // screen already in the task.
        adjustedPosition = position + playlistOffset;
        if (adjustedPosition >= 0) {
            Intent intent = new Intent(this, Podcast14625_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX",
                    adjustedPosition);

            Podcast14625_PlaylistManager.setPlaylist(playlist);
            LifecycleHelper.launch(this, new StartActivityTask(
                    this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.preferences:            	
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.refresh:
                // The scroll position is saved first because the expanded playlist's handler
                // restores it through restoreListState.
                saveListState();
                expandPlaylist();
                
                break;
            case R.id.stop:
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                ShuffleMode shuffle = ShuffleMode.SHUFFLE;
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                ShuffleMode sequential = ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            // The repeat items apply only with a playlist; otherwise they fall through to
            // ActionBarHelper and the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                boolean isCurrentTrack = false;
                int currentTrackIndex = -1;
                // Reachable only when the service plays this playlist and has a current index, the
                // same test onPrepareOptionsMenu uses to show the item.
                if (playlist != null && audioService != null) {
                    isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    
                    if (isCurrentTrack) {
                        currentTrackIndex = playlist.getCurrentIndex();
                    }
                }
                
                if (playlist != null && isCurrentTrack && currentTrackIndex != -1) {
                    final int trackIndex = currentTrackIndex;

                    Intent intent = new Intent(this, Podcast14625_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", trackIndex);
                    Podcast14625_PlaylistManager.setPlaylist(playlist);
                    // Unlike a row click, this starts the episode screen directly rather than
                    // through LifecycleHelper.launch.
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                handled = false;
        }

        // Unhandled items go to ActionBarHelper first, then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
        }
        
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // List position and playback state are written on every pause so restoreListState can
        // return to them.
        saveListState();

        // Restore to the initial value.
        retainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Each field shows its heading, divider and text only when its value is non-empty; an
        // empty title shows track_has_no_title instead of being hidden.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View row;
                
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }                    
                }
                
                row = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (row != null) {
                        row.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (row != null) {
                        row.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                row = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (row != null) {
                        row.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (row != null) {
                        row.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                row = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (row != null) {
                        row.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (row != null) {
                        row.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                row = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (row != null) {
                        row.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (row != null) {
                        row.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }        

                row = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (row != null) {
                        row.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll offset is applied after the dialog's
                            // views are laid out.
                            scrollView.post(new ScrollRestoreRunnable14625(this, scrollView));
                        }
                    }
                } else {
                    if (row != null) {
                        row.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the fetch that fits the item: stream info for live streams, metadata from the
            // asset file for bundled items, and a file load for the rest; each callback gets this
            // screen and the item.
            if (trackInfoItem != null) {
                Handler myHandler;                

                final AudioItem item = trackInfoItem;
                
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        trackInfoItem = item;

                        SecondaryMetadataCallbackListener metadataListener = new SecondaryMetadataCallbackListener(this, item);
                    
                        StreamInfoTask task = new StreamInfoTask(metadataListener);
                        
                        trackInfoTask = task;

                        task.execute(item.getUri());
                    } else {
                        // Standard
                        trackInfoItem = item;

                        TrackLoadCallback loadCallback = new TrackLoadCallback(this, item);
                        
                        if (item.isAsset()) {
                            MetadataTask metadataTask = new MetadataTask(loadCallback);
                            
                            trackInfoTask = metadataTask;
                            
                            try {
                                String filename;
                                String folder;
                                
                                filename = item.getUri();
                                folder = playlist.getFolder();
                                // Assets sit under the playlist folder: folder "f" and URI "a.mp3"
                                // open "f/a.mp3"; a null or empty folder uses the URI as it is.
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }
                            
                                metadataTask.execute(getAssets().openFd(filename));
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                
                                // Dismiss the progress dialog
                                if (handler != null) {
                                    myHandler = handler;
                                    myHandler.post(new FailureRunnable(this, item));
                                }
                            }
                        } else {
                            AudioFileLoadTask downloadTask;
                            downloadTask = new AudioFileLoadTask(loadCallback);
                            
                            trackInfoTask = downloadTask;
    
                            downloadTask.execute(item.getUri());
                        }
                    }
                }
            } else {
                // Dismiss the progress dialog
                if (handler != null) {
                    handler.post(new NoTrackRunnable14625(this));
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isCurrentTrack;
        
        isCurrentTrack = false;
        final MenuItem gotoCurrentMenuItem;
        gotoCurrentMenuItem = menu.findItem(com.mivorio.dev510348.app502658.R.id.goto_current_track);
        
        // Shown only when the service plays this playlist and a track is current, matching the
        // check in onOptionsItemSelected.
        if (gotoCurrentMenuItem != null) {
            if (playlist != null && audioService != null) {

                isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoCurrentMenuItem.setVisible(isCurrentTrack && currentIndex != -1);
            } else {
                gotoCurrentMenuItem.setVisible(false);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // For expandable playlists the manager's last status picks the refresh: EXPANDED expands
        // again from resources, SAVED reloads the file with a day as max age, and any other status
        // does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            
            PlaylistStatus status;
            
            status = Podcast14625_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Applied in onResume, after onCreate has set up the adapter.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Applied once and cleared, so later resumes keep the user's current scroll.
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

        // The list's own scroll state is saved in addition to the listIndex and listTop
        // preferences.
        listState = getListView().onSaveInstanceState();
        
        outState.putParcelable("listState", listState);
        
        // Saved only while a fetch is pending, so onCreate can tell that info was still being
        // fetched.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // last value read is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView;
            
            scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeId);
        
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        /*
         * Connect to the media service:
         */
        startAudioService();
        
        /*
         * Connect to the cache service:
         */
        if (!audioCacheBound && !audioCacheBinding) {
            Intent intent;

            // The flag is set before bindService so a later onStart does not bind a second time.
            audioCacheBinding = true;
            intent = new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered here and unregistered in onStop, so broadcasts reach this
        // screen only between onStart and onStop.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioCacheReceiver = new Podcast14625$AudioCacheServiceReceiver(this);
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
            
            audioServiceReceiver = new Podcast14625$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev510348.app502658.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast14625$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast14625$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // Expandable playlists are saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Podcast14625_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        
        /*
         * Disconnect from the audio service:
         */
        if (serviceBound || bindingInProgress) {
            // Unbinds when bound or while a bind is still pending, then clears both flags so
            // onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingInProgress = false;
        }
        
        PlaylistAdapter adapter;
        
        adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache store because the cache service is unbound next.
            adapter.setCacheStore(null);
        }
        
        if (audioCacheBound || audioCacheBinding) {
            unbindService(cacheServiceConnection);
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
        
        // setStatusText finds the title view again; the seek bar stays null, so position updates
        // are skipped until it is set again.
        trackTitleView = null;
        seekBar = null;
        
        // Also clears a pending spinner request, since the menu item may be gone by the next
        // start.
        hideRefreshProgress();
        
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }

    // The track info fetch has ended: its task is dropped.
    final void clearTrackInfoTask() {
        trackInfoTask = null;
    }

    // The track info fetch has ended: no item is being fetched any more.
    final void clearTrackInfoItem() {
        trackInfoItem = null;
    }

    // Dialog 2 is built again with the new fields the next time it shows.
    final void requestTrackInfoDialogLayout() {
        removeDialog(DIALOG_TRACK_INFO);
    }
}
